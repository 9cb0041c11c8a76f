package androidx.leanback.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tordarel.westernmania.R;
import tordarel.westernmania.utils.Utils;

/**
 * Leanback's search fragment in a view of the app's own: the layout of getLayoutID() holds the
 * search bar and results in its search_container, and focusOnSearch() says where focus goes when
 * leanback would focus the search bar. A recognizer result asked for through the speech callback
 * becomes the query.
 */
public abstract class WMSearchFragment extends SearchSupportFragment {

    public abstract int getLayoutID();

    public abstract void focusOnSearch();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View searchView = super.onCreateView(inflater, container, savedInstanceState);
        // Fire TV starts no recognizer, so an automatic start would leave the search bar ignoring
        // typed text.
        mAutoStartRecognition &= !Utils.isFireTVDevices(getActivity());
        View root = inflater.inflate(getLayoutID(), container, false);
        ((ViewGroup) root.findViewById(R.id.search_container)).addView(searchView);
        return root;
    }

    @Override
    void updateFocus() {
        super.updateFocus();
        if (mSearchBar.hasFocus()) {
            // posted after the search bar's own request that takes focus back to its text field
            mHandler.post(this::focusOnSearch);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            setSearchQuery(data, true);
        }
    }
}
