// Stand-in for the tab-click listener of the PagerSlidingTabStrip fork the app was built with (no
// registry serves that fork); the obfuscated names are kept as the callers write them.
package com.astuetz;

/**
 * Told when a tab is clicked, before its page is selected.
 */
public interface b {
    void c(int position);
}
