/*
 * Handles a tap on the new posts notice of a post list.
 */
package com.selrotix.hooha.ui.fragment;

import android.view.View;

class NewPostsClickListener implements View.OnClickListener {
    final PostListFragment fragment;

    NewPostsClickListener(final PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void onClick(final View view) {
        // Jumps to the top of the list first, then clears the notice that was tapped.
        this.fragment.scrollToTop();
        // Croutons are dismissed through the fragment's host.
        this.fragment.host.dismissCroutons();
    }
}
