/*
 * Shows a message list whose title is passed in by the starting intent. onCreate reads the title
 * extra, sets the layout and adds a MessageListFragment to the content frame once, and the options
 * menu inflates message_menu.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.MessageListFragment;
import com.selrotix.lib.util.Logger;

public class MessagesActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("MessagesActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // The title comes only from this extra; nothing here supplies a fallback when the caller
    // leaves it out.
    String title = intent.getStringExtra("com.selrotix.jive.extra.TITLE");
    setTitle(title);
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // Recreation keeps the restored fragment, so only a fresh start adds one.
    if (fm.findFragmentById(R.id.content) == null) {
      MessageListFragment messageFragment = new MessageListFragment();
      fm.beginTransaction().add(R.id.content, messageFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.message_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }
}
