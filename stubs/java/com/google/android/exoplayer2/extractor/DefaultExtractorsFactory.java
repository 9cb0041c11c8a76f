/*
 * Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2; the versions served have another API):
 * picks the container extractors; nothing is extracted here.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
