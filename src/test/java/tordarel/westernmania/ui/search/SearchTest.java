/*
 * Robolectric tests of the search screen's on-screen keyboard, speech input and results. After two
 * letters no search request is sent, and the third brings one result row whose header counts the
 * hits. Clicking a movie opens the launch screen, and clicking a series opens the TV grid. The
 * type bar switches key sets, an empty answer shows a no-result message, and on the AFTMM model
 * the speech orb is hidden. Leanback starts speech recognition as soon as the screen opens, so
 * openSearch feeds a result back. itemAt selects a grid position so its view is bound, and type
 * finds a key by its text.
 */
package tordarel.westernmania.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SearchEditText;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import com.google.android.gms.analytics.GoogleAnalytics;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.R;
import tordarel.westernmania.TestSupport;
import tordarel.westernmania.ui.detail.VideoLaunchScreenActivity;
import tordarel.westernmania.ui.home.TVGridActivity;
import tordarel.westernmania.widgets.SearchCardView;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static SearchFragment fragment(SearchActivity activity) {
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    private static View itemAt(SearchActivity activity, int gridId, int position) {
        HorizontalGridView grid = activity.findViewById(gridId);
        // Selecting the position first makes the grid bind that item; otherwise
        // findViewHolderForAdapterPosition can return null for an item not laid out.
        grid.setSelectedPosition(position);
        TestSupport.advance(100);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    /** Clicks the key of the shown set whose text is key; the icon keys space and clear end every set. */
    private static void type(SearchActivity activity, String key) {
        HorizontalGridView keys = activity.findViewById(R.id.keyboard_list);
        int count = keys.getAdapter().getItemCount();
        // For example, with 28 keys, space is index 26 and clear is 27; any other key gets -1 and
        // is matched by its text only.
        int icon = key.equals("space") ? count - 2 : key.equals("clear") ? count - 1 : -1;
        for (int i = 0; i < count; i++) {
            View item = itemAt(activity, R.id.keyboard_list, i);
            TextView text = item.findViewById(R.id.key_text);
            if (i == icon || key.contentEquals(text.getText())) {
                item.performClick();
                TestSupport.advance(100);
                return;
            }
        }
        // No key in the current set matched.
        throw new AssertionError("no key " + key);
    }

    private static String query(SearchActivity activity) {
        return ((SearchEditText) activity.findViewById(R.id.lb_search_text_editor)).getText().toString();
    }

    private static long searches() {
        return TestSupport.requests().stream().filter(r -> r.contains("/search_classic.php")).count();
    }

    private static ListRow results(SearchActivity activity) throws InterruptedException {
        // Waits for the results adapter to fill, then returns its first row.
        TestSupport.waitFor(() -> fragment(activity).getResultsAdapter().size() > 0);
        return (ListRow) fragment(activity).getResultsAdapter().get(0);
    }

    /**
     * Opens search; leanback starts speech recognition at once, and the recognizer's screen comes
     * back with resultCode and data.
     */
    private static SearchActivity openSearch(int resultCode, Intent data) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Pausing, delivering the result and resuming mimics returning from the recognizer screen.
        controller.pause();
        shadowOf(activity).receiveResult(speech, resultCode, data);
        controller.resume();
        TestSupport.advance(100);
        return activity;
    }

    @Test
    public void threeKeysSearchAndResultsOpenTheirScreens() throws Exception {
        // the tracker that SplashActivity sets up
        AnalyticsHelper.init(GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).newTracker("UA-TEST"));
        SearchActivity activity = openSearch(Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.logged("GAv4", "cd=search_screen"));
        type(activity, "R");
        type(activity, "I");
        // Two letters send no request and show no results.
        assertEquals(0, searches());
        assertEquals(0, fragment(activity).getResultsAdapter().size());
        type(activity, "D");
        assertEquals("RID", query(activity));

        ListRow row = results(activity);
        // The header counts the results, and the first one keeps the background hero_0.
        assertEquals("3 results found for RID", row.getHeaderItem().getName());
        assertEquals(3, row.getAdapter().size());
        assertEquals("hero_0", ((Item) row.getAdapter().get(0)).getBackground());
        // The loading indicator is hidden once results arrive, and the search term is logged as
        // the event label.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        assertTrue(TestSupport.logged("GAv4", "el=RID"));

        // The CATEGORY extra holds the results row, so MOVIE_INDEX 1 points at "The Last Ride".
        TestSupport.clickCard(fragment(activity).getRowsSupportFragment(), 0, 1);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLaunchScreenActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("The Last Ride", ((Category) launch.getSerializableExtra("CATEGORY")).getVideoAtIndex(1).getTitle());
        assertEquals(1, launch.getIntExtra("MOVIE_INDEX", -1));

        SearchActivity series = openSearch(Activity.RESULT_CANCELED, null);
        // "TRA" returns a series first, and clicking it opens TVGridActivity instead of the launch
        // screen.
        type(series, "T");
        type(series, "R");
        type(series, "A");
        results(series);
        TestSupport.clickCard(fragment(series).getRowsSupportFragment(), 0, 0);
        Intent grid = TestSupport.nextStarted(series);
        assertEquals(TVGridActivity.class.getName(), grid.getComponent().getClassName());
    }

    @Test
    public void aResultCardRecycledBeforeItsPosterCameShowsItsNewThumbnail() throws Exception {
        SearchCardView card = new SearchCardView(Robolectric.buildActivity(SearchActivity.class).setup().get());
        MovieItem movie = new MovieItem("Dust Riders", "hero_0");
        movie.setHDPosterUrl("https://serv.moviefeed.example/posters/w1.png");
        Item westerns = new Item("Westerns", "hero_1");
        westerns.setId("0");
        // The movie's poster load is still pending when the card is reused for a category item;
        // after it settles, the card must show cat_thumb_1, not the late poster.
        card.updateUi(movie);
        card.updateUi(westerns);
        TestSupport.settle();
        ImageView thumb = card.findViewById(R.id.card_thumb);
        assertEquals(R.drawable.cat_thumb_1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keySetsSpaceClearAndNoResult() throws Exception {
        SearchActivity activity = openSearch(Activity.RESULT_CANCELED, null);
        // Clear on an empty query leaves it empty.
        type(activity, "clear");
        assertEquals("", query(activity));
        type(activity, "Z");
        // Positions 1, 2 and 3 of the type bar switch to the sets holding "q", "7" and "#".
        itemAt(activity, R.id.keyboard_type, 1).performClick();
        type(activity, "q");
        type(activity, "space");
        itemAt(activity, R.id.keyboard_type, 2).performClick();
        type(activity, "7");
        itemAt(activity, R.id.keyboard_type, 3).performClick();
        type(activity, "#");
        // Typing gives "Zq 7#", and clear deletes the last character, leaving "Zq 7".
        type(activity, "clear");
        assertEquals("Zq 7", query(activity));

        TextView noResult = activity.findViewById(R.id.tv_search_no_result);
        // An empty answer shows the message with the query in quotes and leaves the results
        // adapter empty.
        TestSupport.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals("No results found for \"Zq 7\"", noResult.getText().toString());
        assertEquals(0, fragment(activity).getResultsAdapter().size());
    }

    @Test
    public void speechBecomesTheQueryExceptOnFireTV() throws Exception {
        ArrayList<String> heard = new ArrayList<>(List.of("iron"));
        // The recognizer returns "iron", which becomes the query and is searched at once with one
        // hit.
        SearchActivity activity = openSearch(Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lb_search_bar_speech_orb).getVisibility());
        assertEquals("iron", query(activity));
        assertEquals("1 results found for iron", results(activity).getHeaderItem().getName());

        // With the model set to AFTMM, the speech orb is invisible and unfocusable, and after 1 s
        // focus rests on the keyboard, where typing still searches.
        ShadowBuild.setModel("AFTMM");
        SearchActivity fireTV = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View hidden = fireTV.findViewById(R.id.lb_search_bar_speech_orb);
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        assertFalse(hidden.isFocusable());
        TestSupport.advance(1000);
        assertTrue(fireTV.findViewById(R.id.keyboard).hasFocus());
        type(fireTV, "I");
        type(fireTV, "R");
        type(fireTV, "O");
        assertEquals("1 results found for IRO", results(fireTV).getHeaderItem().getName());
    }
}
