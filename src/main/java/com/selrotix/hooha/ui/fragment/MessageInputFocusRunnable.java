package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted with a delay; when the fragment has left its activity by then, it does nothing.
 */
class MessageInputFocusRunnable implements Runnable
{
	final MessageCreateFragment fragment;
	
    MessageInputFocusRunnable(final MessageCreateFragment messageCreateFragment)
    {
    	fragment = messageCreateFragment;
	}

	@Override
    public void run()
	{
		if (fragment.getActivity() == null)
			return;
		fragment.usernameInput.requestFocus();
		((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fragment.usernameInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
