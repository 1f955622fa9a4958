/*
 * Shows the sending_post notice on the PostCreateFragment's host, run through runOnUiThread just
 * before that host finishes.
 */
package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class SendingPostRunnable implements Runnable
{
	final PostCreateFragment fragment;
	
	SendingPostRunnable(final PostCreateFragment postCreateFragment)
    {
    	super();
    	fragment = postCreateFragment;
	}

	@Override
	public void run()
    {
		fragment.host.showInfo(fragment.getString(R.string.sending_post));
    }
}
