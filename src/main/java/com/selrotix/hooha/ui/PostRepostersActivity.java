/*
 * Shows who reposted a post: onCreate sets the title and layout and adds a RepostersListFragment
 * to the content frame once. No menu is inflated here, and the up button finishes the activity.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.RepostersListFragment;
import com.selrotix.lib.util.Logger;

public class PostRepostersActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("PostRepostersActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.reposted_by_upper);
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // On recreation the restored fragment is used, so only a first start adds one.
    if (fm.findFragmentById(R.id.content) == null) {
      RepostersListFragment postFragment = new RepostersListFragment();
      fm.beginTransaction().add(R.id.content, postFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // No menu resource is inflated; the result is whatever the base class returns.
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default:
      return super.onOptionsItemSelected(item);
    case android.R.id.home:
    }
    // Up closes this screen with finish rather than going through the back handling.
    finish();
    return true;
  }
}
