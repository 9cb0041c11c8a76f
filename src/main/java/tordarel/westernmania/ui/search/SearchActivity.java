/*
 * Search screen whose content, including the search fragment, comes from the inflated layout.
 */
package tordarel.westernmania.ui.search;

import android.os.Bundle;

import com.amazon.android.Kiwi;

import tordarel.westernmania.R;
import tordarel.westernmania.ui.BaseActivity;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    /**
     * The subscription callbacks are no-ops here.
     */
    @Override
    public void onSubscriptionStatusChange() {
    }

    @Override
    public void onReVerify() {
    }
}
