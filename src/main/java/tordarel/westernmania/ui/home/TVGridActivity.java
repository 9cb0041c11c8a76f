/*
 * Hosts the episode grid fragment below a page header. On create it sends the fragment's focus
 * changes to the header's video info, and it consumes the left key while the first episode is
 * focused. Back finishes the activity, and the subscription and re-verify callbacks do nothing.
 */
package tordarel.westernmania.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;

import com.amazon.android.Kiwi;

import tordarel.westernmania.R;
import tordarel.westernmania.ui.BaseActivity;
import tordarel.westernmania.widgets.HomePageHeader;

public class TVGridActivity extends BaseActivity {
    public static final String TVSHOW_ITEM = "tv_item";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tvgrid);

        HomePageHeader homePageHeader = findViewById(R.id.header);
        TVGridFragment fragment = ((TVGridFragment) getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment));

        fragment.setItemFocusChangeListener(item -> {
            homePageHeader.updateVideoInfo(item);
        });
    }

    @Override
    public void onSubscriptionStatusChange() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onReVerify() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TVGridFragment fragment = ((TVGridFragment) getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment));
        if((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // Returns true, marking the key as handled, only when column 0 is focused. Otherwise
            // it returns false without calling super.
            return fragment.isIgnoreLeftKey();
        }

        return super.onKeyDown(keyCode, event);
    }
}
