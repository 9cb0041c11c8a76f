/*
 * Robolectric tests of ad playback for a non-subscriber in the player, using the movies of the
 * catalog category at index 2. They cover the schedule request, pre-, mid- and post-roll breaks,
 * input blocked during an ad, an end reported twice, and one retry of a failed schedule before the
 * no-network dialog appears. Each test calls open() to build the player, then drives the clock
 * through playUntil. adRequests reads the stub server's request log to learn which ad or movie
 * file was fetched last. A fixed ANDROID_ID is set before each test, and the player is torn down
 * after it.
 */
package tordarel.westernmania.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tordarel.westernmania.TestSupport.advance;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tordarel.westernmania.Helpers.DataHelper;
import tordarel.westernmania.TestSupport;
import tordarel.westernmania.stub.StubServer;
import tordarel.westernmania.ui.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;
    private PlaybackFragment fragment;

    @Before
    public void setDeviceId() {
        // The player puts this id into the schedule request, which the first test expects as
        // device=device-42.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
    }

    @After
    public void close() throws InterruptedException {
        // Lets pending work settle before the player is paused, stopped and destroyed.
        TestSupport.settle();
        controller.pause().stop().destroy();
    }

    private void open() {
        // Category index 2, movie index 0, so playback starts with c1.
        Intent intent = new Intent()
                .putExtra("CATEGORY", DataHelper.getInstance().loadCategories(TestSupport.CATALOG_URL).get(2))
                .putExtra("MOVIE_INDEX", 0);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        fragment = (PlaybackFragment) player.getSupportFragmentManager().findFragmentByTag("playback_fragment");
    }

    /** Plays on, a quarter of a second at a time, until condition holds. */
    private static void playUntil(BooleanSupplier condition) throws InterruptedException {
        // 4000 steps of 250 ms allow up to 1,000,000 ms of simulated playback before the test
        // fails. The 2 ms real sleep gives background threads time to run between steps.
        for (int i = 0; i < 4000; i++) {
            advance(250);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(2);
        }
        throw new AssertionError("not reached");
    }

    private static List<String> adRequests() {
        // Keeps requests to hosts starting with "ads." and media downloads, each cut to its last
        // path segment; for example, ".../media/c1.mp4" becomes "c1.mp4" and a schedule URL
        // becomes "schedule?movie=...".
        return TestSupport.requests().stream().filter(r -> r.startsWith("ads.") || r.contains("/media/"))
                .map(r -> r.substring(r.lastIndexOf('/') + 1)).collect(Collectors.toList());
    }

    private static long schedules() {
        // Counts schedule requests, which is how the retry test tells a first try from a retry.
        return adRequests().stream().filter(r -> r.startsWith("schedule?")).count();
    }

    private static String lastMedia() {
        List<String> requests = adRequests();
        // Needs at least one matching request, or get(-1) throws; callers check isAdPlaying first,
        // which short-circuits the call until media has been fetched.
        return requests.get(requests.size() - 1);
    }

    private void playAd(String slot) throws InterruptedException {
        // First waits until the slot's ad file is the latest fetch while an ad plays. Then it
        // waits for a duration over 100 s, which shows the movie is back rather than a short ad.
        playUntil(() -> fragment.isAdPlaying() && lastMedia().equals("ad-" + slot + ".mp4"));
        playUntil(() -> !fragment.isAdPlaying() && fragment.getDuration() > 100000);
    }

    @Test
    public void nonSubscriberGetsPreMidAndPostRolls() throws Exception {
        open();
        playUntil(() -> fragment.isAdPlaying() && lastMedia().equals("ad-pre.mp4"));
        String schedule = adRequests().get(0);
        // Checks the schedule request's movie id, device id, length 4320 and limit_ad_tracking
        // value, in that order.
        assertTrue(schedule, schedule.startsWith("schedule?movie=c1&device=device-42$length=4320$limit_ad_tracking=0$useragent=Mozilla"));
        // the short answer is passed over for the next one
        assertEquals(List.of("ad?slot=none", "ad?slot=pre", "ad-pre.mp4"), adRequests().subList(1, 4));

        // keys, controls and Back do nothing during the ad
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Center, fast-forward and Back all arrive during the pre-roll; the checks below show none
        // of them showed controls, finished the activity or seeked.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        player.onBackPressed();
        assertFalse(fragment.isControlsOverlayVisible());
        assertFalse(player.isFinishing());
        assertTrue(fragment.getCurrentPosition() < 2000);

        playUntil(() -> !fragment.isAdPlaying() && fragment.getDuration() > 100000);
        // After the pre-roll the movie itself is the latest fetch, and it starts near its
        // beginning.
        assertEquals("c1.mp4", lastMedia());
        assertTrue(fragment.getCurrentPosition() < 5000);

        // a break at each minute of the schedule, then the movie resumes at the minute + 500 ms
        playAd("mid");
        // The first break sits at the 60 s mark, so play resumes at 60,000 + 500 = 60,500 ms,
        // within 300 ms.
        assertEquals(60500, fragment.getCurrentPosition(), 300);
        playAd("mid");
        assertEquals(120500, fragment.getCurrentPosition(), 300);

        // two breaks only; at the end the next movie's pre-roll, after the last the post-roll
        playUntil(() -> fragment.getCurrentIndex() == 1 && fragment.isAdPlaying() && lastMedia().equals("ad-pre.mp4"));
        assertEquals(2, adRequests().stream().filter("ad?slot=mid"::equals).count());
        playUntil(() -> lastMedia().equals("c2.mp4"));
        // c2 is the last movie, so its end brings the post-roll, and the index wraps to 0.
        playAd("post");
        assertEquals(0, fragment.getCurrentIndex());
        List<String> requests = adRequests();
        // c1 is fetched again after the post-roll, which confirms the wrap to the first movie.
        assertTrue(requests.subList(requests.lastIndexOf("ad-post.mp4"), requests.size()).contains("c1.mp4"));
    }

    @Test
    public void anEndReportedAgainAtOnceMovesOnOneMovieOnly() throws Exception {
        // The ad endpoint answers with no usable ad, so no break plays and movies follow each
        // other directly.
        StubServer.answer("/vast/ad", 200, "no ad");
        open();
        playUntil(() -> fragment.getCurrentIndex() == 1);
        // a pause at the end reports the end once more
        fragment.pause();
        playUntil(() -> lastMedia().equals("c2.mp4"));
        // Even after the repeated end, playback stays on index 1 (c2) rather than skipping
        // further.
        assertEquals(1, fragment.getCurrentIndex());
    }

    @Test
    public void aFailedScheduleIsRetriedOnceThenShowsTheDialog() throws Exception {
        // The schedule endpoint fails from the start.
        StubServer.answer("/vast/schedule", 500, "down");
        open();
        TestSupport.waitFor(() -> schedules() == 1);
        // 300 ms real and 9 s simulated have passed, and only the first request has been made, so
        // no retry has happened yet.
        Thread.sleep(300);
        advance(9000);
        assertEquals(1, schedules());
        // Further 1 s steps reach the single retry.
        TestSupport.waitFor(() -> {
            advance(1000);
            return schedules() == 2;
        });
        // The dialog does not appear at the moment of the retry, only after more time passes.
        assertNull(TestSupport.dialog(player, CustomDialog.DialogType.NO_NETWORK_CONNECTION));
        TestSupport.waitFor(() -> {
            advance(10000);
            return TestSupport.dialog(player, CustomDialog.DialogType.NO_NETWORK_CONNECTION) != null;
        });
        // Still two requests after the dialog, so the schedule is retried once only.
        assertEquals(2, schedules());
    }
}
