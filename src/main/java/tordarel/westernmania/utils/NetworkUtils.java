/*
 * Each call opens a new connection with 15-second connect and read timeouts, reads the whole body
 * into memory and disconnects in the finally block on every path. Every failure comes back as null
 * and is logged with the url, so a caller cannot tell an error status from an unreachable host or
 * a timeout.
 */
package tordarel.westernmania.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) GET of a text resource.
 */
public final class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    private static final int TIMEOUT_MS = 15000;

    /**
     * The body of url as UTF-8 text, or null when the request fails or is answered with an error.
     */
    public static String fetchContent(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status of 400 or above, for example 404 or 500, returns null without reading the
            // error body. Lower statuses, 3xx included, go on to read the body.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The bytes are decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchContent " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
