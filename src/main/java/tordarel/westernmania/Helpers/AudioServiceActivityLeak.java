package tordarel.westernmania.Helpers;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Hands out the audio service of the application context, so that the AudioManager does not hold
 * on to the activity that asked for it.
 */
public class AudioServiceActivityLeak extends ContextWrapper {

    private AudioServiceActivityLeak(Context base) {
        super(base);
    }

    public static ContextWrapper preventLeakOf(Context base) {
        return new AudioServiceActivityLeak(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
