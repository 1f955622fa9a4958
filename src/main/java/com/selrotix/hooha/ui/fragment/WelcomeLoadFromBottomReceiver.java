/*
 * Handles the result of a load that appends to the bottom of the Welcome list. Success sets the
 * adapter's appending state from the HAS_MORE extra and then notifies observers of fragment.uri;
 * failure stops appending and shows a toast. Other status codes change nothing.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.selrotix.hooha.R;
import com.selrotix.lib.util.Logger;

class WelcomeLoadFromBottomReceiver extends ResultReceiver
{

    final WelcomeListFragment fragment;

    WelcomeLoadFromBottomReceiver(WelcomeListFragment welcomelistfragment, Handler handler)
    {
        super(handler);
        fragment = welcomelistfragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        if (resultCode == 3)
        {
            // Logged before the adapter check, so it appears even when no adapter exists.
            Logger.debug(fragment.tag, "mLoadDataFromBottomReceiver STATUS_FINISHED");
            // With no adapter yet, the appending state is skipped but observers are still notified
            // below.
            if (fragment.adapter != null)
            {
                // A missing HAS_MORE counts as false, so appending stops unless the result says
                // more exist. On status 3 the bundle must not be null.
                if (!bundle.getBoolean("com.selrotix.jive.extra.HAS_MORE", false))
                {
                    Logger.info(fragment.tag, "mLoadDataFromBottomReceiver Stop Appending");
                    fragment.adapter.stopAppending();
                } else
                {
                    Logger.info(fragment.tag, "mLoadDataFromBottomReceiver More!");
                    fragment.adapter.restartAppending();
                }
            }
            // Notifies the observers of fragment.uri so the list can requery.
            fragment.context.getContentResolver().notifyChange(fragment.uri, null);
            return;
        }
        if (resultCode == 2)
        {
            // Unlike success, failure sends no change notification, so the list keeps its current
            // rows.
            Logger.error(fragment.tag, "mLoadDataFromBottomReceiver STATUS_ERROR");
            // On error, appending is stopped and a short toast is shown.
            if (fragment.adapter != null)
                fragment.adapter.stopAppending();
            Toast.makeText(fragment.context, fragment.getString(R.string.error_global), Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
