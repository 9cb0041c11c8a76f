/*
 * Calls must come in this order: the constructor, setAdsLoaderCallback, initAdPlayer, then
 * requestAds. initAdPlayer builds a display container whose player is the anonymous VideoAdPlayer,
 * so the SDK drives playback through PlaybackFragment. The loader hands an AdsManager to
 * onAdsManagerLoaded, which initializes it. The LOADED event then starts it, and either
 * ALL_ADS_COMPLETED or any error reaches finishAds. destroy() releases the manager and drops the
 * callback, so no later event reaches the caller.
 */
package tordarel.westernmania.player;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import tordarel.westernmania.callbacks.AdsCallback;
import tordarel.westernmania.ui.playback.PlaybackFragment;

/**
 * Plays the ad of one VAST answer through the ad SDK, in the fragment's own player. The callback
 * hears onAdFinished once the ads are done or have failed.
 */
public class AdsDFPController implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
        AdErrorEvent.AdErrorListener {

    private static final String TAG = AdsDFPController.class.getSimpleName();

    private final Activity mActivity;
    private final PlaybackFragment mPlaybackFragment;
    private final ViewGroup mAdUiContainer;
    private ImaSdkFactory mSdkFactory;
    private AdDisplayContainer mAdDisplayContainer;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdsCallback mAdsCallback;

    /**
     * The SDK's player: ads play in the fragment's player, which reports back through the callback.
     */
    private final VideoAdPlayer mVideoAdPlayer = new VideoAdPlayer() {
        // Holds the url from the last loadAd until playAd runs. Only one url is kept, so a second
        // loadAd before playAd replaces the first.
        private String mAdUrl;

        @Override
        public void loadAd(String url) {
            mAdUrl = url;
        }

        @Override
        public void playAd() {
            mPlaybackFragment.playAd(mAdUrl);
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
            // The fragment holds a single SDK callback. removeCallback clears it whichever
            // callback is passed in.
            mPlaybackFragment.setAdPlayerCallBack(callback);
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
            mPlaybackFragment.setAdPlayerCallBack(null);
        }
    };

    public AdsDFPController(Activity activity, PlaybackFragment playbackFragment, ViewGroup adUiContainer) {
        mActivity = activity;
        mPlaybackFragment = playbackFragment;
        mAdUiContainer = adUiContainer;
    }

    public void setAdsLoaderCallback(AdsCallback callback) {
        mAdsCallback = callback;
    }

    /**
     * Must run before requestAds, which uses mSdkFactory, mAdDisplayContainer and mAdsLoader;
     * without it those fields are null and requestAds throws. The loader's listeners catch errors
     * raised before any AdsManager exists.
     */
    public void initAdPlayer() {
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setAdContainer(mAdUiContainer);
        mAdDisplayContainer.setPlayer(mVideoAdPlayer);
        mAdsLoader = mSdkFactory.createAdsLoader(mActivity);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
    }

    /**
     * @param vastResponse the VAST answer whose ad is to play
     */
    public void requestAds(String vastResponse) {
        // The ad comes from the VAST text that is passed in, not from an ad tag url, so the SDK
        // has no tag to request for this response.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdsResponse(vastResponse);
        request.setAdDisplayContainer(mAdDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Listeners go on the manager as well as the loader, because events and errors during
        // playback come from the manager. init() makes the manager load, and the LOADED event it
        // raises is what onAdEvent answers with start().
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d(TAG, "onAdEvent: " + adEvent.getType());
        // Only two event types act here. Other events, such as a single ad completing, are logged
        // and ignored, so a run of several ads calls finishAds once, at ALL_ADS_COMPLETED.
        switch (adEvent.getType()) {
            case LOADED:
                mAdsManager.start();
                break;
            case ALL_ADS_COMPLETED:
                finishAds();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // An error from either the loader or the manager ends the run the same way completion
        // does. The manager is not destroyed here; that waits for destroy().
        Log.e(TAG, "onAdError: " + adErrorEvent.getError().getMessage());
        finishAds();
    }

    private void finishAds() {
        // Null when setAdsLoaderCallback was never called or destroy() has run. Events in either
        // state then reach no one.
        if (mAdsCallback != null) {
            mAdsCallback.onAdFinished();
        }
    }

    /**
     * A second call finds mAdsManager already null and only clears the callback again. The loader
     * and display container are kept.
     */
    public void destroy() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        mAdsCallback = null;
    }
}
