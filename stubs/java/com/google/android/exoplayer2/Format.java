/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * a track format; no media is decoded here.
 */
package com.google.android.exoplayer2;

public class Format {
}
