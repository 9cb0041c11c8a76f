/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * decoder statistics; nothing is decoded here.
 */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
