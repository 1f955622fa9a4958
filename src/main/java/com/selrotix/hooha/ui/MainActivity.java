/*
 * Shows the home stream screen. onCreate sets two base-class flags, sets the title and layout, and
 * adds a StreamListFragment to the content frame once. checkAppVersion runs on creation and on
 * every new intent, and saves the installed version code whenever it differs from the stored one.
 * The menu adds a search item that goes to the navigator. Back handling depends on whether the
 * user is logged in.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.StreamListFragment;
import com.selrotix.lib.util.Logger;

public class MainActivity extends BaseMenuActivity
{
  private static final String LOG_TAG = Logger.makeTag("MainActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Both flags are set before super.onCreate, so they are already in place when the base class's
    // onCreate runs.
    setGcmRegisterPending(true);
    setSkipExitAnimation(true);
    super.onCreate(savedInstanceState);
    setTitle(R.string.side_menu_stream);
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    if (fm.findFragmentById(R.id.content) == null) {
      StreamListFragment postFragment = new StreamListFragment();
      fm.beginTransaction().add(R.id.content, postFragment).commit();
    }

    checkAppVersion();
    Logger.debug(LOG_TAG, "onCreate");
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // This activity can receive new intents instead of being created again, so the version check
    // repeats here.
    checkAppVersion();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.home_menu, menu);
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
    getNavigator().openSearch();
    return true;
  }

  @Override
  public void onBackPressed()
  {
    // When logged in, back closes an open drawer or else moves the task to the back, so this
    // screen stays alive; otherwise the default back handling runs.
    if (!App.isLoggedIn())
    {
      super.onBackPressed();
    }
    else if (!sideMenu.handleBackPressed())
    {
      moveTaskToBack(true);
    }
  }

  private void checkAppVersion() {
    // Compares the stored code with the installed one and writes only on a change. For example, a
    // stored 12 with an installed 13 saves 13, while 13 and 13 writes nothing.
    int prevVersion = AppSettings.getVersionCode();
    // If the package lookup throws, this stays -1 and is compared and saved like any other code.
    int currentVersion = -1;
    try {
      currentVersion = getPackageManager().getPackageInfo(
              getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
    }
    if (currentVersion != prevVersion)
      AppSettings.saveVersionCode(currentVersion);
  }
}
