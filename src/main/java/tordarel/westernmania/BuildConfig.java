package tordarel.westernmania;

/**
 * Build constants; a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
