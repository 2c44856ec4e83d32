/*
 * Shows an alert with an OK button that calls the given listener, or just closes when no listener
 * is given.
 */
package london.secondscreen.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class ErrorDialog {

    public static void showErrorMessage(Context context, String title, String message) {
        showErrorMessage(context, title, message, null);
    }

    public static void showErrorMessage(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        // A null context shows nothing, with no error.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title or message is left out of the dialog.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        builder.show();
    }

}
