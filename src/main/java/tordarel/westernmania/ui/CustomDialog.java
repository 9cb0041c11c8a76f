/*
 * Shows a frameless dialog with a title, a message, an optional sub-message and one or two
 * buttons, filled either from an AlertDialogBuilder or from a preset DialogType. When a builder is
 * set it wins: onCreate copies its background, listeners and caps flag over any values given
 * through the setters, and onViewCreated uses its texts and skips the preset. A button press first
 * plays a short shrink animation and acts only when that ends. OK goes to listener, while Cancel
 * cancels the dialog, which reaches cancelListener through onCancel. show adds the fragment with a
 * commit that tolerates state loss.
 */
package tordarel.westernmania.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import tordarel.westernmania.R;

public class CustomDialog extends DialogFragment implements View.OnClickListener {


    private Background background;
    private OnButtonClickListener listener;
    /**
     * Chooses a preset layout only when no builder is set; null leaves the inflated layout as it
     * is, apart from the background and click handling.
     */
    private DialogType type;
    private AlertDialogBuilder mBuilder;
    private OnButtonClickListener cancelListener;
    /**
     * Stays true unless a builder supplies its own flag, which defaults to false.
     */
    private boolean mIsAllCap = true;

    public void setBuilder(AlertDialogBuilder builder) {
        this.mBuilder = builder;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Fires when the user cancels, by the Cancel button or Back; not when the screen goes away.
        if (null != cancelListener) cancelListener.onClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, -1);
        // Restored after a configuration change, it has lost its builder, type and listeners, so
        // it goes; its screen, made anew, shows the dialog again where still needed.
        if (null != savedInstanceState) dismiss();

        // This runs before onViewCreated, so the view setup sees the builder's background rather
        // than one from setBackground.
        if (null != mBuilder) {
            background = mBuilder.getBackground();
            listener = mBuilder.getListener();
            cancelListener = mBuilder.getCancelListener();
            mIsAllCap = mBuilder.isAllCap();
        }
    }

    public CustomDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window lets the colour set on the root view in onViewCreated be the only
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.layout_exit, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView submessage = view.findViewById(R.id.sub_message);

        Button btnOK = view.findViewById(R.id.btn_ok);
        btnOK.setAllCaps(mIsAllCap);

        btnOK.setOnClickListener(this);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setAllCaps(mIsAllCap);

        btnCancel.setOnClickListener(this);
        // Any value other than DARK, including null, gets the none colour.
        if (background == Background.DARK) {
            view.setBackgroundColor(getResources().getColor(R.color.dialog_dark_color));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.dialog_none_color));
        }
        if (null != mBuilder ) {
            title.setText(mBuilder.getTitle());
            // Hidden when the sub-message is null or empty.
            submessage.setVisibility(TextUtils.isEmpty(mBuilder.getSubMessage()) ? View.GONE : View.VISIBLE);
            message.setText(mBuilder.getMessage());
            submessage.setText(mBuilder.getSubMessage());

            String[] buttonTitles = mBuilder.getButtons();
            // With one title, Cancel is hidden and OK is centred. Otherwise OK moves to the start
            // and both titles are read: for example {"Yes", "No"} labels OK with Yes and Cancel
            // with No.
            if (buttonTitles.length == 1) {
                btnCancel.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnOK.getLayoutParams();
                params.gravity = Gravity.CENTER;
                btnOK.setLayoutParams(params);
                btnOK.setText(buttonTitles[0]);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(buttonTitles[1]);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnOK.getLayoutParams();
                params.gravity = Gravity.START;
                btnOK.setLayoutParams(params);
                btnOK.setText(buttonTitles[0]);
            }
        } else if (type == DialogType.EXIT) {
            message.setText(getResources().getString(R.string.exit_message));
            btnCancel.setVisibility(View.VISIBLE);
            submessage.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnOK.getLayoutParams();
            params.gravity = Gravity.START;
            btnOK.setLayoutParams(params);
        } else if (type == DialogType.NO_NETWORK_CONNECTION) {
            // Cannot be closed with back or an outside touch, so the user must choose a button.
            // Cancel is relabeled retry but still only cancels, which calls cancelListener.
            setCancelable(false);
            submessage.setVisibility(View.GONE);
            message.setText(getResources().getString(R.string.no_network_connection_message));
            btnCancel.setText(R.string.string_retry);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnOK.getLayoutParams();
            params.gravity = Gravity.START;
            btnOK.setLayoutParams(params);
        } else if (type == DialogType.MEMORY_WARNING) {
            // The memory warning cannot be dismissed by Back or an outside touch, and it has only
            // a centred OK, so the user can answer only through listener.
            setCancelable(false);
            submessage.setVisibility(View.VISIBLE);
            message.setText(getResources().getString(R.string.memory_warning_message));
            submessage.setText(getResources().getString(R.string.memory_warning_sub_message));
            btnCancel.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnOK.getLayoutParams();
            params.gravity = Gravity.CENTER;
            btnOK.setLayoutParams(params);
        }
        // Key focus starts on OK, so a D-pad or keyboard confirm presses OK first.
        btnOK.requestFocus();
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(OnButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setUpDialog(DialogType type) {
        this.type = type;
    }

    @Override
    public void onClick(final View view) {
        // Shrinks the pressed button to 85% around its centre over 300 ms. Because fillAfter is
        // false, the button springs back to full size when the animation ends.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(false);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Acts only once the animation ends. OK does not dismiss the dialog, and listener
                // must not be null here. Cancel cancels it, and onCancel calls cancelListener.
                if (view.getId() == R.id.btn_ok) {
                    listener.onClick();
                } else {
                    getDialog().cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Uses commitAllowingStateLoss in place of the usual show, so showing after the host's
        // state is saved does not throw. Any IllegalStateException that still occurs is printed,
        // and the dialog is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * One no-argument callback type serves both OK and cancel.
     */
    public interface OnButtonClickListener {
        void onClick();
    }

    public enum DialogType {
        EXIT, MEMORY_WARNING, NO_NETWORK_CONNECTION
    }

    public enum Background {
        DARK, NONE
    }
}
