/*
 * Positive-button handler of the remove-photo dialog: it clears the photo flag, hides the
 * thumbnail and refreshes the character counter.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.DialogInterface;
import android.view.View;

class RemovePhotoListener implements DialogInterface.OnClickListener
{
	final PostCreateFragment fragment;
	
	RemovePhotoListener(final PostCreateFragment postCreateFragment)
    {
    	super();
    	fragment = postCreateFragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	    fragment.attachments.setPhotoAdded(false);
	
	    fragment.thumbnail.setVisibility(View.GONE);
	
	    // The counter is recomputed after the flag changes, so it reflects a post without the
	    // photo.
	    fragment.attachments.updateCharCount(fragment.postInput, fragment.charCount);
	}
}
