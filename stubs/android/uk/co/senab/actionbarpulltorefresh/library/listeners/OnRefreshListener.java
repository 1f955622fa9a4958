// Stand-in for ActionBar-PullToRefresh's OnRefreshListener (library not served by any registry).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when the user pulls the list down to refresh it.
 */
public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
