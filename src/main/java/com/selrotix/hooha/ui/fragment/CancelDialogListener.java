/*
 * Negative-button handler for the remove-photo dialog in PostCreateFragment: it cancels the dialog
 * and leaves the post as it was.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final PostCreateFragment fragment;

	CancelDialogListener(PostCreateFragment postCreateFragment)
    {
    	fragment = postCreateFragment;
	}

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
