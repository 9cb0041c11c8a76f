package tordarel.westernmania;

import android.app.Application;

/**
 * The application; shared() hands its context to code that runs outside any screen.
 */
public class MyApplication extends Application {

    private static MyApplication sInstance;

    public static MyApplication shared() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
