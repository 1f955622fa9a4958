/*
 * Base for screens with the side drawer. SideMenuController wraps the content view, and the home
 * button, the menu key and the back key all go to it. On create, the activity either starts
 * InitTask, when no user id is stored, or may call registerGcm. For paid accounts, registerGcm
 * schedules the sync alarm and then registers with GCM, or with the push server through
 * GcmRegisterTask, which onDestroy cancels while it is still held.
 */
package com.selrotix.hooha.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.service.SyncAlarmScheduler;
import com.selrotix.lib.util.Logger;

public abstract class BaseMenuActivity extends BaseActivity {

    protected SideMenuController sideMenu;
    private boolean hasRightDrawer;
    private boolean gcmRegisterPending;

    public void setGcmRegisterPending(boolean value) {
        gcmRegisterPending = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before any setContentView call, since both overrides below
        // hand the layout to it, so subclasses set their content after super.onCreate.
        sideMenu = new SideMenuController(this, getActionBar(), hasRightDrawer);

        //remove window background after initializing MenuDrawer
        getWindow().setBackgroundDrawable(null);

        if (TextUtils.isEmpty(AppSettings.getUserId())) {
            // InitTask fetches the profile and calls registerGcm itself when the fetch succeeds,
            // so the else branch is not needed on this path.
            new InitTask(this).execute();
        } else if (gcmRegisterPending) {
            registerGcm();
        }
    }

    @Override
    protected void onStop() {
        // BaseActivity reports the start and stop to analytics.
        super.onStop();
        // Shuts the drawer without animation if a side-menu row launched another screen, so the
        // drawer is closed when the user comes back.
        sideMenu.closeMenuIfPending();
    }

    @Override
    protected void onDestroy() {
        // A server registration still running is cancelled with interruption. GcmRegisterTask
        // clears this field itself when it finishes normally.
        if (registerTask != null) {
            registerTask.cancel(true);
        }

        GCMRegistrar.onDestroy(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed returns false only when neither drawer is opening or open, and only
        // then does BaseActivity's back handling, with its reverse transition, run.
        if (!sideMenu.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Replaces BaseActivity's up navigation: the home button toggles the left drawer,
            // while other items such as compose fall through to BaseActivity.
            case android.R.id.home:
                sideMenu.openMainMenu();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void setContentView(View contentView) {
        // Content is placed inside the drawer layout rather than straight into the window.
        sideMenu.setContentView(contentView);
    }

    @Override
    public void setContentView(int layoutResId) {
        sideMenu.setContentViewRes(layoutResId);
    }

    AsyncTask<Void, Void, Void> registerTask;

    void registerGcm() {
        // For accounts where isPaid is false nothing is done, not even scheduling the alarm.
        if (AppSettings.isPaid()) {

            SyncAlarmScheduler.scheduleUpdateAlarm(getApplicationContext(), false);

            //setup GCM
            String senderId = "YOUR_GCM_SENDER_ID";
            String hoohaServerUrl = "https://push.example";
            requireNotNull(senderId, "GCM_SENDER_ID");
            requireNotNull(hoohaServerUrl, "HOOHA_SERVER_URL");

            //register gcm
            final String regId = GCMRegistrar.getRegistrationId(this);
            // An empty id means this device has no GCM registration yet, so one is requested from
            // GCM with the sender id.
            if (regId.equals("")) {
                // Automatically registers application on startup.
                Logger.debug(TAG, "register");
                GCMRegistrar.register(this, senderId);
            } else {
                // Device is already registered on GCM, check server.
                if (GCMRegistrar.isRegisteredOnServer(this)) {
                    // Skips registration.
                    Logger.debug(TAG, "isRegisteredOnServer");
                } else {
                    // Try to register in the server.
                    registerTask = new GcmRegisterTask(this, this, regId);
                    // Kept in registerTask so onDestroy can cancel it.
                    registerTask.execute(null, null, null);
                }
            }
        }
    }

    static final String TAG = Logger.makeTag("BaseMenuActivity");

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        handled = super.onKeyUp(keyCode, event);
        // The menu key always toggles the left drawer and reports the key as handled, whatever
        // super returned.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            sideMenu.openMainMenu();
            handled = true;
        }
        return handled;
    }

}
