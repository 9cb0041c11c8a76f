/*
 * Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3; the versions served have another
 * API), with only what AdsDFPController calls:
 * why the ads failed.
 */
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
