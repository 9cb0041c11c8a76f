package tordarel.westernmania.iap;

/**
 * Told when the user's subscription changes or the purchase service fails.
 */
public interface AmazonInAppPurchaseListener {
    void onSubscriptionStatusChange();

    void onError(String msg);
}
