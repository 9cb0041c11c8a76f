/*
 * The start (README): launches the app as a user does, SplashActivity with the launcher intent,
 * under Robolectric, with the stub server (stubs/server) up; waits until MainActivity shows and
 * prints what the home screen shows: each row's header and its cards' titles.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package tordarel.westernmania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tordarel.westernmania.Models.Item;
import tordarel.westernmania.ui.home.MainActivity;
import tordarel.westernmania.ui.home.MainFragment;
import tordarel.westernmania.ui.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClassName("tordarel.westernmania", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("SplashActivity shown, loading the catalog ...");
        Intent home = null;
        for (int i = 0; i < 3000 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(10);
        }
        if (home == null) {
            throw new AssertionError("MainActivity did not open: is the stub server up?");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        System.out.println("MainActivity shows:");
        ObjectAdapter rows = fragment.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            StringBuilder cards = new StringBuilder();
            for (int j = 0; j < row.getAdapter().size(); j++) {
                cards.append(j == 0 ? "" : " | ").append(((Item) row.getAdapter().get(j)).getTitle());
            }
            System.out.println("  " + row.getHeaderItem().getName() + ": " + cards);
        }
    }
}
