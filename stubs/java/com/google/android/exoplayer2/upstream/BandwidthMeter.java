/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * measures the bandwidth.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
