/*
 * Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3; the versions served have another
 * API), with only what AdsDFPController calls:
 * where ads show and the player they play in.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public final class AdDisplayContainer {

    private VideoAdPlayer player;

    AdDisplayContainer() {
    }

    /** The ad plays in the app's own player, which shows it; this stand-in draws nothing here. */
    public void setAdContainer(ViewGroup adContainer) {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    VideoAdPlayer getPlayer() {
        return player;
    }
}
