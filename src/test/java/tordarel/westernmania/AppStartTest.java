/*
 * Robolectric tests of app start through SplashActivity. They cover the rows MainActivity shows,
 * the no-network dialog's cancel and OK buttons, and the single retry after a failed catalog load.
 * They rely on TestSupport for the network state, the record of sent requests, log checks and
 * advance() for moving time forward, and on StubServer for canned catalog answers. Catalog loads
 * are counted by the start of each recorded request.
 */
package tordarel.westernmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordarel.westernmania.TestSupport.advance;
import static tordarel.westernmania.TestSupport.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tordarel.westernmania.stub.StubServer;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.ui.home.MainActivity;
import tordarel.westernmania.ui.home.MainFragment;
import tordarel.westernmania.ui.splash.SplashActivity;
import tordarel.westernmania.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String CATALOG_PATH = "/apis/api_classic.php";
    private static final String CATALOG_REQUEST = "serv.moviecatalog.example" + CATALOG_PATH;

    /**
     * Starts the splash the way the launcher would, with an ACTION_MAIN and CATEGORY_LAUNCHER
     * intent, and takes it through setup() so it is created and resumed before the test looks at
     * it.
     */
    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Counts only the recorded requests whose text begins with CATALOG_REQUEST. Anything after the
     * path, such as a query string, is ignored, and requests to other addresses are not counted.
     */
    private static long catalogRequests() {
        return TestSupport.requests().stream().filter(r -> r.startsWith(CATALOG_REQUEST)).count();
    }

    @Test
    public void splashOpensHomeWithTheCatalogRows() throws Exception {
        SplashActivity splash = launch();
        // MainActivity is built from the intent that the splash started. By then the splash has
        // already called finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(splash)).setup().get();
        assertTrue(splash.isFinishing());

        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        ObjectAdapter rows = fragment.getAdapter();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            headers.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        }
        // Six rows in exactly this order. The first row's adapter then holds 5 entries.
        assertEquals(List.of("Categories", "Westerns", "Classics", "Frontier", "Series", "More Info"), headers);
        assertEquals(5, ((ListRow) rows.get(0)).getAdapter().size());

        // analytics: the views reach the tracker that the splash screen made
        assertTrue(TestSupport.logged("GAv4", "cd=home_screen"));
        assertTrue(TestSupport.logged("GAv4", "tid=" + Constants.INTERNAL_GA_ID));
    }

    @Test
    public void offlineStartAsksToQuitOrRetry() throws Exception {
        // Going offline first means no catalog request may be sent before the dialog appears.
        TestSupport.setOnline(false);
        SplashActivity splash = launch();
        CustomDialog noNetwork = dialog(splash, CustomDialog.DialogType.NO_NETWORK_CONNECTION);
        assertNotNull(noNetwork);
        assertEquals(0, catalogRequests());

        TestSupport.setOnline(true);
        // The device goes back online before cancel is pressed. Cancel then leads to MainActivity
        // and to one catalog load.
        TestSupport.clickButton(noNetwork, R.id.btn_cancel);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        // A real 500 ms wait and a 100 ms clock advance both pass before the count is checked,
        // giving the load started by the button time to send its request.
        Thread.sleep(500);
        advance(100);
        assertEquals(1, catalogRequests());
        // Nothing else was started from the splash, so the load did not open MainActivity a second
        // time.
        assertNull(shadowOf(splash).getNextStartedActivity());

        TestSupport.setOnline(false);
        SplashActivity again = launch();
        // On a second offline start, OK on the same dialog type is expected to exit the app.
        TestSupport.expectExit(() -> TestSupport.clickButton(
                dialog(again, CustomDialog.DialogType.NO_NETWORK_CONNECTION), R.id.btn_ok));
        assertTrue(again.isFinishing());
    }

    @Test
    public void failedLoadRetriesOnceThenShowsTheDialog() throws Exception {
        // A 200 answer whose body has status false, so the catalog load fails even though the
        // request succeeded.
        StubServer.answer(CATALOG_PATH, 200, "{\"status\": false}");
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("tordarel.westernmania", Context.MODE_PRIVATE);
        SplashActivity splash = launch();
        // The loading-time key appearing marks that the first attempt has run.
        TestSupport.waitFor(() -> preferences.contains(Constants.PREFERENCE_KEY_DATA_LOADING_TIME));
        // 9000 ms later there is still one request and no dialog, so the retry is not yet due.
        advance(9000);
        assertEquals(1, catalogRequests());
        assertNull(dialog(splash, CustomDialog.DialogType.NO_NETWORK_CONNECTION));

        // Advances time in 10000 ms steps until the dialog shows. By then exactly one retry has
        // gone out, two requests in all, and no screen was started.
        TestSupport.waitFor(() -> {
            advance(10000);
            return dialog(splash, CustomDialog.DialogType.NO_NETWORK_CONNECTION) != null;
        });
        assertEquals(2, catalogRequests());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
