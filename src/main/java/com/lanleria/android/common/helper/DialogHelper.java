/*
 * Builds and shows dialogs, two kinds of which remember across app runs whether they were shown,
 * using a boolean flag stored under a caller-chosen key in the default SharedPreferences.
 * showDialogOnlyOnce sets the flag before showing a plain alert, so the alert appears one time.
 * showDialogWithShowAgainOption shows a custom layout until the user ticks its checkbox. Overloads
 * taking int resource IDs resolve them to strings and delegate to the String versions. Every plain
 * alert comes from createBuilder, which makes it non-cancelable with a single OK button.
 */
package com.lanleria.android.common.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.android.common.R;

public class DialogHelper {

    /**
     * Passed as the which argument to the caller's OnClickListener by the show-again dialog. These
     * are this class's own values, not AlertDialog's button constants.
     */
    public static final int DIALOG_OK_BUTTON = 1;
    public static final int DIALOG_SECOND_BUTTON = 2;
    /**
     * Value of messageFontSizeDp that keeps the text size from the layout.
     */
    public static final int DEFAULT_TEXT_SIZE = -1;

    /**
     * Resolves both resource IDs and delegates to the String version.
     */
    public static boolean showDialogOnlyOnce(final Context context,
                                             final String shownKey,
                                             int title,
                                             int message) {
        return showDialogOnlyOnce(
                context,
                shownKey,
                context.getResources().getString(title),
                context.getResources().getString(message));
    }

    /**
     * Uses no listener, the layout's text size and no second button.
     */
    public static boolean showDialogWithShowAgainOption(final Context context,
                                                        final String shownKey,
                                                        int title,
                                                        int message) {
        return showDialogWithShowAgainOption(context, shownKey, title, message, (OnClickListener) null);
    }

    public static boolean showDialogWithShowAgainOption(final Context context,
                                                        final String shownKey,
                                                        int title,
                                                        int message,
                                                        final OnClickListener clickListener) {
        return showDialogWithShowAgainOption(context, shownKey, title, message, DEFAULT_TEXT_SIZE, clickListener, null);
    }

    /**
     * Resolves title and message; the second-button title is already a String.
     */
    public static boolean showDialogWithShowAgainOption(final Context context,
                                                        final String shownKey,
                                                        int title,
                                                        int message,
                                                        int messageFontSizeDp,
                                                        final OnClickListener clickListener,
                                                        String secondDialogButtonTitle) {
        return showDialogWithShowAgainOption(
                context,
                shownKey,
                context.getResources().getString(title),
                context.getResources().getString(message),
                messageFontSizeDp,
                clickListener,
                secondDialogButtonTitle
        );
    }

    /**
     * Dialog with "show again" option.
     * It is shown until the user checks "don't show again".
     * Returns true if it is shown.
     *
     * @param messageFontSizeDp text message size in dp
     */
    public static boolean showDialogWithShowAgainOption(final Context context,
                                                        final String shownKey,
                                                        String title,
                                                        String message,
                                                        int messageFontSizeDp,
                                                        final OnClickListener clickListener,
                                                        String secondDialogButtonTitle) {
        // Once the flag under shownKey is true, nothing is shown and false is returned.
        boolean retval = false;
        if (!isShown(context, shownKey)) {

            final Dialog dialog = new Dialog(context, R.style.baseDialogTheme);
            dialog.setContentView(R.layout.dialog_layout);
            dialog.setTitle(title);
            final TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText(message);
            // Any other value, including 0, is applied as a size in dp.
            if (messageFontSizeDp != DEFAULT_TEXT_SIZE) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageFontSizeDp);
            }

            final Button okButton = (Button) dialog.findViewById(R.id.dialogOkButton);
            // The listener, which may be null, runs first and then the dialog is dismissed.
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(dialog, DIALOG_OK_BUTTON);
                    }
                    dialog.dismiss();
                }
            });

            // The second button is made visible only when a title is given. Otherwise the OK
            // button gets FILL_PARENT parameters so it fills its parent in both directions.
            if (secondDialogButtonTitle != null) {
                Button secondDialogButton = (Button) dialog.findViewById(R.id.dialogSecondButton);
                secondDialogButton.setVisibility(View.VISIBLE);
                secondDialogButton.setText(secondDialogButtonTitle);
                secondDialogButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick(dialog, DIALOG_SECOND_BUTTON);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT
                );
                okButton.setLayoutParams(params);
            }

            CheckBox dontShowAgain = (CheckBox) dialog.findViewById(R.id.dontShowAgain);
            // Each toggle writes the flag at once. Ticking and then unticking before closing
            // stores false, so the dialog appears again next time. Closing without touching the
            // box leaves the flag as it was.
            dontShowAgain.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    setShown(context, shownKey, isChecked);
                }
            });

            dialog.show();
            retval = true;
        }
        return retval;
    }

    /**
     * Dialog without "show again" option.
     * It is shown only once.
     * Returns true if it is shown.
     */
    public static boolean showDialogOnlyOnce(final Context context,
                                             final String shownKey,
                                             String title,
                                             String message) {
        // The flag is written before the dialog is shown, so the dialog counts as shown whatever
        // the user does with it.
        boolean retval = true;
        if (!isShown(context, shownKey)) {
            setShown(context, shownKey, true);
            showDialog(context, title, message, null);
        } else {
            retval = false;
        }
        return retval;
    }

    public static void showDialog(Context context,
                                  String title,
                                  String message) {
        showDialog(context, title, message, null);
    }

    /**
     * Builds through createBuilder and shows at once; clickListener may be null.
     */
    public static void showDialog(Context context,
                                  String title,
                                  String message,
                                  final OnClickListener clickListener) {
        AlertDialog.Builder builder = createBuilder(context, title, message, clickListener);
        builder.show();
    }

    public static void showDialog(Context context,
                                  int title,
                                  int message) {
        showDialog(
                context,
                context.getResources().getString(title),
                context.getResources().getString(message),
                null
        );
    }

    public static void showDialog(Context context, int title, int message, final OnClickListener clickListener) {
        showDialog(
                context,
                context.getResources().getString(title),
                context.getResources().getString(message),
                clickListener
        );
    }

    public static AlertDialog.Builder createBuilder(Context context,
                                                    int title,
                                                    int message) {
        return createBuilder(context,
                context.getResources().getString(title),
                context.getResources().getString(message)
        );
    }

    public static AlertDialog.Builder createBuilder(Context context,
                                                    String title,
                                                    String message) {
        return createBuilder(context, title, message, null);
    }

    public static AlertDialog.Builder createBuilder(Context context,
                                                    int title,
                                                    int message,
                                                    final OnClickListener clickListener) {
        return createBuilder(context,
                context.getResources().getString(title),
                context.getResources().getString(message),
                clickListener
        );
    }

    /**
     * The dialog cannot be dismissed with the back key or by touching outside it.
     * R.string.dialogOk labels its only button, and a null listener leaves that button just
     * closing the dialog.
     */
    public static AlertDialog.Builder createBuilder(Context context,
                                                    String title,
                                                    String message,
                                                    final OnClickListener clickListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.dialogOk, clickListener);
    }

    /**
     * A key never written reads as false, so every dialog starts out unseen.
     */
    public static boolean isShown(Context context, final String shownKey) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(shownKey, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns. isShown is
     * unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setShown(Context context,
                                final String shownKey,
                                Boolean isShown) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final Editor edit = sharedPreferences.edit();
        edit.putBoolean(shownKey, isShown);
        edit.commit();
    }
}
