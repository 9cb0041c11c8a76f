/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * the tracks of the media, never reported here.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
