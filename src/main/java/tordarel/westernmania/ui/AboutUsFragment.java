/*
 * Shows the about screen as a frameless dialog inflated from about_us_fragment. It reports an
 * "about_screen" screen view to AnalyticsHelper on every resume, so each return to the dialog
 * counts again.
 */
package tordarel.westernmania.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.R;

public class AboutUsFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.about_us_fragment, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the style in onCreate, before the dialog is built, drops the default frame so
        // the layout draws the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreenView("about_screen");
    }
}
