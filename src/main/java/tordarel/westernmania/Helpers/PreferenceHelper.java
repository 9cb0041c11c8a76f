package tordarel.westernmania.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import tordarel.westernmania.utils.Constants;

/**
 * The app's stored values: when the catalog was loaded, and where each video was left.
 */
public class PreferenceHelper {

    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The framework keeps one SharedPreferences per name, so a helper is cheap to make.
     */
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public void setDataLoadingTime(long time) {
        mPreferences.edit().putLong(Constants.PREFERENCE_KEY_DATA_LOADING_TIME, time).apply();
    }

    /**
     * The saved position in milliseconds of a video of a category, 0 when none was saved.
     */
    public long getVideoPosition(String categoryTitle, String videoTitle) {
        return mPreferences.getLong(positionKey(categoryTitle, videoTitle), 0);
    }

    public void setVideoPosition(String categoryTitle, String videoTitle, long position) {
        mPreferences.edit().putLong(positionKey(categoryTitle, videoTitle), position).apply();
    }

    private static String positionKey(String categoryTitle, String videoTitle) {
        return String.format("%s_%s_%s", Constants.PREFERENCE_KEY_CURRENT_POSITION, categoryTitle, videoTitle);
    }
}
