/*
 * Handles the result of a Welcome list data load: success makes whatever observes fragment.uri
 * reload, failure only tells the user. Nothing in the list or adapter is touched directly.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.selrotix.hooha.R;
import com.selrotix.lib.util.Logger;

class WelcomeLoadDataReceiver extends ResultReceiver
{

    final WelcomeListFragment fragment;

    WelcomeLoadDataReceiver(WelcomeListFragment welcomelistfragment, Handler handler)
    {
        super(handler);
        fragment = welcomelistfragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        // On success this only notifies the observers of fragment.uri and leaves the appending
        // state alone. An error shows a short toast with the global error string.
        if (resultCode == 3)
        {
            Logger.debug(fragment.tag, "mLoadDataReceiver STATUS_FINISHED");
            // A null observer excludes none of the registered observers from the change.
            fragment.context.getContentResolver().notifyChange(fragment.uri, null);
            return;
        }
        if (resultCode == 2)
        {
            Logger.error(fragment.tag, "mLoadDataReceiver STATUS_ERROR");
            // The text comes from the fragment's resources, read at the moment of the error.
            Toast.makeText(fragment.context, fragment.getString(R.string.error_global), Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
