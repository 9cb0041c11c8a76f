/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * the playback speed, always normal here.
 */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
