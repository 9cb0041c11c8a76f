package tordarel.westernmania;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRowPresenter;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tordarel.westernmania.Helpers.DataHelper;
import tordarel.westernmania.stub.StubServer;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.ui.home.MainActivity;

/** Waits, clicks and lookups that the tests share. */
public final class TestSupport {

    public static final String CATALOG_URL = "http://serv.moviecatalog.example/apis/api_classic.php";

    private TestSupport() {
    }

    /** Runs the main looper, without moving its clock, until condition holds (network answers). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 10 s");
    }

    /** Moves the main looper's clock on by millis, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the requests under way end, so that their answers reach this test's screens. */
    public static void settle() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0; quiet < 5; ) {
            int now = requests().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            advance(100);
            Thread.sleep(100);
        }
    }

    /** The next screen of the app that activity starts (implicit intents, such as speech, pass). */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Home, as SplashActivity leaves it: the catalog loaded into DataHelper. */
    public static MainActivity startHome() {
        assertTrue(DataHelper.getInstance().loadCategories(CATALOG_URL) != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /** Selects card col of row row of a rows fragment and clicks it, as the D-pad center does. */
    public static void clickCard(RowsSupportFragment rows, int row, int col) {
        View card = selectCard(rows, row, col);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View selectCard(RowsSupportFragment rows, int row, int col) {
        rows.setSelectedPosition(row, false, new ListRowPresenter.SelectItemViewHolderTask(col));
        shadowOf(Looper.getMainLooper()).idle();
        ListRowPresenter.ViewHolder rowHolder = (ListRowPresenter.ViewHolder) rows.getRowViewHolder(row);
        return ((ItemBridgeAdapter.ViewHolder) rowHolder.getGridView().findViewHolderForAdapterPosition(col))
                .getViewHolder().view;
    }

    /** The dialog of a type that Utils.showAlertDialog shows, or null. */
    public static CustomDialog dialog(FragmentActivity activity, CustomDialog.DialogType type) {
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomDialog) findFragment(activity.getSupportFragmentManager().getFragments(), type.name());
    }

    private static Fragment findFragment(List<Fragment> fragments, String tag) {
        for (Fragment fragment : fragments) {
            if (tag.equals(fragment.getTag())) {
                return fragment;
            }
            Fragment child = fragment.isAdded() ? findFragment(fragment.getChildFragmentManager().getFragments(), tag) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Clicks a dialog button; the dialog acts once its press animation ends. */
    public static void clickButton(CustomDialog dialog, int buttonId) {
        dialog.getView().findViewById(buttonId).performClick();
        advance(400);
    }

    /** Runs action, which is to end the process; System.exit is stopped and reported instead. */
    public static void expectExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
            fail("System.exit was not called");
        } catch (RuntimeException e) {
            if (!(e instanceof ExitCalled) && !(e.getCause() instanceof ExitCalled)) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
    }

    public static List<String> requests() {
        try {
            return StubServer.requests();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static final class ExitCalled extends SecurityException {
    }
}
