// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh set-up builder (library not served
// by any registry).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Entry point: from(activity).allChildrenArePullable().listener(l).setup(layout).
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        // The activity is dropped; the library keeps it to put its refresh header over the action
        // bar.
        return new SetupWizard();
    }

    public static class SetupWizard {
        private OnRefreshListener listener;

        /**
         * The layout's content is what gets pulled; this stand-in always works that way.
         */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setOnRefreshListener(listener);
        }
    }
}
