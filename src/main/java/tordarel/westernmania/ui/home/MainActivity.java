/*
 * Runs the home screen: it hosts MainFragment in main_browse_fragment and pushes each focused item
 * into the HomePageHeader. Menu and Q toggle the fragment's side menu. Back closes that menu, or
 * opens the exit dialog with this activity as its listener when the menu is already closed. Each
 * resume checks connectivity, with a delayed recheck before the no-network dialog appears, and
 * registers crash reporting.
 */
package tordarel.westernmania.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.android.Kiwi;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import tordarel.westernmania.R;
import tordarel.westernmania.ui.BaseActivity;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.ui.search.SearchActivity;
import tordarel.westernmania.utils.Constants;
import tordarel.westernmania.utils.Utils;
import tordarel.westernmania.widgets.HomePageHeader;

public class MainActivity extends BaseActivity implements CustomDialog.OnButtonClickListener, View.OnClickListener {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final HomePageHeader header = findViewById(R.id.header);
        final MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // The header follows focus: each item the fragment reports as focused is passed to
        // updateVideoInfo.
        mainFragment.setItemFocusChangeListener(item -> header.updateVideoInfo(item));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Menu and Q keys toggle the side menu
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_Q) {
            if (!mainFragment.isShowingHeaders()) {
                mainFragment.showSideMenu();
            } else {
                mainFragment.hideSideMenu();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mainFragment.isShowingHeaders()) {
                mainFragment.hideSideMenu();
            } else {
                showExitDialog();
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    private void showExitDialog() {
        Utils.showAlertDialog(this.getSupportFragmentManager(), CustomDialog.Background.NONE, CustomDialog.DialogType.EXIT, this);
    }

    void showNoNetworkConnection() {
        Handler mHandler = new Handler();
        // The check runs again after CHECK_NETWORK_DELAY, and the dialog shows only if the device
        // is still offline, so a short drop raises nothing. The Handler posts to the looper of the
        // thread that calls this method.
        mHandler.postDelayed(() -> {
            if (!Utils.isConnected(MainActivity.this)) {
                Utils.showAlertDialog(MainActivity.this.getSupportFragmentManager(), CustomDialog.Background.NONE, CustomDialog.DialogType.NO_NETWORK_CONNECTION, MainActivity.this);
            }
        }, Constants.CHECK_NETWORK_DELAY);
    }

    /**
     * Left empty, so calls to finish() on this activity do nothing; leaving goes through onClick()
     * instead.
     */
    @Override
    public void finish() { }

    // Exit dialog confirmation listener
    @Override
    public void onClick() {
        finishAffinity();

        // After finishing the activities in the task affinity, this ends the process itself.
        System.exit(0);
    }

    private void checkConnection() {
        boolean isConnected = Utils.isConnected(this);
        // Each resume while offline schedules another delayed check.
        if (!isConnected) {
            showNoNetworkConnection();
        }
    }

    @Override
    protected void onResume() {
        Kiwi.onResume(this);

        super.onResume();
        checkConnection();
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this, new CrashManagerListener() {

            @Override
            public boolean shouldAutoUploadCrashes() {
                // Saved crash reports are sent without asking the user.
                return true;
            }
        });
    }

    @Override
    public void onClick(final View view) {
        // Any view with this listener opens search; which view was clicked is ignored.
        openSearchScreen();
    }

    public void openSearchScreen() {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSubscriptionStatusChange() {

    }

    @Override
    public void onReVerify() {

    }

    /**
     * Looks the fragment up again on each call and has it refresh its view.
     */
    public void dataUpdate() {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().
                findFragmentById(R.id.main_browse_fragment);
            mainFragment.updateView();
    }
}
