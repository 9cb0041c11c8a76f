/*
 * Drives the home screen that TestSupport.startHome builds, which loads the catalog into
 * DataHelper before it starts MainActivity. Tests select or click cards by row and column in the
 * browse fragment's rows and advance the main looper's clock so that delayed work runs. They then
 * check the header overlay, the fragment state, the intents started and the dialogs found by their
 * type name. In this catalog row 0 is the Categories menu row and row 5 is More Info.
 */
package tordarel.westernmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordarel.westernmania.TestSupport.advance;
import static tordarel.westernmania.TestSupport.clickCard;
import static tordarel.westernmania.TestSupport.dialog;
import static tordarel.westernmania.TestSupport.selectCard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import tordarel.westernmania.Helpers.DataHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.ui.AboutUsFragment;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.ui.home.MainActivity;
import tordarel.westernmania.ui.home.MainFragment;
import tordarel.westernmania.ui.search.SearchActivity;
import tordarel.westernmania.widgets.CardPresenter;
import tordarel.westernmania.widgets.HomePageHeader;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * MainActivity's layout hosts the browse fragment under main_browse_fragment, and the cast
     * relies on that fragment being a MainFragment.
     */
    private static MainFragment fragment(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /**
     * Returns null for a view that is not visible, so assertions can tell a hidden field from
     * empty text.
     */
    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void pressKey(MainActivity main, int keyCode) {
        // Only ACTION_DOWN is sent. Advancing a second lets animations and delayed toggles finish
        // before the caller reads any state.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        advance(1000);
    }

    @Test
    public void headerShowsTheFocusedCard() {
        MainActivity main = TestSupport.startHome();
        MainFragment fragment = fragment(main);

        // Row 1, column 0 is a movie. Its title, year, duration and description fill the header,
        // and the episode field stays hidden.
        selectCard(fragment.getRowsSupportFragment(), 1, 0);
        assertEquals("Dust Riders", text(main, R.id.text_overlay_title));
        assertEquals("1956", text(main, R.id.text_overlay_releaseYear));
        assertEquals("1h 30m", text(main, R.id.text_overlay_duration));
        assertEquals("Four drifters ride into a town that wants them gone.", text(main, R.id.text_overlay_description));
        assertNull(text(main, R.id.text_overlay_episode));
        // Selecting the card also leaves a background drawable on the overlay container.
        assertNotNull(main.findViewById(R.id.text_overlay_container).getBackground());

        // Row 4 holds series. The episode count shows there, and the duration is hidden.
        selectCard(fragment.getRowsSupportFragment(), 4, 0);
        assertEquals("3 Episodes", text(main, R.id.text_overlay_episode));
        assertNull(text(main, R.id.text_overlay_duration));

        // A menu card shows only its category title, and the movie fields are hidden.
        selectCard(fragment.getRowsSupportFragment(), 0, 1);
        assertEquals("Classics", text(main, R.id.text_overlay_categoryTitle));
        assertNull(text(main, R.id.text_overlay_title));
        assertNull(text(main, R.id.text_overlay_description));
    }

    @Test
    public void aPosterOrBackgroundStillLoadingDoesNotReplaceTheNextOne() throws Exception {
        MainActivity main = TestSupport.startHome();
        MovieItem movie = new MovieItem("Dust Riders", "https://serv.moviefeed.example/posters/w1-hero.png");
        movie.setHDPosterUrl("https://serv.moviefeed.example/posters/w1.png");
        Item westerns = new Item("Westerns", "hero_1");
        westerns.setId("0");

        // a card recycled for another item before its poster came
        CardPresenter presenter = new CardPresenter();
        // The card is bound to the movie, unbound, then bound to a category item, as a recycled
        // holder would be. The thumbnail read after the rebind is the one that must survive.
        Presenter.ViewHolder card = presenter.onCreateViewHolder(new FrameLayout(main));
        presenter.onBindViewHolder(card, movie);
        presenter.onUnbindViewHolder(card);
        presenter.onBindViewHolder(card, westerns);
        Drawable thumb = ((ImageCardView) card.view).getMainImage();

        // the header focused on another item before the background came
        HomePageHeader header = main.findViewById(R.id.header);
        // Two quick updates mimic focus moving on before the first background has loaded.
        header.updateVideoInfo(movie);
        header.updateVideoInfo(westerns);
        Drawable background = main.findViewById(R.id.text_overlay_container).getBackground();

        // settle waits until the stub server's request count has stayed the same for five rounds,
        // so any late image answers are delivered before the checks run.
        TestSupport.settle();
        // assertSame compares the drawable objects themselves, so any replacement fails the check,
        // even one with equal content.
        assertSame(thumb, ((ImageCardView) card.view).getMainImage());
        assertSame(background, main.findViewById(R.id.text_overlay_container).getBackground());
    }

    @Test
    public void menuRowJumpsToItsRowOrOpensSearch() {
        MainActivity main = TestSupport.startHome();
        MainFragment fragment = fragment(main);

        // Menu card 2 moves the browse list to row 3, and the header then shows that row's first
        // item.
        clickCard(fragment.getRowsSupportFragment(), 0, 2);
        assertEquals(3, fragment.getSelectedPosition());
        assertEquals("Iron Horse", text(main, R.id.text_overlay_title));

        // Menu card 4 starts SearchActivity instead of jumping to a row.
        clickCard(fragment.getRowsSupportFragment(), 0, 4);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void menuKeyTogglesTheSideMenuAndBackAsksToExit() {
        MainActivity main = TestSupport.startHome();
        MainFragment fragment = fragment(main);

        // Whether the headers start out shown depends on the start-up transitions, so the state is
        // read after a second rather than assumed.
        advance(1000);
        boolean shown = fragment.isShowingHeaders();
        pressKey(main, KeyEvent.KEYCODE_MENU);
        assertEquals(!shown, fragment.isShowingHeaders());
        // KEYCODE_Q returns the menu to its earlier state, so that key acts on the menu too.
        pressKey(main, KeyEvent.KEYCODE_Q);
        assertEquals(shown, fragment.isShowingHeaders());
        // Back must be tested with the menu open, so the menu is reopened when Q has just closed
        // it.
        if (!shown) {
            pressKey(main, KeyEvent.KEYCODE_MENU);
        }
        // The first Back only closes the side menu, and no exit dialog appears.
        pressKey(main, KeyEvent.KEYCODE_BACK);
        assertFalse(fragment.isShowingHeaders());
        assertNull(dialog(main, CustomDialog.DialogType.EXIT));

        // A second Back, with the menu already closed, brings up the EXIT dialog.
        pressKey(main, KeyEvent.KEYCODE_BACK);
        CustomDialog exit = dialog(main, CustomDialog.DialogType.EXIT);
        assertEquals(main.getString(R.string.exit_message),
                ((TextView) exit.getView().findViewById(R.id.message)).getText().toString());
        // Confirming calls System.exit. expectExit stops that through a security manager so the
        // test JVM keeps running, and the activity is left finishing.
        TestSupport.expectExit(() -> TestSupport.clickButton(exit, R.id.btn_ok));
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreInfoOpensAboutUsAndChannels() {
        MainActivity main = TestSupport.startHome();
        MainFragment fragment = fragment(main);

        // More Info card 0 adds AboutUsFragment to the home fragment's child manager, tagged with
        // its simple class name.
        clickCard(fragment.getRowsSupportFragment(), 5, 0);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag(AboutUsFragment.class.getSimpleName()));

        // While the channel's package is not installed, card 1 opens its store page through a
        // market link.
        clickCard(fragment.getRowsSupportFragment(), 5, 1);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=tordarel.stormcastclassics", store.getDataString());

        // Registering a launcher activity for the package makes it look installed, so the same
        // card now launches that activity. The registration is removed afterwards so the next case
        // sees the package missing again.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("tordarel.stormcastclassics");
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "tordarel.stormcastclassics";
        installed.activityInfo.name = "tordarel.stormcastclassics.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, installed);
        clickCard(fragment.getRowsSupportFragment(), 5, 1);
        assertEquals("tordarel.stormcastclassics.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main.getPackageManager()).removeResolveInfosForIntent(launcher, "tordarel.stormcastclassics");

        // On device model AFTMM the store link uses the amzn scheme instead of market.
        ShadowBuild.setModel("AFTMM");
        clickCard(fragment.getRowsSupportFragment(), 5, 1);
        assertEquals("amzn://apps/android?p=tordarel.stormcastclassics", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void dataUpdateShowsTheCategoriesHeld() {
        MainActivity main = TestSupport.startHome();
        // The rows are built from DataHelper's shared list. Removing an entry there and calling
        // dataUpdate rebuilds them, and the Categories and More Info rows stay on either side of
        // the categories that remain.
        ArrayList<Category> categories = DataHelper.getInstance().getCategories();
        categories.remove(2);
        main.dataUpdate();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < fragment(main).getAdapter().size(); i++) {
            headers.add(((ListRow) fragment(main).getAdapter().get(i)).getHeaderItem().getName());
        }
        assertEquals(List.of("Categories", "Westerns", "Frontier", "Series", "More Info"), headers);
    }

    @Test
    public void warnsOfLowMemoryAndOfALostConnection() {
        // Low memory and the lost connection are both set before startHome, so the home screen
        // sees them as it starts.
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        shadowOf((ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        TestSupport.setOnline(false);
        MainActivity main = TestSupport.startHome();

        // The memory warning comes first and must be dismissed. The no-network dialog is still
        // absent right after that and appears only once ten seconds of looper time have passed.
        TestSupport.clickButton(dialog(main, CustomDialog.DialogType.MEMORY_WARNING), R.id.btn_ok);
        assertNull(dialog(main, CustomDialog.DialogType.MEMORY_WARNING));
        assertNull(dialog(main, CustomDialog.DialogType.NO_NETWORK_CONNECTION));
        advance(10000);
        assertNotNull(dialog(main, CustomDialog.DialogType.NO_NETWORK_CONNECTION));
    }
}
