// Stand-in for the tab-click listener of the PagerSlidingTabStrip fork the app was built with (no
// registry serves that fork).
package com.astuetz;

/**
 * Told when a tab is clicked, before its page is selected.
 */
public interface OnTabClickListener {
    void onTabClick(int position);
}
