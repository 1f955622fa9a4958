/*
 * Extends ProgressDialog only by mirroring each setMessage call into a field that getMessage
 * returns.
 */
package com.selrotix.hooha.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that remembers its message, so a new activity instance can show the same text
 * after a configuration change.
 */
public class LoadingDialog extends ProgressDialog {

    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        this.message = message;
    }

    /**
     * Null until setMessage has been called.
     */
    public CharSequence getMessage() {
        return message;
    }
}
