/*
 * Callback invoked once an ad has finished playing, with no result passed.
 */
package tordarel.westernmania.callbacks;

public interface AdsCallback {
    void onAdFinished();
}
