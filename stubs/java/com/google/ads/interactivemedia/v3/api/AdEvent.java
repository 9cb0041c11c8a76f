/*
 * Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3; the versions served have another
 * API), with only what AdsDFPController calls:
 * the ad's progress and its listener.
 */
package com.google.ads.interactivemedia.v3.api;

public final class AdEvent {

    public enum AdEventType {LOADED, ALL_ADS_COMPLETED}

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
