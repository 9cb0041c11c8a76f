/*
 * Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3; the versions served have another
 * API), with only what AdsDFPController calls:
 * the player that the app gives the SDK to play ads in.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void loadAd(String url);

    void playAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    /** What the app's player tells the SDK of the ad it plays. */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onEnded();

        void onError();
    }
}
