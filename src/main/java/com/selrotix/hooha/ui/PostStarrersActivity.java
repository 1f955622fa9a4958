/*
 * Shows who starred a post: onCreate sets the title and layout and adds a StarrersListFragment to
 * the content frame once. No menu is inflated here, and the up button finishes the activity.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.StarrersListFragment;
import com.selrotix.lib.util.Logger;

public class PostStarrersActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("PostStarrersActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.starred_by));
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // On recreation the restored fragment stays, so none is added.
    if (fm.findFragmentById(R.id.content) == null) {
      StarrersListFragment postFragment = new StarrersListFragment();
      fm.beginTransaction().add(R.id.content, postFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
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
        // After finish, control leaves the switch and returns true, which marks the home item as
        // handled.
        finish();
    }

    return true;
  }
}
