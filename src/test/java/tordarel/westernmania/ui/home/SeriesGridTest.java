/*
 * Robolectric tests that follow a series card from the fifth row of the home screen into the TV
 * grid. They check the single episode row the grid builds, the overlay title shown on selection,
 * and the player launch screen opened with the clicked episode. They also check that a failing
 * episode feed leaves an empty row, and that the grid consumes Left on the first episode. The
 * helpers locate the home rows, build the grid activity from the intent the home screen started,
 * and fetch the grid fragment, which uses the same main_browse_fragment id as the home browse
 * fragment.
 */
package tordarel.westernmania.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.R;
import tordarel.westernmania.TestSupport;
import tordarel.westernmania.stub.StubServer;
import tordarel.westernmania.ui.detail.VideoLaunchScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SeriesGridTest {

    private static RowsSupportFragment homeRows(MainActivity main) {
        return ((MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment))
                .getRowsSupportFragment();
    }

    /**
     * setup() runs create through resume, so the grid fragment has already filled its adapter when
     * the test reads it.
     */
    private static TVGridActivity openGrid(Intent intent) {
        return Robolectric.buildActivity(TVGridActivity.class, intent).setup().get();
    }

    private static TVGridFragment grid(TVGridActivity activity) {
        return (TVGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    @Test
    public void seriesCardLoadsItsEpisodesIntoTheGrid() throws Exception {
        MainActivity main = TestSupport.startHome();
        // Row 4, column 0 is the first card of the series row; TestSupport.nextStarted returns the
        // intent the click produced.
        TestSupport.clickCard(homeRows(main), 4, 0);
        Intent intent = TestSupport.nextStarted(main);
        TVGridActivity activity = openGrid(intent);

        ListRow row = (ListRow) grid(activity).getAdapter().get(0);
        // The grid holds one row only, headed by the series name, with the series' episodes as its
        // items.
        assertEquals(1, grid(activity).getAdapter().size());
        assertEquals("Rawhide Trail", row.getHeaderItem().getName());
        assertEquals("The Crossing", ((Item) row.getAdapter().get(0)).getTitle());
        assertEquals("Abilene", ((Item) row.getAdapter().get(2)).getTitle());

        // Selecting without clicking is enough to update the overlay title to the episode at
        // column 1.
        TestSupport.selectCard(grid(activity), 0, 1);
        assertEquals("Stampede", ((TextView) activity.findViewById(R.id.text_overlay_title)).getText().toString());

        TestSupport.clickCard(grid(activity), 0, 1);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLaunchScreenActivity.class.getName(), launch.getComponent().getClassName());
        // The launch intent carries the clicked column as MOVIE_INDEX, and all three episodes in
        // CATEGORY, so playback can move on through the series.
        assertEquals(1, launch.getIntExtra("MOVIE_INDEX", -1));
        assertEquals(3, ((Category) launch.getSerializableExtra("CATEGORY")).count());

        // a card without ContentType carries the episodes loaded with the catalog
        TestSupport.clickCard(homeRows(main), 4, 1);
        // This card passes its TVShowItem straight through the intent extra, so the grid needs no
        // episode request.
        TVShowItem show = (TVShowItem) shadowOf(main).getNextStartedActivity().getSerializableExtra(TVGridActivity.TVSHOW_ITEM);
        assertEquals("Gunsmoke Valley", show.getTitle());
        assertEquals(2, show.getEpisodeCount());
    }

    @Test
    public void episodesThatFailToLoadOpenAnEmptyGrid() throws Exception {
        MainActivity main = TestSupport.startHome();
        // The episode endpoint answers 500 before the click; the grid still opens with the series
        // header, but its row has zero items.
        StubServer.answer("/feed/apis/api_classic.php", 500, "down");
        TestSupport.clickCard(homeRows(main), 4, 0);
        TVGridActivity activity = openGrid(TestSupport.nextStarted(main));
        ListRow row = (ListRow) grid(activity).getAdapter().get(0);
        assertEquals("Rawhide Trail", row.getHeaderItem().getName());
        assertEquals(0, row.getAdapter().size());
    }

    @Test
    public void leftIsSwallowedOnTheFirstEpisodeOnly() throws Exception {
        MainActivity main = TestSupport.startHome();
        TestSupport.clickCard(homeRows(main), 4, 1);
        TVGridActivity activity = openGrid(shadowOf(main).getNextStartedActivity());
        KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        TestSupport.selectCard(grid(activity), 0, 0);
        // onKeyDown returns true on column 0, so Left is consumed there; on column 1 it returns
        // false and normal focus movement applies.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left));
        TestSupport.selectCard(grid(activity), 0, 1);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left));
    }
}
