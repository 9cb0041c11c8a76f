/*
 * Tests VideoLaunchScreenActivity, reached by clicking a home card or built from an intent that
 * carries a Category under CATEGORY and an index under MOVIE_INDEX. The title shows at once, while
 * the actors arrive later from the stub server, so actorsShown waits for the actors view to become
 * visible. Play starts PlayerActivity for a result, and the index that result sends back moves the
 * screen to that item.
 */
package tordarel.westernmania.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tordarel.westernmania.Helpers.DataHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.R;
import tordarel.westernmania.Tasks.LoadActorsTask;
import tordarel.westernmania.TestSupport;
import tordarel.westernmania.ui.home.MainActivity;
import tordarel.westernmania.ui.home.MainFragment;
import tordarel.westernmania.ui.playback.PlayerActivity;
import tordarel.westernmania.utils.CategoriesParser;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_overlay_title)).getText().toString();
    }

    /**
     * The actors view stays hidden until the answer arrives, so its visibility signals that the
     * actors are in.
     */
    private static String actorsShown(Activity activity) throws InterruptedException {
        TextView actors = activity.findViewById(R.id.actors);
        TestSupport.waitFor(() -> actors.getVisibility() == View.VISIBLE);
        return actors.getText().toString();
    }

    private static VideoLaunchScreenActivity open(Category category, int index) {
        Intent intent = new Intent().putExtra("CATEGORY", category).putExtra("MOVIE_INDEX", index);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(VideoLaunchScreenActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheMovieAndItsActorsAndPlays() throws Exception {
        MainActivity main = TestSupport.startHome();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Clicking the first card of row 1 records a started intent. That intent is then used to
        // build the launch activity, because the shadow only records intents and does not run
        // them.
        TestSupport.clickCard(home.getRowsSupportFragment(), 1, 0);
        VideoLaunchScreenActivity launch = Robolectric.buildActivity(VideoLaunchScreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Dust Riders", title(launch));
        assertEquals("Starring: Clint Eastwood, Lee Van Cleef", actorsShown(launch));

        launch.findViewById(R.id.btn_play).performClick();
        ShadowActivity.IntentForResult play = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), play.intent.getComponent().getClassName());
        // Play passes the current index and the whole category, which holds three items here.
        assertEquals(0, play.intent.getIntExtra(PlayerActivity.INDEX, -1));
        assertEquals(3, ((Category) play.intent.getSerializableExtra(PlayerActivity.CATEGORY)).count());

        // the player comes back on the video it ended on
        shadowOf(launch).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("result", 2));
        // Result 2 selects the third item, whose title and actors replace the first one's, and the
        // next Play starts at index 2.
        assertEquals("The Last Ride", title(launch));
        assertEquals("Starring: Gary Cooper", actorsShown(launch));
        launch.findViewById(R.id.btn_play).performClick();
        assertEquals(2, shadowOf(launch).getNextStartedActivityForResult().intent.getIntExtra(PlayerActivity.INDEX, -1));
    }

    @Test
    public void actorsOfEpisodesAndOfMoviesWithoutAny() throws Exception {
        Category episodes = new Category("Rawhide Trail");
        // hero_4 is the series id the catalog uses for this series.
        episodes.addMovies(CategoriesParser.parseTVItems("Rawhide Trail", "hero_4"));
        assertEquals("Starring: Eric Fleming, Clint Eastwood", actorsShown(open(episodes, 0)));
        // Episode actors are fetched with the seriesactors action, which carries the episode id
        // and the URL-encoded series name.
        assertTrue(TestSupport.requests().stream().anyMatch(r -> r.contains("action=seriesactors&id=rt1&series=Rawhide+Trail")));

        // Entry 3 of the loaded catalog is the Frontier category, and its third item has no
        // actors.
        Category frontier = DataHelper.getInstance().loadCategories(TestSupport.CATALOG_URL).get(3);
        VideoLaunchScreenActivity launch = open(frontier, 2);
        assertEquals("Canyon Riders", title(launch));
        // Waiting for the actors request first shows that the task has started.
        TestSupport.waitFor(() -> TestSupport.requests().stream().anyMatch(r -> r.contains("movieactors&id=f3")));
        // the task has handed its answer to the main looper once it no longer runs
        TestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(LoadActorsTask.class.getName())));
        // Advancing the clock runs the posted answer, after which the actors view is GONE because
        // there are none to show.
        TestSupport.advance(100);
        assertEquals(View.GONE, launch.findViewById(R.id.actors).getVisibility());
    }
}
