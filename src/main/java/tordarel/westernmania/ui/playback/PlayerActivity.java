/*
 * Hosts the playback screen and turns remote, keyboard and gamepad input into calls on the
 * PlaybackFragment found in its layout. dispatchKeyEvent sends Back to the default path, which
 * reaches onBackPressed, and routes the other keys by action and focus to play, seek, show, hide
 * or unfocus the controls. Most handled keys are consumed, and the rest reset the controls' fade
 * timer before default dispatch. Gamepad trigger axes are read in onGenericMotionEvent, with a
 * latch flag so that one pull seeks one step. Leaving the screen returns the current video index
 * to the caller.
 */
package tordarel.westernmania.ui.playback;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.android.Kiwi;

import tordarel.westernmania.R;
import tordarel.westernmania.ui.BaseActivity;

public class PlayerActivity extends BaseActivity {

    /**
     * Category for the video to play
     */
    public static final String CATEGORY = "CATEGORY";
    /**
     * 0-based index of the video to play
     */
    public static final String INDEX = "MOVIE_INDEX";

    /**
     * Looked up by tag in onCreate; every input handler below dereferences it, so the layout must
     * supply a PlaybackFragment under that tag.
     */
    private PlaybackFragment mPlaybackFragment;

    /**
     * The two thresholds form a hysteresis band: a trigger past 0.5 fires one seek, and the latch
     * is released only once both triggers fall below 0.45.
     */
    private static final float GAMEPAD_TRIGGER_INTENSITY_ON = 0.5f;
    private static final float GAMEPAD_TRIGGER_INTENSITY_OFF = 0.45f;
    /**
     * True after a trigger has fired a seek and until both triggers drop below the off threshold.
     */
    private boolean gamepadTriggerPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.playback_tag));
        if (fragment instanceof PlaybackFragment) {
            mPlaybackFragment = (PlaybackFragment) fragment;
        }
    }

    @Override
    public void onSubscriptionStatusChange() {
    }

    @Override
    public void onReVerify() {
    }

    @Override
    public void onBackPressed() {
        // While an ad plays, Back does nothing. Otherwise the first press hides a visible overlay,
        // and a later press finishes the screen.
        if (!mPlaybackFragment.isAdPlaying()) {
            if (mPlaybackFragment.isControlsOverlayVisible()) {
                mPlaybackFragment.hideController();
            } else {
                Intent returnIntent = new Intent();
                // The caller gets the index of the video playing now under the "result" key.
                returnIntent.putExtra("result", mPlaybackFragment.getCurrentIndex());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Back takes the default path, which calls onBackPressed, so its ad and overlay checks
        // apply.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            result = super.dispatchKeyEvent(event);
        } else {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    // On release, centre toggles play and shows the controls, unless focus is on
                    // the seek buttons. In that case the default dispatch runs directly and skips
                    // the fade reset below.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (!mPlaybackFragment.isControlSeekButtonsFocus()) {
                            mPlaybackFragment.showController(null);
                            mPlaybackFragment.playPause();
                            return result;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Play/pause falls through to the fade reset and default dispatch after
                        // toggling.
                        mPlaybackFragment.playPause();
                        break;
                }
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_P:
                        handleKeyUp();
                        return result;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down with focus on the control buttons hides the overlay. With the
                        // overlay hidden, Down is consumed doing nothing. With it visible but
                        // unfocused, Down goes on to default dispatch.
                        if (mPlaybackFragment.isControlButtonsFocus()) {
                            handleKeyDown();
                            return result;
                        } else if (!mPlaybackFragment.isControlsOverlayVisible()) {
                            return result;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_BUTTON_L2:
                        handleKeyLeft(event.getKeyCode());
                        // Left and Right are left to default dispatch only while the overlay shows
                        // and its buttons are focused, so focus can move between buttons. In every
                        // other case handleKeyLeft or handleKeyRight has acted and the key is
                        // consumed.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && mPlaybackFragment.isControlsOverlayVisible() && mPlaybackFragment.isControlButtonsFocus()) {
                            break;
                        } else {
                            return result;
                        }
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_BUTTON_R2:
                        handleKeyRight(event.getKeyCode());
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && mPlaybackFragment.isControlsOverlayVisible() && mPlaybackFragment.isControlButtonsFocus()) {
                            break;
                        } else {
                            return result;
                        }
                    // A centre press seeks only when the seek buttons hold focus. Either way the
                    // event goes on to the fade reset and default dispatch.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (mPlaybackFragment.isControlSeekButtonsFocus())
                            mPlaybackFragment.doSeek();
                        break;
                }
            }
            // Any key reaching this point counts as activity and restarts the fade timer of the
            // controls.
            mPlaybackFragment.resetControllerFadding();
            // while an ad is playing the event is consumed here; otherwise the default dispatch decides
            if (!mPlaybackFragment.isAdPlaying() && !super.dispatchKeyEvent(event))
                result = false;
        }
        return result;
    }

    private void handleKeyDown() {
        mPlaybackFragment.hideController();
    }

    private void handleKeyUp() {
        // Up either reveals the controls or, if a control button has focus, drops that focus
        // instead.
        if (!mPlaybackFragment.isControlButtonsFocus())
            mPlaybackFragment.showController(null);
        else {
            mPlaybackFragment.clearFocus();
        }
    }

    private void handleKeyLeft(int keyCode) {
        switch (keyCode) {
            // The media rewind key always rewinds and passes true. A trigger or D-pad left rewinds
            // with false, and only when the overlay shows without button focus.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                mPlaybackFragment.rewind(true);
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mPlaybackFragment.isControlsOverlayVisible() && !mPlaybackFragment.isControlButtonsFocus())
                    mPlaybackFragment.rewind(false);
                break;
        }
    }

    private void handleKeyRight(int keyCode) {
        switch (keyCode) {
            // Mirrors handleKeyLeft: media fast-forward always seeks with true, and R2 or D-pad
            // right seeks with false only when the overlay shows without button focus.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                mPlaybackFragment.fastForward(true);
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mPlaybackFragment.isControlsOverlayVisible() && !mPlaybackFragment.isControlButtonsFocus()) {
                    mPlaybackFragment.fastForward(false);
                }
                break;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Example: left trigger at 0.6 rewinds once and sets the latch, 0.48 does nothing, and 0.4
        // on both triggers clears the latch. The left trigger wins when both pass 0.5.
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON && !gamepadTriggerPressed) {
            mPlaybackFragment.rewind(false);
            gamepadTriggerPressed = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON && !gamepadTriggerPressed) {
            mPlaybackFragment.fastForward(false);
            gamepadTriggerPressed = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF && event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF) {
            gamepadTriggerPressed = false;
        }

        // The event still reaches the default handler whether or not a seek was fired.
        return super.onGenericMotionEvent(event);

    }
}
