/*
 * Handler for the "Yes" button of the discard-draft dialog.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.DialogInterface;

class DiscardConfirmListener implements DialogInterface.OnClickListener
{
	final PostCreateFragment fragment;
	
	DiscardConfirmListener(final PostCreateFragment postCreateFragment)
    {
    	super();
    	fragment = postCreateFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Finishing the host activity drops the unsent draft; nothing is enqueued.
		fragment.host.finish();
	}
}
