/*
 * Lets the Done key of the soft keyboard start a login on LoginNewActivity; returning true marks
 * the action handled, and other actions fall through to default handling.
 */
package com.selrotix.hooha.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener
  implements TextView.OnEditorActionListener
{
  final LoginNewActivity activity;

  LoginEditorActionListener(LoginNewActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
  {
    if (id == EditorInfo.IME_ACTION_DONE)
    {
      this.activity.attemptLogin();
      return true;
    }
    return false;
  }
}
