/*
 * Every screen view and event goes through one static Tracker that init() stores. A later init()
 * replaces it for all calls after it, and passing null to init() stops all sending again.
 */
package tordarel.westernmania.Helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and events to the tracker set up at start; hits before init are dropped.
 */
public class AnalyticsHelper {

    private static final String EVENT_CATEGORY = "action";
    private static Tracker sTracker;

    public static void init(Tracker tracker) {
        sTracker = tracker;
    }

    public static void trackScreenView(String screenName) {
        if (sTracker != null) {
            sTracker.setScreenName(screenName);
            sTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Every event uses the fixed category from EVENT_CATEGORY. The action and label are handed to
     * the builder as given.
     */
    public static void trackingEvent(String action, String label) {
        if (sTracker != null) {
            sTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(EVENT_CATEGORY)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }
}
