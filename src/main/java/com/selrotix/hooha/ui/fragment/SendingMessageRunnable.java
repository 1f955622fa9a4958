/*
 * Shows the sending_msg notice on the MessageCreateFragment's host, run through runOnUiThread just
 * before that host finishes.
 */
package com.selrotix.hooha.ui.fragment;

import com.selrotix.hooha.R;

class SendingMessageRunnable implements Runnable
{
	final MessageCreateFragment fragment;
	
	SendingMessageRunnable(MessageCreateFragment messageCreateFragment)
    {
    	super();
    	fragment = messageCreateFragment;
	}

	@Override
	public void run()
	{
		fragment.host.showInfo(fragment.getString(R.string.sending_msg));
	}
}
