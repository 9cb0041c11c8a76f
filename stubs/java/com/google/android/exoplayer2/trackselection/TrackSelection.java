/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * a track selection; there is one track here.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
