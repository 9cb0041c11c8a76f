/*
 * Stand-in for Amazon's Kiwi DRM hook (com.amazon.android.Kiwi, not served): the app asks for no
 * licence check (every caller passes false), so the hooks have nothing to do here.
 */
package com.amazon.android;

import android.app.Activity;

public final class Kiwi {

    private Kiwi() {
    }

    public static void onCreate(Activity activity, boolean checkLicense) {
    }

    public static void onResume(Activity activity) {
    }
}
