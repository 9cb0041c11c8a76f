package tordarel.westernmania.iap;

/**
 * Stand-in for the in-app purchase manager: the store's billing service can't be had here, so
 * the user is unpaid. Only a test's own call sets mIsSubscribed.
 */
public class IAPManager {

    private static IAPManager sInstance;

    public boolean mIsSubscribed = false;

    public static synchronized IAPManager shared() {
        if (sInstance == null) {
            sInstance = new IAPManager();
        }
        return sInstance;
    }
}
