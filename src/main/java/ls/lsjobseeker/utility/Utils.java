package ls.lsjobseeker.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import ls.lsjobseeker.R;

/**
 * Checks and message dialogs shared by the screens.
 */
public class Utils {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A message with an OK button that only closes it.
     */
    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void dialog(Context context, String message) {
        showDialog(context, message);
    }

    /**
     * A message whose OK runs listener. It cannot be cancelled, so the action always runs.
     */
    public static void showDialogAction(Context context, String message, final View.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }

    public static void CustomDialogAction(Context context, String message, View.OnClickListener listener) {
        showDialogAction(context, message, listener);
    }

    /**
     * Shows the message for a VolleyError's text: a timeout, no connection, or anything else.
     */
    public static void getErrors(Context context, String error) {
        int message = R.string.unkonwn_error;
        if (error.contains("TimeoutError")) {
            message = R.string.request_timeout;
        } else if (error.contains("NoConnectionError")) {
            message = R.string.failed_to_connect_server;
        }
        showDialog(context, context.getString(message));
    }

    public static ProgressDialog progressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
