package com.selrotix.hooha.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ActionBarHelper;
import com.selrotix.hooha.a.Analytics;
import com.selrotix.hooha.ui.widget.LoadingDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Base for app screens. It owns navigation, logout, a shared progress dialog and the info and
 * warning message styles, and implements MessageView with them.
 */
public abstract class BaseActivity extends FragmentActivity implements MessageView {
    /**
     * When true, applyReverseTransition leaves the default exit animation in place.
     */
    private boolean skipExitAnimation;
    private Navigator navigator;
    private Style infoCrouton;
    private Style warningCrouton;

    LogoutHelper logoutHelper;
    LoadingDialog progressDialog;

    public void setSkipExitAnimation(boolean skipExitAnimation) {
        this.skipExitAnimation = skipExitAnimation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator(this);
        logoutHelper = new LogoutHelper(this);
        progressDialog = new LoadingDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ActionBarHelper.setBackIcon(this);

        // Both message styles are built once per activity and reused by every showInfo,
        // showInfoAction and showWarning call.
        infoCrouton = createInfoCrouton();
        warningCrouton = createWarningCrouton();

        // Runs after progressDialog is created, because restoring copies the old message into this
        // new dialog.
        restoreProgressDialog();
    }

    /**
     * After a configuration change, reopens the progress dialog with the same message if the
     * previous instance's dialog was showing (only then is it handed on). The old dialog object is
     * only read, not reused. The instanceof check also handles the null returned on a fresh start.
     */
    void restoreProgressDialog() {
        if (getLastCustomNonConfigurationInstance() instanceof LoadingDialog) {
            LoadingDialog dialog = (LoadingDialog) getLastCustomNonConfigurationInstance();
            progressDialog.setMessage(dialog.getMessage());
            progressDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.activityStart(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses a 32-bit window format with an alpha channel.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with App.resume in onPause, so each resume and pause of any screen makes one
        // call.
        App.suspend();
        App.setCurrentActivity(this);

        //register receiver when there is a conn err
        IntentFilter connErrFilter = new IntentFilter("com.selrotix.jive.action.CONN_ERR");
        // Receivers registered here are unregistered in onPause, so broadcasts are handled only
        // while this screen is in the foreground. The two lists must stay paired, or
        // unregisterReceiver throws IllegalArgumentException.
        registerReceiver(connErrLogoutReceiver, connErrFilter);

        //register post sent listener
        IntentFilter postSentFilter = new IntentFilter("com.selrotix.hooha.action.POST_SENT");
        // Priority 1 runs the sent receivers ahead of PostResultReceiver: they show the notice
        // here and abort the ordered broadcast, so no notification is shown.
        postSentFilter.setPriority(1);
        registerReceiver(postSentNoticeReceiver, postSentFilter);

        IntentFilter msgSentFilter = new IntentFilter("com.selrotix.hooha.action.MSG_SENT");
        msgSentFilter.setPriority(1);
        registerReceiver(msgSentNoticeReceiver, msgSentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        App.resume();
        App.setCurrentActivity(null);

        unregisterReceiver(connErrLogoutReceiver);

        unregisterReceiver(postSentNoticeReceiver);

        unregisterReceiver(msgSentNoticeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStop(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands a showing dialog to the next instance so restoreProgressDialog can show its
        // message; onDestroy dismisses this one.
        return progressDialog.isShowing() ? progressDialog : null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyReverseTransition();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only takes effect when called right after finish or
        // startActivity, so it follows super.finish.
        applyReverseTransition();
    }

    @Override
    protected void onDestroy() {
        // Removes any croutons still queued for this activity before it is torn down, and closes a
        // showing progress dialog so its window does not outlive the activity.
        dismissCroutons();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the declared parent activity in this task, then plays the reverse
                // animation.
                NavUtils.navigateUpFromSameTask(this);
                applyReverseTransition();
                handled = true;
                break;
            case R.id.menu_compose:
                getNavigator().openPostCreate();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    protected void applyReverseTransition() {
        if (!skipExitAnimation) {
            overridePendingTransition(R.anim.activity_reverse_enter, R.anim.activity_reverse_exit);
        }
    }

    /**
     * Throws NullPointerException with the message "NOT NULL" followed by name when obj is null.
     * Otherwise it does nothing.
     */
    public void requireNotNull(Object obj, String name) {
        if (obj == null) {
            throw new NullPointerException("NOT NULL" + name);
        }
    }

    @Override
    public void showInfo(String message) {
        Crouton.makeText(this, message, infoCrouton).show();
    }

    /**
     * Show a info message which when clicked executes an action.
     *
     * @param message message to show
     * @param onClick action to take when clicking on the message
     */
    @Override
    public void showInfoAction(String message, View.OnClickListener onClick) {
        Crouton.makeText(this, message, infoCrouton).setOnClickListener(onClick).show();
    }

    @Override
    public void showWarning(String message) {
        Crouton.makeText(this, message, warningCrouton).show();
    }

    @SuppressLint("ResourceAsColor")
    private Style createInfoCrouton() {
        // The info and warning styles differ only in their text style resource.
        return new Style.Builder(Style.CONFIRM)
                .setBackgroundColorValue(getResources().getColor(R.color.panel_background_dark_transparent))
                .setPaddingDimensionResId(R.dimen.padding_large)
                .setTextAppearance(R.style.TextCrouton)
                .build();
    }

    @SuppressLint("ResourceAsColor")
    private Style createWarningCrouton() {
        return new Style.Builder(Style.CONFIRM)
                .setBackgroundColorValue(getResources().getColor(R.color.panel_background_dark_transparent))
                .setPaddingDimensionResId(R.dimen.padding_large)
                .setTextAppearance(R.style.TextCrouton_Warning)
                .build();
    }

    @Override
    public void dismissCroutons() {
        Crouton.clearCroutonsForActivity(this);
    }

    @Override
    public void showProgress(String message) {
        // Always passes indefinite=false.
        showProgressOnUi(message, false);
    }

    public void showProgressRes(int message) {
        showProgressOnUi(getString(message), false);
    }

    /**
     * Shows given message in the progress dialog on the UI thread.
     *
     * @param message    progress message
     * @param indefinite indefinite spinner or a progress bar
     */
    public void showProgressOnUi(final String message, final boolean indefinite) {
        // Posted to the UI thread so background tasks can call it. The dialog cannot be cancelled
        // by the user, so every show needs a matching hideProgress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(indefinite);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check turns extra or unmatched calls into no-ops.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public Navigator getNavigator() {
        return navigator;
    }

    // The registered receivers; the inline ones below are what they grew from.
    private BroadcastReceiver connErrLogoutReceiver = new ConnectionErrorReceiver(this);
    private BroadcastReceiver postSentNoticeReceiver = new PostSentNoticeReceiver(this);
    private BroadcastReceiver msgSentNoticeReceiver = new MessageSentNoticeReceiver(this);

    private BroadcastReceiver connErrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the warning on whatever activity App reports as current, which may be a
            // different one.
            App.getCurrentActivity().showWarning("No connection available.");
        }
    };

    private BroadcastReceiver postSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code goes back to the sender of this broadcast.
            setResultCode(Const.POST_SENT_RESULT_CODE);
        }
    };

    private BroadcastReceiver msgSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setResultCode(Const.MSG_SENT_RESULT_CODE);
        }
    };
}
