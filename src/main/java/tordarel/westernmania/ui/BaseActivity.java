package tordarel.westernmania.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * BaseActivity for all activity in the app
 */

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Every activity must implement both hooks, even if left empty.
     */
    public abstract void onSubscriptionStatusChange();

    public abstract void onReVerify();
}
