/*
 * Runs user search. When started with ACTION_SEARCH, it titles the screen with the query, saves
 * the query to recent suggestions, copies it into this activity's intent and adds a
 * UserSearchListFragment. Any other start sets a plain title and opens the search UI. Each new
 * intent restarts the activity, so every query goes through onCreate again. The menu's search item
 * reopens the search UI.
 */
package com.selrotix.hooha.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.UserSearchListFragment;
import com.selrotix.lib.util.Logger;

public class SearchUserActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("SearchActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    Intent intent = getIntent();
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      setTitle("Users: " + query);
      // The authority string must match the declared suggestions provider. DATABASE_MODE_QUERIES
      // stores one line per entry, so the second line passed below is null.
      SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.selrotix.hooha.data.SearchHistoryUserProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
      suggestions.saveRecentQuery(query, null);
      // The query is also copied into this activity's own intent under the extra key, for anything
      // that reads getIntent later.
      intent.putExtra("com.selrotix.jive.extra.QUERY", query);
      FragmentManager fm = getSupportFragmentManager();
      // The list fragment is added only on this search branch; a start without ACTION_SEARCH
      // leaves the content frame empty.
      if (fm.findFragmentById(R.id.content) == null) {
        UserSearchListFragment postFragment = new UserSearchListFragment();
        fm.beginTransaction().add(R.id.content, postFragment).commit();
      }
    }
    else {
      setTitle(getString(R.string.search_users));
      // onSearchRequested opens the search UI, and a submitted query comes back as a new intent.
      onSearchRequested();
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    Logger.debug(LOG_TAG, "onNewIntent");
    // Restarts with the new intent and finishes this instance, so each search builds a fresh
    // screen and its fragment in onCreate.
    setIntent(intent);
    startActivity(intent);
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.search_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default:
      return super.onOptionsItemSelected(item);
    case R.id.menu_search:
    }
    // Opens the search UI again; the next query arrives through onNewIntent.
    onSearchRequested();
    return true;
  }
}
