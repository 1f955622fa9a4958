/*
 * Starts a logout from a context, either straight away or after a confirmation dialog.
 * performLogout shows the helper's own progress dialog and runs LogoutTask. That task reads this
 * helper's context and dialog and dismisses the dialog when it is done.
 */
package com.selrotix.hooha.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.selrotix.hooha.a.Dialogs;
import com.selrotix.hooha.ui.widget.LoadingDialog;
import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.Logger;

public class LogoutHelper {
    final Context context;
    final LoadingDialog progressDialog;

    public LogoutHelper(Context context) {
        this.context = context;
        progressDialog = new LoadingDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void logout(boolean confirm) {
        if (confirm) {
            Dialog dialog = Dialogs.createLogoutConfirmDialog(context, new LogoutConfirmListener(this));
            dialog.show();
        } else {
            performLogout();
        }
    }

    /**
     * Package-private so LogoutConfirmListener can call it once the user confirms.
     */
    final void performLogout() {
        try {
            // A dialog that is already showing is dismissed first, then shown again with the
            // logout message and made non-cancelable.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setMessage("Logging out...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
            // dialog errors do not stop the logout
        }
        AsyncTaskCompat.executeAsync(new LogoutTask(this), new Void[0]);
    }



    /**
     * Log tag shared with LogoutTask.
     */
    static final String TAG = Logger.makeTag("LogoutHelper");

}
