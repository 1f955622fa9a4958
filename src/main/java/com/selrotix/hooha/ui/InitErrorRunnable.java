/*
 * Reaches the activity through the receiver's initTask, so the warning appears on whichever
 * activity that task holds when this runs.
 */
package com.selrotix.hooha.ui;

import com.selrotix.hooha.R;

/**
 * Posted to the UI thread to show the user-initialisation error as a warning.
 */
class InitErrorRunnable
  implements Runnable
{
  final InitResultReceiver receiver;

  InitErrorRunnable(InitResultReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public void run()
  {
    this.receiver.initTask.activity.showWarning(this.receiver.initTask.activity.getString(R.string.init_user_error));
  }
}
