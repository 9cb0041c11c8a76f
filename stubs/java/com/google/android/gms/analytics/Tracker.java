/*
 * Stand-in for Google Analytics' Tracker (not served): each hit it is sent is logged under the
 * tag "GAv4" with the tracking id and the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static final String LOG_TAG = "GAv4";
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("tid", mTrackingId);
        if (mScreenName != null) {
            params.put("cd", mScreenName);
        }
        Log.i(LOG_TAG, params.toString());
    }
}
