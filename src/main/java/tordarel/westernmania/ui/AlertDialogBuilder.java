/*
 * Gathers the text, button titles, background, all-caps flag and listeners for a CustomDialog, and
 * build() hands the whole builder to a new dialog. The dialog keeps that reference: it copies
 * background, listeners and the caps flag in its onCreate, and reads the texts and button titles
 * in onViewCreated. Changes made after build() but before the dialog is shown therefore still take
 * effect. Setters return this for chaining, except setAllCap.
 */
package tordarel.westernmania.ui;

import android.content.Context;
import androidx.annotation.StringRes;

public class AlertDialogBuilder {

    /**
     * Used only by the string-resource overloads, which resolve the text at once.
     */
    private final Context context;
    private String title;
    private String message;
    private String subMessage;
    /**
     * The dialog reads this array's length: one title shows only OK, centred, while any other
     * length uses index 0 for OK and index 1 for Cancel, so two entries are then needed.
     */
    private String[] buttons;
    private CustomDialog.OnButtonClickListener listener;
    private CustomDialog.OnButtonClickListener cancelListener;
    private CustomDialog.Background background;
    /**
     * Defaults to false, so dialogs built here show button text as written unless setAllCap(true)
     * is called; a CustomDialog made without a builder defaults to all caps.
     */
    private boolean isAllCap = false;

    public AlertDialogBuilder(Context mAct) {
        this.context = mAct;
    }

    public AlertDialogBuilder setTitle(@StringRes int stringID) {
        this.title = context.getString(stringID);
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setMessage(@StringRes int stringID) {
        this.message = context.getString(stringID);
        return this;
    }

    public AlertDialogBuilder setButtons(String[] buttons) {
        this.buttons = buttons;
        return this;
    }

    public AlertDialogBuilder setListener(CustomDialog.OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs when the user cancels the dialog, by the Cancel button or Back.
     */
    public AlertDialogBuilder setCancelListener(CustomDialog.OnButtonClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public AlertDialogBuilder setBackground(CustomDialog.Background background) {
        this.background = background;
        return this;
    }

    public AlertDialogBuilder setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return this;
    }

    public AlertDialogBuilder setSubMessage(@StringRes int stringID) {
        this.subMessage = context.getString(stringID);
        return this;
    }

    public String getTitle() {
        return title;
    }


    public String getMessage() {
        return message;
    }


    public String[] getButtons() {
        return buttons;
    }


    public CustomDialog.Background getBackground() {
        return background;
    }

    public CustomDialog build() {
        CustomDialog alertDialog = new CustomDialog();
        alertDialog.setBuilder(this);
        return alertDialog;
    }

    public CustomDialog.OnButtonClickListener getListener() {
        return listener;
    }

    public String getSubMessage() {
        return subMessage;
    }

    public CustomDialog.OnButtonClickListener getCancelListener() {
        return cancelListener;
    }

    public boolean isAllCap() {
        return isAllCap;
    }

    public void setAllCap(boolean allCap) {
        isAllCap = allCap;
    }
}
