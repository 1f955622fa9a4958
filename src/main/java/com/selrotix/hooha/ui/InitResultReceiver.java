/*
 * ResultReceiver for the user-initialisation request that drives the progress dialog of the
 * InitTask's activity; the Handler passed in decides which thread onReceiveResult runs on.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class InitResultReceiver extends ResultReceiver
{
  final InitTask initTask;

  InitResultReceiver(InitTask initTask, Handler handler)
  {
    super(handler);
    this.initTask = initTask;
  }

  /**
   * Result 3 restores the progress dialog and then hides it. Result 2 hides it and shows the
   * error. Any other code is ignored.
   */
  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    if (resultCode == 3) {
      this.initTask.activity.restoreProgressDialog();
      this.initTask.activity.hideProgress();
    } else if (resultCode == 2) {
      // Initialising the user failed: show the error on the UI thread
      this.initTask.activity.hideProgress();
      // Only the warning is posted; hideProgress above is called directly on the receiving thread.
      this.initTask.activity.runOnUiThread(new InitErrorRunnable(this));
    }
  }
}
