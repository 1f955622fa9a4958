/*
 * Click listener for the logout confirmation dialog; it starts the logout through its LogoutHelper
 * for whatever button index it receives.
 */
package com.selrotix.hooha.ui;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final LogoutHelper helper;

    LogoutConfirmListener(LogoutHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.performLogout();
    }

}
