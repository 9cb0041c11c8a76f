/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * the selected tracks, never reported here.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
