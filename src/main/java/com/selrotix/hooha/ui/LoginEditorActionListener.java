package com.selrotix.hooha.ui;

import android.view.KeyEvent;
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
    // 6 is the IME "done" action
    if (id == 6)
    {
      this.activity.attemptLogin();
      return true;
    }
    return false;
  }
}
