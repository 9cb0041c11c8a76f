/*
 * Tests CustomDialog in a bare FragmentActivity: built by AlertDialogBuilder, set up from a
 * DialogType preset, and shown by Utils.showAlertDialog. A dialog is shown through the activity's
 * fragment manager and the main looper is idled so its views exist. Clicks then advance the clock
 * 400 ms, because button actions run after the press animation. A view that is not VISIBLE reads
 * as null, which is how missing text and buttons are checked.
 */
package tordarel.westernmania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tordarel.westernmania.R;
import tordarel.westernmania.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * Each test instance gets its own started activity, so dialogs from one test cannot reach
     * another.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * show commits the fragment asynchronously, so the looper must be idled before getView returns
     * a view.
     */
    private View show(CustomDialog dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // 400 ms covers the press animation, after which the dialog runs its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void builderDialogShowsItsTextAndButtons() {
        int[] clicks = new int[2];
        CustomDialog dialog = new AlertDialogBuilder(activity)
                .setTitle("Sign out")
                .setMessage("Sign out of your account?")
                .setSubMessage("Your list stays on this device.")
                .setButtons(new String[]{"Yes", "No"})
                .setListener(() -> clicks[0]++)
                .setCancelListener(() -> clicks[1]++)
                .build();
        View root = show(dialog);
        assertEquals("Sign out", text(root, R.id.title));
        assertEquals("Sign out of your account?", text(root, R.id.message));
        assertEquals("Your list stays on this device.", text(root, R.id.sub_message));
        assertEquals("Yes", text(root, R.id.btn_ok));
        assertEquals("No", text(root, R.id.btn_cancel));

        // OK runs the listener but leaves the dialog added. Cancel runs the cancel listener and
        // removes the dialog.
        click(root, R.id.btn_ok);
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isAdded());
        click(root, R.id.btn_cancel);
        assertEquals(1, clicks[1]);
        assertFalse(dialog.isAdded());

        // With a single label the cancel button and the sub-message are hidden, and the one button
        // is centred in its FrameLayout.
        View single = show(new AlertDialogBuilder(activity).setMessage("Done").setButtons(new String[]{"OK"}).build());
        assertEquals(null, text(single, R.id.btn_cancel));
        assertEquals(null, text(single, R.id.sub_message));
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) single.findViewById(R.id.btn_ok).getLayoutParams()).gravity);
    }

    @Test
    public void presetsShowTheirMessages() {
        // showAlertDialog tags the dialog with its DialogType name, and the lookup below depends
        // on that tag.
        Utils.showAlertDialog(activity.getSupportFragmentManager(), CustomDialog.Background.NONE,
                CustomDialog.DialogType.MEMORY_WARNING, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        CustomDialog memory = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("MEMORY_WARNING");
        assertEquals(activity.getString(R.string.memory_warning_message), text(memory.getView(), R.id.message));
        assertEquals(activity.getString(R.string.memory_warning_sub_message), text(memory.getView(), R.id.sub_message));
        assertEquals(null, text(memory.getView(), R.id.btn_cancel));
        // The memory warning has a single button and is not cancelable.
        assertFalse(memory.isCancelable());

        // The no-network preset labels the cancel button as retry and shows no sub-message.
        View network = show(presetDialog(CustomDialog.DialogType.NO_NETWORK_CONNECTION));
        assertEquals(activity.getString(R.string.no_network_connection_message), text(network, R.id.message));
        assertEquals(activity.getString(R.string.string_retry), text(network, R.id.btn_cancel));
        assertEquals(null, text(network, R.id.sub_message));
    }

    @Test
    public void aDialogMadeAnewByAConfigurationChangeGoesWithoutCancelling() {
        // A controller is kept because recreate is called on it.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        int[] retries = new int[1];
        // This overload takes a second callback, counted here as a retry.
        Utils.showAlertDialog(controller.get().getSupportFragmentManager(), CustomDialog.Background.NONE,
                CustomDialog.DialogType.NO_NETWORK_CONNECTION, () -> { }, () -> retries[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity. The dialog must not run its retry callback
        // during that, and it must not reappear in the new fragment manager.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, retries[0]);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("NO_NETWORK_CONNECTION"));
    }

    private static CustomDialog presetDialog(CustomDialog.DialogType type) {
        CustomDialog dialog = new CustomDialog();
        dialog.setUpDialog(type);
        return dialog;
    }
}
