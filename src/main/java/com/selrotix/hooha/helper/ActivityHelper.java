/*
 * Gives screens outside BaseActivity the same action bar set-up through ActionBarHelper.
 */
package com.selrotix.hooha.helper;

import android.app.Activity;

import com.selrotix.hooha.a.ActionBarHelper;

/**
 * Set-up shared by screens that do not extend BaseActivity, such as the settings screen.
 */
public class ActivityHelper {

    /**
     * Gives the action bar the back icon as home affordance, like BaseActivity does.
     */
    public static void setUp(Activity activity) {
        ActionBarHelper.setBackIcon(activity);
    }
}
