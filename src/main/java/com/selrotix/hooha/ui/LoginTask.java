/*
 * Logs in with a username and password. onPreExecute shows a progress dialog, and the background
 * step asks LoginNewActivity.requestAuthToken for an AuthModel. The UI-thread result step then
 * hides the dialog and either shows a warning or stores the token and moves to the main screen.
 */
package com.selrotix.hooha.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.model.AuthModel;
import com.selrotix.lib.util.Logger;

class LoginTask extends AsyncTask<Void, Void, AuthModel> {

    final LoginNewActivity activity;
    private final String username;
    private final String password;

    LoginTask(LoginNewActivity context, String username, String password) {
        this.activity = context;
        this.username = username;
        this.password = password;
    }

    @Override
    protected AuthModel doInBackground(Void... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress(activity.getString(R.string.logging_in));
    }

    protected AuthModel loginInBackground(Void... params) {
        return activity.requestAuthToken(username, password);
    }

    @Override
    protected void onPostExecute(AuthModel result) {
        onLoginResult(result);
    }

    protected void onLoginResult(AuthModel result) {
        activity.hideProgress();

        // A null model means the request produced nothing, so a generic login error string is
        // shown.
        if (result == null) {
            activity.showWarning(activity.getString(R.string.login_error));
            return;
        }
        if (!TextUtils.isEmpty(result.getError())) {
            // When error text is present, the warning is the title and the text on two lines;
            // otherwise only the raw error value is shown.
            if (!TextUtils.isEmpty(result.getErrorText())) {
                activity.showWarning(result.getErrorTitle() + "\n" + result.getErrorText());
            } else {
                activity.showWarning(result.getError());
            }
            return;
        }

        String authToken = result.getAccessToken();
        // A null or empty token with no error leaves the user on the login screen with the dialog
        // hidden.
        if (authToken != null && authToken.length() > 0) {
            Logger.debug(LoginNewActivity.LOG_TAG, "LoginTask access token received");
            // The token reaches App.login before MainActivity is started, and finish then closes
            // the login screen so back does not return to it.
            App.login(authToken);
            activity.getNavigator().openMain();
            activity.finish();
        }
    }

}
