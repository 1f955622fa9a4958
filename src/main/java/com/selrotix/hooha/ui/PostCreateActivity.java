/*
 * Hosts the post composer. onCreate adds a PostCreateFragment to the content frame under the tag
 * CREATE_FRAG, or picks up the restored one. Both the up button and back go to that fragment's
 * handleBackPressed. Activity results are forwarded to the fragment found by that tag.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.PostCreateFragment;
import com.selrotix.lib.util.Logger;

public class PostCreateActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("PostCreateActivity");
  /**
   * Set in both branches of onCreate; onBackPressed relies on it being non-null after creation.
   */
  private PostCreateFragment postFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.post_title));
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    if (fm.findFragmentById(R.id.content) == null) {
      this.postFragment = new PostCreateFragment();
      // The tag CREATE_FRAG must match the lookup in onActivityResult, or results stop reaching
      // the fragment.
      fm.beginTransaction().add(R.id.content, this.postFragment, "CREATE_FRAG").commit();
    } else {
      // Recreated: the restored fragment takes back handling.
      this.postFragment = (PostCreateFragment) fm.findFragmentById(R.id.content);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.post_create_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default:
      return super.onOptionsItemSelected(item);
    // The up button is routed through onBackPressed, so up and back act the same.
    case android.R.id.home:
    }
    onBackPressed();
    return true;
  }

  @Override
  public void onBackPressed()
  {
    // Back is left to the fragment, and super.onBackPressed is never called.
    if (this.postFragment != null) {
      this.postFragment.handleBackPressed();
      // Requests the reverse animations right after the fragment handles back.
      overridePendingTransition(R.anim.activity_reverse_enter, R.anim.activity_reverse_exit);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results go to the tagged fragment, and super.onActivityResult is not called here. Any
    // exception the fragment throws is logged and does not end the activity.
    try {
      Logger.debug(LOG_TAG, "onActivityResult");
      FragmentManager fm = getSupportFragmentManager();
      Fragment frag = fm.findFragmentByTag("CREATE_FRAG");
      if (frag != null)
        frag.onActivityResult(requestCode, resultCode, data);
    }
    catch (Exception ex)
    {
      Logger.error(LOG_TAG, "Error handling activity result", ex);
    }
  }
}
