/*
 * Robolectric tests of the player for a subscriber, where no ad request is made. They cover pause
 * and play on center, seeking by fast-forward, rewind, D-pad and gamepad triggers, and saving and
 * resuming the position. They also cover moving to the next movie and wrapping to the first, Back
 * hiding the controls and then finishing with the current index, and the no-network dialog for a
 * stream the stub server does not serve. The subscription flag on the shared IAPManager is set
 * before each test and cleared after it. play() builds the activity and waits for a duration.
 * key() and trigger() send input, then advance the clock 20 ms. media() lists the stream files
 * fetched.
 */
package tordarel.westernmania.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordarel.westernmania.TestSupport.advance;

import android.app.Activity;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tordarel.westernmania.Helpers.DataHelper;
import tordarel.westernmania.Helpers.PreferenceHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.R;
import tordarel.westernmania.TestSupport;
import tordarel.westernmania.iap.IAPManager;
import tordarel.westernmania.ui.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ActivityController<PlayerActivity> controller;

    @Before
    public void subscribe() {
        // The flag lives on a shared singleton, so the matching reset in the @After method keeps
        // later tests from running as a subscriber.
        IAPManager.shared().mIsSubscribed = true;
    }

    @After
    public void unsubscribe() {
        IAPManager.shared().mIsSubscribed = false;
        // A test may already have destroyed the activity itself, so the controller is only torn
        // down when it is still alive.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static Category westerns() {
        // The category at index 1, saved in preferences as "Westerns", holds w1, w2 and w3.
        return DataHelper.getInstance().loadCategories(TestSupport.CATALOG_URL).get(1);
    }

    /** Opens the player on a category at index and waits until it plays. */
    private PlaybackFragment play(Category category, int index) throws InterruptedException {
        Intent intent = new Intent().putExtra("CATEGORY", category).putExtra("MOVIE_INDEX", index);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlaybackFragment fragment = fragment();
        // A duration above 0 means the stream has loaded and playback has begun.
        TestSupport.waitFor(() -> fragment.getDuration() > 0);
        return fragment;
    }

    private PlaybackFragment fragment() {
        return (PlaybackFragment) controller.get().getSupportFragmentManager().findFragmentByTag("playback_fragment");
    }

    private void key(int action, int keyCode) {
        controller.get().dispatchKeyEvent(new KeyEvent(action, keyCode));
        // Advancing 20 ms lets handlers posted by the key event run before the next assertion.
        advance(20);
    }

    private void press(int keyCode) {
        key(KeyEvent.ACTION_DOWN, keyCode);
        key(KeyEvent.ACTION_UP, keyCode);
    }

    private static String media(int request) {
        ArrayList<String> media = new ArrayList<>();
        for (String r : TestSupport.requests()) {
            if (r.contains("/media/")) {
                media.add(r.substring(r.lastIndexOf('/') + 1));
            }
        }
        // A negative request counts from the end; for example, with [w2, w2, w3], media(-1)
        // returns w3 and media(0) returns w2.
        return media.get(request < 0 ? media.size() + request : request);
    }

    @Test
    public void playsControlsSavesAndMovesOn() throws Exception {
        PlaybackFragment fragment = play(westerns(), 1);
        // Index 1 opens w2.mp4 first, and no request went to an ads host.
        assertEquals("w2.mp4", media(0));
        assertTrue(TestSupport.requests().stream().noneMatch(r -> r.startsWith("ads.")));
        assertTrue(fragment.getCurrentPosition() < 5000);
        advance(30000);
        long position = fragment.getCurrentPosition();
        assertTrue(position >= 30000);

        // center pauses with the pause icon, the title and the controls shown, then plays again
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        ImageView icon = controller.get().findViewById(R.id.action_icon);
        assertEquals(R.drawable.ic_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_title).getVisibility());
        assertTrue(fragment.isControlsOverlayVisible());
        position = fragment.getCurrentPosition();
        advance(5000);
        // The position does not move over 5 s while paused.
        assertEquals(position, fragment.getCurrentPosition());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.ic_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        position = fragment.getCurrentPosition();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Fast-forward jumps 10 s, checked within 2 s.
        assertEquals(position + 10000, fragment.getCurrentPosition(), 2000);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND);
        // Two rewinds after one fast-forward: +10 s − 20 s = 10 s before the saved position.
        assertEquals(position - 10000, fragment.getCurrentPosition(), 2000);
        for (int i = 0; i < 5; i++) {
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND);
        }
        // From about 25 s, five rewinds would go 50 s back; the position stops at 0.
        assertEquals(0, fragment.getCurrentPosition(), 2000);

        // leaving saves the position, and the movie resumes there
        advance(20000);
        controller.pause().stop().destroy();
        long saved = PreferenceHelper.getInstance(controller.get()).getVideoPosition("Westerns", "Red River Run");
        // 20 s of play from 0 is saved under the category title and movie title when the activity
        // is destroyed.
        assertEquals(20000, saved, 2000);
        // Reopening the same index resumes at the saved position.
        fragment = play(westerns(), 1);
        assertEquals(saved, fragment.getCurrentPosition(), 2000);

        // at the end the next movie starts from 0, after the last the first
        while (fragment.getCurrentIndex() == 1) {
            // Fast-forward repeats until w2 passes its end and the index changes.
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        }
        // w3 has a duration of 130,000 ms, which confirms the new stream is loaded.
        TestSupport.waitFor(() -> media(-1).equals("w3.mp4") && fragment().getDuration() == 130000);
        assertEquals(2, fragment.getCurrentIndex());
        assertTrue(fragment.getCurrentPosition() < 5000);
        // 131 s exceeds w3's 130 s, so the last movie ends and playback wraps to w1 (150,000 ms)
        // at index 0.
        advance(131000);
        TestSupport.waitFor(() -> media(-1).equals("w1.mp4") && fragment().getDuration() == 150000);
        assertEquals(0, fragment.getCurrentIndex());

        // Back hides the controls first, then returns the current index
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(fragment.isControlsOverlayVisible());
        // The first Back only hides the controls. The second finishes with RESULT_OK and the
        // current index, 0, as "result".
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(fragment.isControlsOverlayVisible());
        assertFalse(controller.get().isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(0, shadowOf(controller.get()).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void dpadAndTriggersSeekOnlyWhenTheyShould() throws Exception {
        PlaybackFragment fragment = play(westerns(), 0);
        advance(40000);
        // The first center press pauses and the second plays again, which leaves the controls
        // shown with focus on the play button.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        long position = fragment.getCurrentPosition();

        // the controls are shown, focus is on the play button: Right moves focus, not the video
        assertTrue(fragment.isControlButtonsFocus());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(position, fragment.getCurrentPosition(), 2000);
        // With focus cleared from the buttons, Right seeks 10 s forward and Left seeks back.
        fragment.clearFocus();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(position + 10000, fragment.getCurrentPosition(), 2000);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(position, fragment.getCurrentPosition(), 2000);
        // hidden controls: Left does not seek
        press(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(position, fragment.getCurrentPosition(), 2000);

        // a trigger pulled past 0.5 seeks once, until both fall below 0.45
        trigger(MotionEvent.AXIS_RTRIGGER, 0.6f);
        trigger(MotionEvent.AXIS_RTRIGGER, 0.9f);
        assertEquals(position + 10000, fragment.getCurrentPosition(), 2000);
        // Each synthetic event sets one axis, so the other axis reads 0 in it. At 0.47, the right
        // trigger is still above 0.45, so the triggers are not released, and left 0.6 gives no
        // seek.
        trigger(MotionEvent.AXIS_RTRIGGER, 0.47f);
        trigger(MotionEvent.AXIS_LTRIGGER, 0.6f);
        assertEquals(position + 10000, fragment.getCurrentPosition(), 2000);
        // Left 0.4 with right 0 puts both below 0.45, which re-arms the triggers, so the next left
        // 0.6 seeks 10 s back.
        trigger(MotionEvent.AXIS_LTRIGGER, 0.4f);
        trigger(MotionEvent.AXIS_LTRIGGER, 0.6f);
        assertEquals(position, fragment.getCurrentPosition(), 2000);
    }

    private void trigger(int axis, float value) {
        // Builds a one-pointer ACTION_MOVE from a joystick source, carrying only the given axis
        // value, and hands it to the activity's onGenericMotionEvent.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        controller.get().onGenericMotionEvent(event);
        advance(20);
    }

    @Test
    public void anUnservedStreamShowsTheNoNetworkDialog() throws Exception {
        // A one-movie category whose stream URL the stub server does not answer; the player must
        // end up showing the NO_NETWORK_CONNECTION dialog.
        MovieItem lost = new MovieItem("Lost Reel", "hero_1");
        lost.setContentType("movie");
        lost.setId("x1");
        lost.setLength("600");
        lost.setStreamUrls(new String[]{"https://serv.moviefeed.example/media/lost.mp4"});
        Category category = new Category("Lost");
        category.setItemList(new ArrayList<Item>(java.util.List.of(lost)));
        Intent intent = new Intent().putExtra("CATEGORY", category).putExtra("MOVIE_INDEX", 0);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        TestSupport.waitFor(() -> TestSupport.dialog(controller.get(), CustomDialog.DialogType.NO_NETWORK_CONNECTION) != null);
    }
}
