/*
 * Stateless static helpers: a connectivity check, CustomDialog display, Fire TV detection, and
 * reads of the advertising id and the ad-tracking choice from secure settings. Each helper works
 * only on the context or fragment manager it is given. The advertising id falls back to ANDROID_ID
 * when the setting is absent.
 */
package tordarel.westernmania.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import tordarel.westernmania.ui.CustomDialog;

public final class Utils {

    private static final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";
    private static final String AMAZON_MODEL_PREFIX = "AFT";
    /**
     * Fire OS keeps the advertising id and the user's ad tracking choice in secure settings.
     */
    private static final String ADVERTISING_ID = "advertising_id";
    private static final String LIMIT_AD_TRACKING = "limit_ad_tracking";

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as no active network, so the method returns false
        // instead of throwing.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showAlertDialog(FragmentManager fragmentManager, CustomDialog.Background background,
                                       CustomDialog.DialogType type, CustomDialog.OnButtonClickListener listener) {
        showAlertDialog(fragmentManager, background, type, listener, null);
    }

    /**
     * The dialog's tag is the type's name, for example NO_NETWORK_CONNECTION, so
     * FragmentManager.findFragmentByTag can find a shown dialog of a given type. cancelListener
     * may be null, which is what the four-argument overload passes.
     */
    public static void showAlertDialog(FragmentManager fragmentManager, CustomDialog.Background background,
                                       CustomDialog.DialogType type, CustomDialog.OnButtonClickListener listener,
                                       CustomDialog.OnButtonClickListener cancelListener) {
        CustomDialog dialog = new CustomDialog();
        dialog.setBackground(background);
        dialog.setUpDialog(type);
        dialog.setListener(listener);
        dialog.setCancelListener(cancelListener);
        dialog.show(fragmentManager, type.name());
    }

    public static boolean isFireTVDevices(Context context) {
        // Either test alone is enough: a model name starting with the prefix, or the system
        // feature. A device that matches only one of them still counts.
        return Build.MODEL.startsWith(AMAZON_MODEL_PREFIX)
                || context.getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV);
    }

    public static String getAdvertisingId(Context context) {
        String advertisingId = Settings.Secure.getString(context.getContentResolver(), ADVERTISING_ID);
        // If the setting is missing, the ANDROID_ID is returned instead. That value can itself be
        // null.
        return advertisingId != null ? advertisingId : getDeviceID(context);
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 1 when the user limits ad tracking, else 0.
     */
    public static int getLimitAdTracking(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A missing setting reads as the default 0, the same as tracking not being limited.
        return Settings.Secure.getInt(resolver, LIMIT_AD_TRACKING, 0);
    }
}
