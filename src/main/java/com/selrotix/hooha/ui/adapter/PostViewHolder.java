/*
 * Caches the child views of a post row so PostListAdapter looks them up once per inflation. The
 * adapter never shows missingButtonPanel and loadingView together; it toggles them with the
 * load-more state.
 */
package com.selrotix.hooha.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

// View Holder pattern
class PostViewHolder
{

	public TextView	postText;
	public ImageView	avatar;
	public TextView	nameText;
	public TextView	timeText;
	public ImageButton	replyButton;
	public ImageButton	repostButton;
	public ImageButton	moreButton;
	public ImageButton	starButton;
	public ImageButton deleteButton;
	

	public View repostPanel;
	public TextView repostByText;
	
	public ImageView	embedImage;
	public View			locationPanel;
	public TextView	locationText;
	public View			missingButtonPanel;
	public View			loadingView;
	public Button		loadMoreButton;
}
