/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * adapts the track to the bandwidth; there is one track here.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
