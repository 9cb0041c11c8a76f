/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * the media a player plays.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
