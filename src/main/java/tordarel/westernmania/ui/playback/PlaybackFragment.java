/*
 * Plays the videos of one category in a leanback video fragment backed by ExoPlayer, with VAST
 * pre-roll, mid-roll and post-roll ads placed around them for users who are not subscribed. On the
 * first onResume, initializePlayer builds the player, adapter and glue and loads the app config.
 * With the config, playPrerollAd builds a VAST URL and parses it into a break schedule and a map
 * of ad tag lists. requestAds resolves one ad URL and hands it to an AdsDFPController, which calls
 * playAd and later onAdFinished to go back to the movie. Playback positions are saved in
 * PreferenceHelper under category and video title, and ComponentListener handles end, ready and
 * network states.
 */
package tordarel.westernmania.ui.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackGlue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import tordarel.westernmania.BuildConfig;
import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Helpers.AudioServiceActivityLeak;
import tordarel.westernmania.Helpers.ConfigManager;
import tordarel.westernmania.Helpers.PreferenceHelper;
import tordarel.westernmania.Helpers.VastAdParser;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Config;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.Vast;
import tordarel.westernmania.Models.VastMapUrl;
import tordarel.westernmania.R;
import tordarel.westernmania.callbacks.AdsCallback;
import tordarel.westernmania.callbacks.IVideoPositionChangeListener;
import tordarel.westernmania.iap.AmazonInAppPurchaseListener;
import tordarel.westernmania.iap.IAPManager;
import tordarel.westernmania.player.AdsDFPController;
import tordarel.westernmania.player.VideoPlayerGlue;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.utils.Constants;
import tordarel.westernmania.utils.Utils;

/**
 * The fragment serves as its own listener for ad results, glue position updates, button clicks and
 * long clicks, and audio focus, so all of these callbacks share the flags and indexes declared
 * below.
 */
public class PlaybackFragment extends VideoSupportFragment implements AmazonInAppPurchaseListener,
        IVideoPositionChangeListener, AdsCallback, View.OnClickListener,
        View.OnLongClickListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = PlaybackFragment.class.getSimpleName();

    /**
     * Update period in milliseconds handed to LeanbackPlayerAdapter, which sets how often the glue
     * gets position updates and therefore how often onPositionChange runs.
     */
    private static final int UPDATE_DELAY = 16;
    /**
     * Milliseconds that resetControllerFadding waits before mHideControllerTask hides the
     * controls.
     */
    private static final long SHOW_CONTROLLER_DURATION = 5000;
    /**
     * Milliseconds that the play or pause icon stays visible before mIconFadeTask hides it.
     */
    private static final long ICON_FADE_DURATION = 1000;
    /**
     * Stays null until the ConfigManager callback in loadAppConfig delivers it. The VAST parse
     * result can overwrite its mid-roll settings.
     */
    private Config appConfig;
    private VideoAdPlayer.VideoAdPlayerCallback adPlayerCallBack;
    private LeanbackPlayerAdapter mPlayerAdapter;
    private SimpleExoPlayer mPlayer;
    private Category mCategory;
    private VideoPlayerGlue mPlayerGlue;
    private TextView mTitleView;
    private Button btnPlay, btnForward, btnRewind;
    private Handler mDelayAction;
    /**
     * Index into the category's video list. It starts from the "MOVIE_INDEX" intent extra and only
     * moves through getValidNextIndex.
     */
    private int mCurrentVideoIndex = 0;
    /**
     * Posted on mDelayAction; cancelled and posted again each time the controls are shown.
     */
    private Runnable mHideControllerTask = () -> hideController();
    /**
     * Hides the action icon that showIcon made visible.
     */
    private Runnable mIconFadeTask = () -> this.mRootViewGroup.findViewById(R.id.action_icon).setVisibility(View.INVISIBLE);

    private ViewGroup mRootViewGroup;
    /**
     * Set by ComponentListener.onLoadingChanged; showControlsOverlay uses it to decide whether the
     * title is visible.
     */
    private boolean mIsLoading = false;
    /**
     * True from playAd until onAdFinished. While it is set, the seek, play/pause and controller
     * methods do nothing and getValidNextIndex does not advance.
     */
    private boolean isAdPlaying = false;
    /**
     * Makes initializePlayer build the player only once. releasePlayer clears it.
     */
    private boolean isInitialized = false;
    /**
     * Makes defaultControllerTranslation look up the buttons and shift the controls only once.
     */
    private boolean isTranslated = false;

    /**
     * Minute marks at which mid-rolls start, built by getBreakSchedule. mMidRollPlayedPool records
     * which marks have played, and mMidRollPlayed is the index of the next mark to check.
     */
    private int[] mMidRollTimeStamps;
    private boolean[] mMidRollPlayedPool;
    private int mMidRollPlayed = 0;

    /**
     * Ad tag lists for pre-, mid- and post-rolls, taken from the first successful VAST parse and
     * reused for every later ad request. While it is null, playPostRollAd finishes the activity
     * and playMidRollAds does nothing.
     */
    private VastMapUrl mVastMapUrl;
    private AudioManager mAudioManager;
    private AdsDFPController mAdController;
    private TrackSelector mTrackSelector;
    /**
     * These flags tell requestAds and onAdFinished what kind of ad is running: post-roll,
     * mid-roll, or the pre-roll already requested for the current video.
     */
    private boolean isPlayingPostRoll = false;
    private boolean isPlayingMidRoll = false;
    private boolean isPrerollPlayed = false;

    private ComponentListener componentListener;
    /**
     * The host activity is held weakly and read through get() each time it is needed.
     */
    private WeakReference<Activity> mWeakActivity;
    /**
     * Runs the delayed network check in showNoNetworkConnection.
     */
    private Handler mHandler = new Handler();
    /**
     * Allows one automatic pre-roll retry before the no-network dialog is shown.
     */
    private boolean hasRetried = false;

    // guards against handling the playback end more than once within a short time
    private boolean mIsStateCalledOnce = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity reference is taken before super.onCreate because it is needed to get the
        // audio manager, which onResume uses to request audio focus and onStop uses to give it up.
        mWeakActivity = new WeakReference<>(getActivity());
        mAudioManager = (AudioManager) AudioServiceActivityLeak.preventLeakOf
                (mWeakActivity.get()).getSystemService(Context.AUDIO_SERVICE);

        super.onCreate(savedInstanceState);
        componentListener = new ComponentListener();
        mDelayAction = new Handler();

        // The category and the starting video come from the launching intent. If "MOVIE_INDEX" is
        // missing, playback starts at index 0.
        mCategory = (Category) mWeakActivity.get().getIntent().getSerializableExtra("CATEGORY");
        mCurrentVideoIndex = mWeakActivity.get().getIntent().getIntExtra("MOVIE_INDEX", 0);
    }

    public void setAdPlayerCallBack(VideoAdPlayer.VideoAdPlayerCallback adPlayerCallBack) {
        this.adPlayerCallBack = adPlayerCallBack;
    }

    public int getCurrentIndex() {
        return mCurrentVideoIndex;
    }

    /**
     * Triggers mid-rolls while content plays. The check against the mid-roll frequency keeps
     * mMidRollPlayed inside the schedule arrays, whose length is that frequency. Example: at
     * position 754000 ms, posInMinute is 12, so if mMidRollTimeStamps[mMidRollPlayed] is 12 and
     * that slot is not yet marked as played, the ad is requested. Because this matches for a whole
     * minute of updates, playMidRollAds relies on isPlayingMidRoll to avoid requesting the ad more
     * than once.
     */
    @Override
    public void onPositionChange(long position) {
        if (!isAdPlaying() && mPlayerGlue != null
                && mMidRollPlayed != appConfig.getMidRollFrequency()) {
            int posInMinute = (int) (position / 60000);
            if (posInMinute == mMidRollTimeStamps[mMidRollPlayed]
                    && !mMidRollPlayedPool[mMidRollPlayed]) {
                Log.d(TAG, "onPositionChange:PLAY MID ROLL CALLED HERE >>>>> ");
                playMidRollAds();
            }
        }
    }

    /**
     * prepare for the midroll schedule
     *
     * @param video the video whose saved position starts the schedule
     */
    private void getBreakSchedule(Item video) {
        // The schedule is counted from the video's saved position, not from zero. Example: saved
        // 600000 ms (10 min), first time stamp 5, next 10, frequency 3 gives marks 15, 25 and 35
        // with every played flag false. Element 0 is always written, so the frequency must be at
        // least 1.
        int posInMinute = (int) (PreferenceHelper.getInstance(mWeakActivity.get())
                .getVideoPosition(mCategory.getTitle(), video.getTitle()) / 60000);
        int firstMidRollTimeStamp = posInMinute + appConfig.getFirstMidRollTimeStamp();
        int theNextMidRollTimeStamp = appConfig.getNextMidRollTimeStamp();
        int frequency = appConfig.getMidRollFrequency();

        mMidRollTimeStamps = new int[frequency];
        mMidRollPlayedPool = new boolean[frequency];

        mMidRollTimeStamps[0] = firstMidRollTimeStamp;
        mMidRollPlayedPool[0] = false; // not playes, initally all items are false
        for (int i = 1; i < frequency; i++) {
            mMidRollTimeStamps[i] = theNextMidRollTimeStamp * i + firstMidRollTimeStamp;
            mMidRollPlayedPool[i] = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The leanback root view is reused, given a black background, and then gets the custom
        // button layout.
        mRootViewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        if (mRootViewGroup != null)
            mRootViewGroup.setBackgroundColor(Color.BLACK);

        View buttonLayout = LayoutInflater.from(mWeakActivity.get())
                .inflate(R.layout.layout_controller_button, mRootViewGroup, false);
        // Inserted at child index 3, so in drawing order it sits above the first three children of
        // the root.
        mRootViewGroup.addView(buttonLayout, 3);

        return mRootViewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestAudioFocus();
        AnalyticsHelper.trackScreenView("video_player_screen");
        // With a player already built, this is a return from onPause. A user who is not subscribed
        // and is not in an ad gets isPrerollPlayed cleared and a new pre-roll request, which
        // reuses the cached mVastMapUrl. Content resumes in the meantime.
        if (mPlayer != null) {
            if (!isAdPlaying && !isSubscribed()) {
                isPrerollPlayed = false;
                play();
                MovieItem movieItem = (MovieItem) mCategory.getVideoAtIndex(mCurrentVideoIndex);
                playPrerollAd(movieItem);
            } else {
                play();
            }
        } else {
            // to init and load app config and triggers a pre roll ads;
            initializePlayer();
        }
    }

    /**
     * @return status true if a user already pay for the app
     */
    private boolean isSubscribed() {
        // Reads the shared IAPManager flag; a missing manager counts as not subscribed.
        IAPManager iapManager = IAPManager.shared();
        return (iapManager != null && iapManager.mIsSubscribed);
    }

    private void loadAppConfig() {
        // The config arrives asynchronously. With a config, the break schedule is built from the
        // saved position before the pre-roll is requested. isInitialized is already true at this
        // point because initializePlayer sets it before calling here. Without a config, play is
        // called as a cold start.
        ConfigManager.Companion.getConfig(mWeakActivity.get(), result -> {
            appConfig = result;
            Item video = mCategory.getVideoAtIndex(mCurrentVideoIndex);
            if (appConfig == null) {
                play(video, true);
            } else {
                getBreakSchedule(mCategory.getVideoAtIndex(mCurrentVideoIndex));
                if (mCategory != null && isInitialized)
                    playPrerollAd((MovieItem) video);
            }
        });
    }

    @Override
    public void onPause() {
        // The position is saved only while content, not an ad, is prepared, so an ad's position
        // never overwrites the movie's resume point.
        if (!isAdPlaying && mPlayerGlue.isPrepared()) {
            saveVideoPosition(false);
        }
        pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Audio focus is given up on every stop. The ad controller is kept if an ad is still
        // marked as playing.
        mAudioManager.abandonAudioFocus(this);
        if (!isAdPlaying && mAdController != null) {
            mAdController.destroy();
            mAdController = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Storing 0 makes the next play of this video start from the beginning.
     */
    void resetSavedPos() {
        MovieItem movieItem = (MovieItem) mCategory.getVideoAtIndex(mCurrentVideoIndex);
        String categoryTittle = mCategory.getTitle();
        PreferenceHelper.getInstance(mWeakActivity.get()).setVideoPosition(categoryTittle, movieItem.getTitle(), 0);
    }

    /**
     * Stores the current video's resume position. For a mid-roll, it stores the break's minute
     * mark plus 500 ms instead of the live position. Example: mark 15 gives 900500 ms. play(video,
     * false) after the ad seeks there, and onAdFinished has already moved mMidRollPlayed past that
     * mark.
     */
    void saveVideoPosition(boolean forMidRoll) {
        MovieItem movieItem = (MovieItem) mCategory.getVideoAtIndex(mCurrentVideoIndex);
        String categoryTittle = mCategory.getTitle();
        long position = mPlayerGlue.getCurrentPosition();
        if (forMidRoll) {
            int midRollPos = (mMidRollTimeStamps[mMidRollPlayed] * 60000);
            position = midRollPos + 500;
        }
        PreferenceHelper.getInstance(mWeakActivity.get())
                .setVideoPosition(categoryTittle, movieItem.getTitle(), position);
    }

    /**
     * The steps run in a fixed order: player and listeners, adapter, glue and host, then the
     * controls, and only then the config load. The config callback can call play, which uses the
     * title view and the glue.
     */
    private void initializePlayer() {
        // called in onResume while no player exists

        if (!isInitialized) {
            isInitialized = true;

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory
                    = new AdaptiveTrackSelection.Factory(bandwidthMeter);

            mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            RenderersFactory render = new DefaultRenderersFactory(mWeakActivity.get());

            mPlayer = ExoPlayerFactory.newSimpleInstance(render, mTrackSelector);

            // NOTE :: listener that can be used to receive notifications of events;
            // to get loading events with event as boolean
            mPlayer.addListener(componentListener);

            // video and audio renderer events
            mPlayer.addVideoDebugListener(componentListener);
            mPlayer.addAudioDebugListener(componentListener);

            // The adapter connects ExoPlayer to the leanback glue, and the glue reports positions
            // to onPositionChange.
            mPlayerAdapter = new LeanbackPlayerAdapter(mWeakActivity.get(), mPlayer, UPDATE_DELAY);

            mPlayerGlue = new VideoPlayerGlue(mWeakActivity.get(), mPlayerAdapter);
            // On Position change
            mPlayerGlue.setVideoPositionListener(this);
            mPlayerGlue.setControlsOverlayAutoHideEnabled(false);
            mPlayerGlue.setHost(new VideoSupportFragmentGlueHost(this));
            // The controls and title are set up before the first play(), which uses them.
            defaultControllerTranslation();

            // app config
            loadAppConfig();

            // Each time the prepared state changes, this re-applies the controller setup and
            // points the progress bar manager at the loading indicator. It removes itself once the
            // glue reports prepared.
            mPlayerGlue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue playbackGlue) {
                    super.onPreparedStateChanged(playbackGlue);
                    if (mWeakActivity.get() != null) {
                        if (isAdded())
                            defaultControllerTranslation();

                        if (playbackGlue.isPrepared()) {
                            playbackGlue.removePlayerCallback(this);
                        }
                        if (getView() != null) {
                            getProgressBarManager().setProgressBarView(getView().findViewById(R.id.loading_indicator));
                        }
                    }
                }
            });
        }
    }

    /**
     * The buttons live in the layout added in onCreateView, so this must run after onCreateView.
     * The fragment handles their clicks and long clicks. The title starts hidden, and the control
     * holder is shifted down by the controller_translation_y dimension.
     */
    private void defaultControllerTranslation() {
        if (!isTranslated) {
            isTranslated = true; //only translate once

            float translationY = getResources().getDimension(R.dimen.controller_translation_y);
            btnRewind = mRootViewGroup.findViewById(R.id.btn_rewind);
            btnPlay = mRootViewGroup.findViewById(R.id.btn_play_pause);
            btnForward = mRootViewGroup.findViewById(R.id.btn_fw);

            //add listeners
            btnRewind.setOnClickListener(this);
            btnRewind.setOnLongClickListener(this);
            btnPlay.setOnClickListener(this);
            btnForward.setOnClickListener(this);
            btnForward.setOnLongClickListener(this);

            //Title
            mTitleView = mRootViewGroup.findViewById(R.id.video_title);
            mTitleView.setVisibility(View.INVISIBLE);
            mRootViewGroup.findViewById(R.id.control_holder).setTranslationY(translationY);
        }
    }

    /**
     * releases the player and the ad controller and clears the category
     */
    public void releasePlayer() {
        // Everything player-related is set to null and isInitialized is cleared, so a later
        // initializePlayer would build a new player. The schedule arrays and the category are
        // dropped as well, which leaves mCategory null after this call.
        if (mPlayer != null) {
            mPlayer.removeListener(componentListener);
            mPlayer.release();
            mPlayer = null;
            mTrackSelector = null;
            mPlayerGlue = null;
            mPlayerAdapter = null;
            isInitialized = false;
            if (mAdController != null) {
                mAdController.destroy();
                mAdController = null;
            }
        }
        mMidRollTimeStamps = null;
        mMidRollPlayedPool = null;
        mCategory.clear();
        mCategory = null;
    }

    /**
     * builds the VAST url, parses the ad schedule if not done yet and plays the pre roll ads;
     * plays the video directly for subscribers or without config
     */
    private void playPrerollAd(MovieItem video) {

        // Does nothing if a pre-roll was already requested for this video. The VAST URL gets extra
        // parameters joined with "$": the video length, the ad-tracking limit and a URL-encoded
        // user agent. The first successful parse replaces the config's mid-roll settings, rebuilds
        // the schedule and caches the ad map. A null result leads to the network retry flow.
        // Subscribers, or a missing config, go straight to the video.
        if (!isSubscribed() && appConfig != null) {
            if (!isPrerollPlayed) {
                isPrerollPlayed = true;
                String vastURL = appConfig.getReleaseVastURL(mWeakActivity.get(), video.getId());
                if (BuildConfig.DEBUG) {
                    vastURL = appConfig.getDebugVastURL(mWeakActivity.get(), video.getId());
                }

                if (video != null) {
                    vastURL = vastURL
                            + "$length=" + video.getLength()
                            + "$limit_ad_tracking=" + Utils.getLimitAdTracking(mWeakActivity.get())
                            + "$useragent=" + getUserAgent();
                } else {
                    vastURL = vastURL
                            + "$length=" + 0
                            + "$limit_ad_tracking=" + Utils.getLimitAdTracking(mWeakActivity.get())
                            + "$useragent=" + getUserAgent();
                }
                Log.d(TAG, "playPrerollAd: >>>>>>>>>>>>>>>>" + vastURL);
                if (mVastMapUrl == null) {
                    VastAdParser.Companion.parse(vastURL, (Vast result) -> {
                        if (result == null) {
                            showNoNetworkConnection();
                        } else {
                            appConfig.setFirstMidRollTimeStamp(result.getFirstMidRollTimeStamp());
                            appConfig.setNextMidRollTimeStamp(result.getNextMidRollTimeStamp());
                            appConfig.setMidRollFrequency(result.getMidRollFrequency());
                            getBreakSchedule(mCategory.getVideoAtIndex(mCurrentVideoIndex));
                            mVastMapUrl = result.getVastMapUrl();
                            if (mVastMapUrl != null) {
                                requestAds(video, mVastMapUrl.getPreRollAds());
                            } else {
                                // With no ad map, playback of the video is posted to the
                                // activity's UI thread.
                                mWeakActivity.get().runOnUiThread(() -> play(video, false));
                            }
                        }
                    });
                } else {
                    requestAds(video, mVastMapUrl.getPreRollAds());
                }
            }
        } else {
            play(video, false);
        }
    }

    /**
     * After Constants.CHECK_NETWORK_DELAY, makes one automatic pre-roll retry if the device
     * reports a connection. Otherwise it shows a dialog: the top button quits the whole task with
     * finishAffinity, and "Try again" clears hasRetried and runs this check again, which allows
     * another automatic retry.
     */
    private void showNoNetworkConnection() {
        mHandler.postDelayed(() -> {
            if (!hasRetried && Utils.isConnected(mWeakActivity.get())) {
                isPrerollPlayed = false;
                hasRetried = true;
                if (mCategory != null)
                    playPrerollAd((MovieItem) mCategory.getVideoAtIndex(mCurrentVideoIndex));
            } else {
                Utils.showAlertDialog(getFragmentManager(),
                        CustomDialog.Background.NONE,
                        CustomDialog.DialogType.NO_NETWORK_CONNECTION,
                        // positive callback on top button >> Quit movie
                        () -> {
                            if (mWeakActivity.get() != null)
                                mWeakActivity.get().finishAffinity();
                        },
                        // negative callback in bottom button >> Try again
                        () -> {
                            hasRetried = false;
                            showNoNetworkConnection();
                        });
            }
        }, Constants.CHECK_NETWORK_DELAY);
    }

    /**
     * Passes a null video and sets isPlayingPostRoll, so requestAds and onAdFinished treat the ad
     * as a post-roll. With no ad map, the screen closes right away.
     */
    private void playPostRollAd() {
        Log.d(TAG, "playPostRollAd: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        if (mVastMapUrl != null) {
            isPlayingPostRoll = true;
            requestAds(null, mVastMapUrl.getPosRollAds());
        } else {
            mWeakActivity.get().finish();
        }
    }

    /**
     * isPlayingMidRoll stays set until the ad finishes or resolves to nothing, so repeated
     * position updates in the same minute do not request the ad again.
     */
    private void playMidRollAds() {
        if (!isSubscribed() && appConfig != null && !isPlayingMidRoll) {
            if (mVastMapUrl != null) {
                isPlayingMidRoll = true;
                requestAds(null, mVastMapUrl.getMidRollAds());
            }
        }
    }

    /**
     * The callback gets one resolved ad URL, or an empty one when there is no ad. An empty URL is
     * routed by context: with a video, it is a pre-roll and the video plays; with isPlayingMidRoll
     * set, the flag is cleared and content continues; otherwise it is a post-roll and the activity
     * finishes.
     */
    private void requestAds(MovieItem video, List<String> vastTagURLList) {

        VastAdParser.Companion.parseVastUrl(vastTagURLList, (String adUrl) -> {
            if (TextUtils.isEmpty(adUrl)) {
                if (video != null) {
                    // this is playing prerolls ads that there is no ads in it
                    // start playing the current video > [current index ]
                    play(video, false);
                } else if (isPlayingMidRoll) {
                    // this is playing mid rolls ads that there is no ads in it
                    isPlayingMidRoll = false;
                } else {
                    // this is playing the post roll at the end of the ads;
                    mWeakActivity.get().finish();
                }
            } else {

                // The mid-roll resume point must be saved now, because playAd will prepare the ad
                // in this same player and replace the movie.
                if (isPlayingMidRoll) {
                    saveVideoPosition(true);
                }

                // A new controller is made for each ad. It reports back to this fragment through
                // the AdsCallback set below, ending in onAdFinished.
                mAdController = new AdsDFPController(mWeakActivity.get(), this, mRootViewGroup);
                mAdController.setAdsLoaderCallback(this);

                mAdController.initAdPlayer();
                mAdController.requestAds(adUrl);
            }
        });
    }

    /**
     * The ad plays in the same ExoPlayer as the movie, so the movie is unloaded. Controls are
     * hidden and the title is cleared first, and isAdPlaying is set only when a glue exists.
     */
    public void playAd(String url) {
        if (mPlayerGlue != null) {
            hideController();
            mTitleView.setText("");
            prepareMediaForPlaying(url);
            mPlayerGlue.play();
            isAdPlaying = true;
        }
    }

    /**
     * A cold start resets the pre-roll flag, the mid-roll progress and the saved position, then
     * rebuilds the schedule from minute 0. The first stream URL is prepared, then playback seeks
     * to the saved position: 0 on a cold start, or the stored resume point (such as a mid-roll
     * mark plus 500 ms) otherwise. The controls are shown only on a cold start.
     */
    private void play(Item video, boolean isColdStart) {
        // Video selected for playback
        MovieItem movieItem = (MovieItem) video;
        AnalyticsHelper.trackingEvent("played_video_title", movieItem.getTitle());
        AnalyticsHelper.trackingEvent("played_video_duration", movieItem.getLength());

        String categoryTittle = mCategory.getTitle();
        if (isColdStart) {
            isPrerollPlayed = false;
            for (int i = 0; i < mMidRollPlayedPool.length; i++)
                mMidRollPlayedPool[i] = false;

            mMidRollPlayed = 0;
            PreferenceHelper.getInstance(mWeakActivity.get())
                    .setVideoPosition(categoryTittle, movieItem.getTitle(), 0);
            getBreakSchedule(video);
        }

        focusProgressBarIfControlsVisible();

        mTitleView.setText(video.getTitle());
        prepareMediaForPlaying(movieItem.getStreamUrls()[0]);

        long position = PreferenceHelper.getInstance(mWeakActivity.get())
                .getVideoPosition(categoryTittle, movieItem.getTitle());

        if (isColdStart) showController(null);
        if (mPlayerGlue != null) {
            mPlayerGlue.seekTo(position);
            mPlayerGlue.play();
            getProgressBarManager().show();
        }
    }

    /**
     * Builds a progressive-download source for the URL, used for both movies and ads.
     * adPlayerCallBack.onPlay is called on every prepare, for content as well as ads.
     */
    private void prepareMediaForPlaying(String url) {
        if (mWeakActivity.get() != null) {
            String userAgent = Util.getUserAgent(mWeakActivity.get(), "VideoPlayerGlue");
            MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url)
                    , new DefaultDataSourceFactory(mWeakActivity.get(), userAgent)
                    , new DefaultExtractorsFactory(), null, null);

            mPlayer.prepare(mediaSource);
            if (adPlayerCallBack != null)
                adPlayerCallBack.onPlay();
        }
    }

    /**
     * Playback is resumed first, so seeking also restarts a paused video. needButtonFocused keeps
     * focus on the seek button when the seek was started by key presses through doSeek.
     */
    public void rewind(boolean needButtonFocused) {
        if (!isAdPlaying) {
            play();
            mPlayerGlue.rewind();
            showController(needButtonFocused ? btnRewind : null);
        }
    }

    public void fastForward(boolean needButtonFocused) {
        if (!isAdPlaying) {
            play();
            mPlayerGlue.fastForward();
            showController(needButtonFocused ? btnForward : null);
        }
    }

    /**
     * Moves to the next video and wraps to 0 after the last one. Example: with 4 videos, index 3
     * becomes 0. During an ad the index is returned unchanged.
     */
    private int getValidNextIndex() {
        if (!isAdPlaying) {
            mCurrentVideoIndex++;
            if (mCurrentVideoIndex >= mCategory.getItemArrayList().size())
                mCurrentVideoIndex = 0;
        }
        return mCurrentVideoIndex;
    }

    /**
     * Switches between playing and paused and swaps the button background. On pause, the overlay
     * and title stay visible and focus goes to the play button. On play, the title is hidden.
     */
    public void playPause() {
        if (!isAdPlaying) {
            if (mPlayerGlue.isPlaying()) {
                mPlayerGlue.pause();
                btnPlay.setBackground(mWeakActivity.get().getDrawable(R.drawable.play_btn_selector));
                showIcon(ActionIcon.PAUSE);
                showControlsOverlay(true);
                mTitleView.setVisibility(View.VISIBLE);
                btnPlay.requestFocus();
            } else {
                mPlayerGlue.play();
                btnPlay.setBackground(mWeakActivity.get().getDrawable(R.drawable.pause_btn_selector));
                showIcon(ActionIcon.PLAY);
                mTitleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    @Override
    public void hideControlsOverlay(boolean runAnimation) {
        if (getView() != null) {
            getView().findViewById(R.id.controller_button_holder).setVisibility(View.INVISIBLE);
            if (isControlsOverlayVisible()) {
                if (mPlayerGlue != null && mPlayerGlue.isPrepared()) {
                    mTitleView.setVisibility(View.INVISIBLE);
                }
                super.hideControlsOverlay(runAnimation);
            }
        }
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        if (getView() != null && !isControlsOverlayVisible()) {
            getView().findViewById(R.id.controller_button_holder).setVisibility(View.VISIBLE);
            mTitleView.setVisibility(mPlayerGlue.isPlaying() || !mIsLoading ? View.INVISIBLE : View.VISIBLE);
            super.showControlsOverlay(runAnimation);
        }
    }

    /**
     * Shows the overlay, optionally moves focus, and restarts the auto-hide timer. Controls do not
     * appear during an ad.
     */
    public void showController(View focus) {
        if (!isAdPlaying) {
            if (!isControlsOverlayVisible())
                showControlsOverlay(true);

            if (focus != null)
                focus.requestFocus();

            resetControllerFadding();
        }
    }

    /**
     * Cancels the pending auto-hide task when the overlay was visible, then takes focus off the
     * buttons.
     */
    public void hideController() {
        if (!isAdPlaying) {
            if (isControlsOverlayVisible()) {
                hideControlsOverlay(true);
                mDelayAction.removeCallbacks(mHideControllerTask);
            }
            clearFocus();
        }
    }

    /**
     * Each call moves the auto-hide point to SHOW_CONTROLLER_DURATION from now, so repeated key
     * presses keep the controls on screen.
     */
    public void resetControllerFadding() {
        mDelayAction.removeCallbacks(mHideControllerTask);
        mDelayAction.postDelayed(mHideControllerTask, SHOW_CONTROLLER_DURATION);
    }

    /**
     * Shows the play or pause icon over the video. Restarting the fade task gives every toggle a
     * full ICON_FADE_DURATION before the icon hides.
     */
    private void showIcon(ActionIcon icon) {
        mRootViewGroup.findViewById(R.id.action_icon).setVisibility(View.VISIBLE);
        switch (icon) {
            case PLAY:
                ((ImageView) mRootViewGroup.findViewById(R.id.action_icon)).setImageDrawable(mWeakActivity
                        .get().getDrawable(R.drawable.ic_play));
                break;

            case PAUSE:
                ((ImageView) mRootViewGroup.findViewById(R.id.action_icon)).setImageDrawable(mWeakActivity
                        .get().getDrawable(R.drawable.ic_pause));
                break;
        }

        mDelayAction.removeCallbacks(mIconFadeTask);
        mDelayAction.postDelayed(mIconFadeTask, ICON_FADE_DURATION);
    }

    /**
     * Focus is kept while a seek button is pressed, so a held long press keeps its focus.
     */
    public void clearFocus() {
        if (!btnRewind.isPressed() && !btnForward.isPressed()) {
            btnRewind.clearFocus();
            btnPlay.clearFocus();
            btnForward.clearFocus();
        }
    }

    public boolean isControlButtonsFocus() {
        return btnRewind.isFocused()
                || btnPlay.isFocused()
                || btnForward.isFocused();
    }

    public boolean isControlSeekButtonsFocus() {
        return btnRewind.isFocused() || btnForward.isFocused();
    }

    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Focus changes are only logged. Playback is not paused or ducked here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.d(TAG, ">>> AudioManager.AUDIOFOCUS_LOSS");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            Log.d(TAG, ">>> AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            Log.d(TAG, ">>> AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Log.d(TAG, ">>> AudioManager.AUDIOFOCUS_GAIN");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rewind:
                rewind(false);
                break;

            case R.id.btn_play_pause:
                playPause();
                break;

            case R.id.btn_fw:
                fastForward(false);
                break;
        }
    }

    /**
     * Long presses seek the same way clicks do. Returning false leaves the long press unconsumed,
     * so the press can still end in an onClick.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rewind:
                rewind(false);
                break;

            case R.id.btn_fw:
                fastForward(false);
                break;
        }

        return false;
    }

    /**
     * Seeks in the direction of whichever seek button has focus, keeping that focus. Nothing
     * happens if neither seek button has focus.
     */
    public void doSeek() {
        if (btnRewind.isFocused()) {
            rewind(true);
        } else if (btnForward.isFocused()) {
            fastForward(true);
        }
    }

    private void focusProgressBarIfControlsVisible() {
        if (isControlsOverlayVisible()) {
            View progressBar = mRootViewGroup.findViewById(R.id.playback_progress);
            if (progressBar != null) {
                progressBar.requestFocus();
            }
        }
    }

    /**
     * Returns 0 when there is no player, for example after releasePlayer.
     */
    public long getDuration() {
        return mPlayerGlue != null ? mPlayerGlue.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPlayerGlue != null ? mPlayerGlue.getCurrentPosition() : 0;
    }

    public void pause() {
        if (mPlayerGlue != null)
            mPlayerGlue.pause();
    }

    public void play() {
        if (mPlayerGlue != null)
            mPlayerGlue.play();
    }

    @Override
    public void onAdFinished() {
        if (mAdController != null) {
            mAdController.destroy();
            mAdController = null;
        }

        if (isPlayingPostRoll && !appConfig.isAutoPlay()) {
            mWeakActivity.get().finish();
        } else {
            Log.d(TAG, "onAdFinished: mCurrentVideoIndex >>>>>>>>>>>>" + mCurrentVideoIndex);
            int videoToPlayPost = isPlayingPostRoll ? getValidNextIndex() : mCurrentVideoIndex;
            Item video = mCategory.getVideoAtIndex(videoToPlayPost);
            Log.d(TAG, "onAdFinished: NEXT VIDAEO  >>>>>>>>>>>>" + videoToPlayPost);

            if (isPlayingMidRoll) {
                isPlayingMidRoll = false;
                mMidRollPlayedPool[mMidRollPlayed] = true;
                mMidRollPlayed++;
            }

            isAdPlaying = false;
            Log.d(TAG, "onAdFinished: >>>>>>>>>>>>" + video);
            play(video, false);
        }
    }

    /**
     * in app purchase callback
     */
    @Override
    public void onSubscriptionStatusChange() {
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    /**
     * Selects which drawable showIcon displays.
     */
    enum ActionIcon {PLAY, PAUSE}

    /**
     * Builds a browser-style user agent from the current locale, the device model and the build
     * ID, then URL-encodes it so it can be added to the VAST URL. UTF-8 is a charset every Java
     * platform must support, so the empty fallback is not expected to be used.
     */
    private String getUserAgent() {
        String userAgent = "";

        StringBuffer sb = new StringBuffer();
        Locale current = getResources().getConfiguration().locale;
        sb.append("Mozilla/5.0 (Linux; U; Android 1011; ");
        sb.append(current);
        sb.append("; ");
        sb.append(Build.MODEL);
        sb.append(" Build/");
        sb.append(Build.ID);
        sb.append(")");
        sb.append("AppleWebKit/<webkit> (KHTML, like Gecko) Version/4.0 Mobile Safari/<safari>");
        try {
            userAgent = URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return userAgent;
    }

    /**
     * Receives player events plus video and audio renderer events, and updates the fragment's UI
     * and playback flow from them.
     */
    private class ComponentListener implements Player.EventListener, VideoRendererEventListener, AudioRendererEventListener {

        // Player.EventListener implementation

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // When loading stops, focus moves to the progress bar. While loading, the title
            // follows the overlay's visibility.
            mIsLoading = isLoading;
            if (!isLoading) {
                mRootViewGroup.findViewById(R.id.playback_progress).requestFocus();
            } else {
                int visibility = isControlsOverlayVisible() ? View.VISIBLE : View.INVISIBLE;
                mTitleView.setVisibility(visibility);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // called when either playWhenReady or playbackState changes

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    break;

                case Player.STATE_ENDED:
                    // When content ends, the next step depends on the user. A subscriber with
                    // autoplay goes to the next video as a cold start with no ads. Without a
                    // subscription, autoplay moves to the next index: a wrap to 0 plays the
                    // post-roll, and any other index resets the mid-roll state and requests that
                    // video's pre-roll. Without autoplay, the post-roll plays. When an ad ends,
                    // adPlayerCallBack is told instead. Example: with 3 videos, the end of index 2
                    // wraps to 0 and plays the post-roll.
                    if (!isAdPlaying()) {
                        if (isSubscribed() && appConfig.isAutoPlay()) {
                            resetSavedPos();
                            play(mCategory.getVideoAtIndex(getValidNextIndex()), true);
                        } else if (appConfig.isAutoPlay()) {
                            // A second STATE_ENDED within 5000 ms of a pre-roll request keeps the
                            // index it set.
                            int index = mIsStateCalledOnce ? getValidNextIndex() : mCurrentVideoIndex;
                            // wrapped around to the first video, play the post roll
                            if (index == 0) {
                                playPostRollAd();
                            } else {
                                if (mIsStateCalledOnce) {
                                    Log.d(TAG, "onPlayerStateChanged:  STATE_ENDED 4");
                                    MovieItem movieItem = (MovieItem) mCategory.getVideoAtIndex(index);
                                    isPrerollPlayed = false;
                                    isPlayingMidRoll = false;
                                    mMidRollPlayed = 0;
                                    getBreakSchedule(movieItem);
                                    playPrerollAd(movieItem);
                                    mIsStateCalledOnce = false;
                                }
                                // Every STATE_ENDED in this branch schedules the flag to be set
                                // true again after 5000 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsStateCalledOnce = true;
                                    }
                                }, 5000);
                            }
                        } else {
                            playPostRollAd();
                        }
                    } else {
                        if (adPlayerCallBack != null)
                            adPlayerCallBack.onEnded();
                    }
                    // The video surface is hidden at the end of any media. STATE_READY shows it
                    // again.
                    getSurfaceView().setVisibility(View.INVISIBLE);
                    break;

                case Player.STATE_IDLE:
                    break;

                case Player.STATE_READY:
                    // The surface becomes visible again, and focus left on a seek button is
                    // cleared once the seek has loaded.
                    getSurfaceView().setVisibility(View.VISIBLE);
                    if (isControlSeekButtonsFocus())
                        clearFocus();

                    break;

                // state 7 has no named constant in Player
                case 7:
                    // With no connection, a dialog lets the user quit the task or retry the
                    // current video from its saved position. With a connection, content moves to
                    // the next video as a cold start if autoplay is on or the user is subscribed,
                    // while an ad reports an error to adPlayerCallBack.
                    if (!Utils.isConnected(mWeakActivity.get())) {
                        Utils.showAlertDialog(getFragmentManager(),
                                CustomDialog.Background.NONE,
                                CustomDialog.DialogType.NO_NETWORK_CONNECTION,
                                // positive callback on top button >> Quit movie
                                () -> {
                                    if (mWeakActivity.get() != null)
                                        mWeakActivity.get().finishAffinity();
                                },
                                // negative callback in bottom button >> Try again
                                () -> play(mCategory.getVideoAtIndex(getCurrentIndex()), false));
                    } else {
                        if (!isAdPlaying()) {
                            if (appConfig.isAutoPlay() || isSubscribed()) {
                                play(mCategory.getVideoAtIndex(getValidNextIndex()), true);
                            }
                        } else {
                            if (adPlayerCallBack != null)
                                adPlayerCallBack.onError();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int i) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Any playback error shows the no-network dialog, which has only the quit action.
            Utils.showAlertDialog(getFragmentManager(), CustomDialog.Background.NONE, CustomDialog.DialogType.NO_NETWORK_CONNECTION,
                    // positive callback on top button >> Quit movie
                    () -> {
                        if (mWeakActivity.get() != null)
                            mWeakActivity.get().finishAffinity();
                    });
        }

        @Override
        public void onPositionDiscontinuity(int i) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        // Called when the timeline and/or manifest has been refreshed.
        @Override
        public void onTimelineChanged(Timeline timeline, Object o, int i) {
        }

        // Called when the available or selected tracks change.
        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        }

        // AudioRendererEventListener implementation

        @Override
        public void onAudioEnabled(DecoderCounters decoderCounters) {

        }

        @Override
        public void onAudioSessionId(int i) {

        }

        @Override
        public void onAudioDecoderInitialized(String s, long l, long l1) {

        }

        @Override
        public void onAudioInputFormatChanged(Format format) {

        }

        @Override
        public void onAudioSinkUnderrun(int i, long l, long l1) {

        }

        @Override
        public void onAudioDisabled(DecoderCounters decoderCounters) {

        }

        // VideoRendererEventListener implementation

        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            // The spinner shows while the video renderer is enabled and stays until
            // onRenderedFirstFrame hides it.
            getProgressBarManager().show();
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {

        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            // Dropped frames are only logged.
            Log.e(TAG, String.format(">>>> onDroppedFrames count=%d -- elapsedMs = %d", count, elapsedMs));
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The width is scaled by the pixel aspect ratio so non-square pixels are shown at
            // their display width. Example: 720 x 576 at a ratio of 1.0667 is reported as 768 x
            // 576.
            PlaybackFragment.this.onVideoSizeChanged((int) (pixelWidthHeightRatio * width), height);
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            // The first rendered frame hides the title and the spinner.
            mTitleView.setVisibility(View.INVISIBLE);
            getProgressBarManager().hide();
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {
            // Notifies that the video renderer has been disabled.
            getProgressBarManager().show();
        }

    }
}
