/*
 * Delayed task from PostCreateFragment that focuses the post input and asks the input method to
 * show the soft keyboard.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class PostInputFocusRunnable implements Runnable
{
	final PostCreateFragment fragment;
	
    PostInputFocusRunnable(final PostCreateFragment postCreateFragment)
    {
    	fragment = postCreateFragment;
	}

	@Override
    public void run()
	{
		// SHOW_IMPLICIT marks the request as not user-initiated. getActivity() must still be
		// non-null when this runs.
		fragment.postInput.requestFocus();
		((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fragment.postInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
