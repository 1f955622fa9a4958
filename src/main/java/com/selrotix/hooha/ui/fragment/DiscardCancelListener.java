/*
 * Handler for the "No" button of the discard-draft dialog. It runs no code, so the dialog just
 * closes and the draft stays.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.DialogInterface;

class DiscardCancelListener implements DialogInterface.OnClickListener
{
	final PostCreateFragment fragment;
	
	DiscardCancelListener(final PostCreateFragment postCreateFragment)
    {
    	super();
    	fragment = postCreateFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
