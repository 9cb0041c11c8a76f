/*
 * Shows the splash layout, starts category loading when a network is available, and opens
 * MainActivity once LoadCategoriesTask hands back a non-null list. A failed load gets one
 * automatic retry after Constants.CHECK_NETWORK_DELAY; after that, or when offline from the start,
 * a dialog offers to exit the app or try again. The isRetried flag and the handler are shared
 * between these paths, and onDestroy clears pending handler work.
 */
package tordarel.westernmania.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.amazon.android.Kiwi;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Helpers.LoadCategoriesTask;
import tordarel.westernmania.Helpers.PreferenceHelper;
import tordarel.westernmania.R;
import tordarel.westernmania.ui.BaseActivity;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.ui.home.MainActivity;
import tordarel.westernmania.utils.Constants;
import tordarel.westernmania.utils.Utils;

/**
 * Shows the splash screen while the categories are loaded, then opens the main activity.
 */

public class SplashActivity
	extends BaseActivity {

	/**
	 * Created during activity construction, so its posts run on the main thread, where views may
	 * be touched.
	 */
	private Handler mHandler = new Handler();
	private View loadingIndicator;

	/**
	 * Set once the automatic retry is used and never reset, so any later failure, including one
	 * after a dialog retry, goes straight to the dialog.
	 */
	private boolean isRetried = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Kiwi.onCreate(this, false);

		super.onCreate(savedInstanceState);
		// A launch that lands on top of an existing task closes itself instead of starting a
		// second loading run.
		if (!isTaskRoot()) {
			finish();
		}
		else {
			setContentView(R.layout.activity_splash);

			loadingIndicator = findViewById(R.id.loading_indicator);
			if (Utils.isConnected(this))
				loadCategories();
			else {
				loadingIndicator.setVisibility(View.GONE);

				Utils.showAlertDialog(getSupportFragmentManager(),
						CustomDialog.Background.DARK,
						CustomDialog.DialogType.NO_NETWORK_CONNECTION,
						() -> {
							// The exit choice finishes every activity in the task, then ends the
							// process.
							finishAffinity();
							System.exit(0);
						}, this::loadCategories);
			}

			// Analytics is set up whether or not loading has started.
			initGA();
		}
	}

	@Override
	public void onSubscriptionStatusChange() {

	}

	@Override
	public void onReVerify() {

	}

	void loadCategories() {
		loadingIndicator.setVisibility(View.VISIBLE);

		LoadCategoriesTask task = new LoadCategoriesTask(categories -> {
			// The loading time is stored on failure as well as on success.
			PreferenceHelper.getInstance(SplashActivity.this)
					.setDataLoadingTime(System.currentTimeMillis());
			if (categories == null) {
				showNetworkConnectionDialog();
			}
			else {
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		task.execute();
	}

	private void showNetworkConnectionDialog() {
		// retry once automatically after a delay, otherwise ask the user
		mHandler.postDelayed(() -> {
			if (Utils.isConnected(SplashActivity.this) && !isRetried) {
				isRetried = true;
				loadCategories();
			}
			else {
				loadingIndicator.setVisibility(View.GONE);
				Utils.showAlertDialog(getSupportFragmentManager(),
						CustomDialog.Background.DARK,
						CustomDialog.DialogType.NO_NETWORK_CONNECTION,
						() -> {
							finishAffinity();
							System.exit(0);
						}, () -> loadCategories());
			}
		}, Constants.CHECK_NETWORK_DELAY);
	}

	@Override
	protected void onDestroy() {
		// A delayed retry or dialog still pending does not run on the closed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initGA() {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		// Hits are sent in batches every 50 seconds.
		ga.setLocalDispatchPeriod(50);

		Tracker internalTracker = ga.newTracker(Constants.INTERNAL_GA_ID);
		AnalyticsHelper.init(internalTracker);
	}
}
