/*
 * Shows the search screen: onCreate sets the title and layout and adds a SearchFragment to the
 * content frame once. The options menu inflates main_menu, and the up button finishes the
 * activity.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.SearchFragment;
import com.selrotix.lib.util.Logger;

public class SearchActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("SearchActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.search));
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // A restored fragment is reused after recreation instead of a second one being added.
    if (fm.findFragmentById(R.id.content) == null) {
      SearchFragment postFragment = new SearchFragment();
      fm.beginTransaction().add(R.id.content, postFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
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
    // Up ends this screen directly; every other item goes to the base class.
    finish();
    return true;
  }
}
