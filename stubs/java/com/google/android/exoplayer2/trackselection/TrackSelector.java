/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * selects tracks; there is one track here.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
