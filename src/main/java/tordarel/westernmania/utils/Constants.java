/*
 * Shared constants: screen and event names, the analytics tracker ID, preference keys, the network
 * retry delay, a local config file name, and the feed endpoints used by CategoriesParser.
 */
package tordarel.westernmania.utils;

public class Constants {
	// screen names
	public static final String MAIN_SCREEN = "home_screen";
	public static final String ABOUT_SCREEN = "about_screen";
	public static final String SEARCH_SCREEN = "search_screen";
	public static final String VIDEO_LAUNCH_SCEEN = "springboard_screen";
	public static final String TVGRID_SCREEN = "tv_series_episode_screen";
	public static final String PLAYBACK_SCREEN = "video_player_screen";

	/**
	 * SplashActivity.initGA passes this ID to GoogleAnalytics.newTracker.
	 */
	public static final String INTERNAL_GA_ID = "UA-XXXXXXXXX-X";
	public static final String PREFERENCE_KEY_CATEGORIES = "pref_categories";
	public static final String PREFERENCE_KEY_DATA_LOADING_TIME = "data_loading_time";
	public static final String PREFERENCE_KEY_CURRENT_POSITION = "position";
	/**
	 * Milliseconds, passed to Handler.postDelayed in SplashActivity, so the retry check waits 10
	 * seconds.
	 */
	public static final long CHECK_NETWORK_DELAY = 10000;
	public static final String LOCAL_APP_CONFIG = "app_config.json";
	public static final String ACTION_SEARCH_QUERY = "search_query";

	public static final String EVENT_DEVICE_INFO = "event_device_info";
	public static final String PLAYED_VIDEO_DURATION = "played_video_duration";
	public static final String PLAYED_VIDEO_TITLE = "played_video_title";

	public static final String FEED_URL = "https://serv.moviefeed.example/feed/apis/api_classic.php";
	/**
	 * Package-private, so only classes in utils can read it; CategoriesParser.parse adds the
	 * isAndroidTV query to it.
	 */
	static final String MORE_INFO_URL = "https://serv.moviefeed.example/feed/apis/acfiredroid-moreinfo.php";
	public static final String SEARCH_API = "https://serv.moviefeed.example/feed/apis/search_classic.php";
}
