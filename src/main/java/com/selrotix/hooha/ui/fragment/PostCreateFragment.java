/*
 * Compose screen for a post, reply or repost, with an optional photo and location kept by a
 * BaseCreateFragment helper. onActivityCreated wires the views and fills the draft from the
 * launching intent: shared text or image, repost, reply or a prefilled username. The camera,
 * gallery and location buttons call the helper. Photo results arrive through onActivityResult and
 * start an asynchronous thumbnail load. The send item builds a PostTask from the text plus any
 * reply id, photo and location, enqueues it and finishes. Back-press finishes a blank draft or
 * asks before discarding.
 */
package com.selrotix.hooha.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.service.PostTask;
import com.selrotix.hooha.service.PostType;
import com.selrotix.hooha.ui.BaseActivity;
import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.Logger;
import com.selrotix.lib.util.ScreenMetrics;

public class PostCreateFragment extends Fragment implements View.OnClickListener
{
	static final String logTag = Logger.makeTag("PostCreateFragment");

	private boolean sending = false;

	Context appContext;
	
	/**
	 * These package-visible fields are read by helper classes in this package, such as
	 * RemovePhotoListener and PostInputFocusRunnable.
	 */
	EditText postInput;
	TextView charCount;
	ImageView thumbnail;
	private View replyFrame;
	private ImageView replyUserIcon;
	private TextView replyName;
	private TextView replyText;
	private ImageButton locationButton;
	
	BaseActivity host;
	
	int thumbnailWidth;
	int thumbnailMargin;
	
	/**
	 * isReply is set for replies and reposts; when it is set, replyToId is added to the task.
	 */
	private boolean isReply;
	private String replyToId;
	
	BaseCreateFragment attachments;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    	setRetainInstance(true);
    	// The application context is kept rather than the activity.
    	appContext = getActivity().getApplicationContext();
    	Logger.debug(logTag, "onCreated");
    }

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.post_create_fragment, null);
    }

	@Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        host = (BaseActivity)getActivity();
		attachments = new BaseCreateFragment(host);
		
        // The width is 80% of the screen's short side, so a 1080 px short side gives 864. The
        // margin comes from post_image_margin.
        thumbnailWidth = (int) (new ScreenMetrics(appContext).getShortSide() * 0.8);
		thumbnailMargin = appContext.getResources().getDimensionPixelSize(R.dimen.post_image_margin);
		
		postInput = getView().findViewById(R.id.txt_post);
		charCount = getView().findViewById(R.id.txt_count);
		thumbnail = getView().findViewById(R.id.img_thumbnail);
		thumbnail.setOnClickListener(this);
		
		replyFrame = getView().findViewById(R.id.reply_to_frame);
		replyUserIcon = getView().findViewById(R.id.img_user_icon);
		replyName = getView().findViewById(R.id.txt_reply_name);
		replyText = getView().findViewById(R.id.txt_reply_post);
		
		// The counter starts at 256, and PostCharCounter keeps it in step with the text.
		charCount.setText(String.valueOf(256));
		postInput.addTextChangedListener(new PostCharCounter(this, postInput, charCount));

		getView().findViewById(R.id.btn_camera).setOnClickListener(this);
		getView().findViewById(R.id.btn_gallery).setOnClickListener(this);
		locationButton = getView().findViewById(R.id.btn_location);
		locationButton.setOnClickListener(this);
		
		Intent intent = host.getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		
		Logger.debug(logTag, "onActivityCreated");
		// The branches are tried in order and only the first match applies. A share intent is
		// handled only when it carries a MIME type.
		if (Intent.ACTION_SEND.equals(action) && type != null)
		{
            if ("text/plain".equals(type))
            {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                postInput.setText(sharedText);
            }
            else if (type.startsWith("image/"))
            {
            	Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            	if (imageUri != null)
            	{
    				attachments.setPhotoAdded(true);
    				attachments.setPhotoUri(imageUri);

    				// Refreshes the counter and starts decoding the thumbnail in the background.
    				loadPhotoThumbnail();
            	}
            }
        }
		else if (intent.hasExtra("com.selrotix.jive.extra.REPOST_TEXT"))
		{
			// Repost is tested before reply, so an intent with both REPOST_TEXT and REPLY_ID
			// becomes a repost that still replies to REPLY_ID.
			host.setTitle(getString(R.string.repost));
			
			isReply = true;
			replyToId = intent.getStringExtra("com.selrotix.jive.extra.REPLY_ID");
            // The draft is repost_start, a space, the username, a colon, a space and the text, for
            // example "<repost_start> someone: hello".
            postInput.setText(getString(R.string.repost_start) + " "
					+ intent.getStringExtra("com.selrotix.jive.extra.USERNAME")
					+ ": " + intent.getStringExtra("com.selrotix.jive.extra.REPOST_TEXT"));
		}
		else if (intent.hasExtra("com.selrotix.jive.extra.REPLY_ID"))
        {
			host.setTitle(getString(R.string.reply));
			
			isReply = true;
			replyToId = intent.getStringExtra("com.selrotix.jive.extra.REPLY_ID");
            
    		// Both of these extras must be present, because they are trimmed directly.
    		String replyToText = intent.getStringExtra("com.selrotix.jive.extra.REPLY_TO_TEXT").trim();
    		String replyToUsername = intent.getStringExtra("com.selrotix.jive.extra.REPLY_TO_USERNAME").trim();
    		String userImage = intent.getStringExtra("com.selrotix.jive.extra.REPLY_USR_IMG");
            String orgPost = intent.getStringExtra("com.selrotix.jive.extra.REPLY_TO_ORIG_TEXT");

    		// The draft begins with the reply text and a trailing space, so typing continues after
    		// it. The original post and username appear in the reply frame.
    		postInput.setText(replyToText + " ");

			replyName.setText(replyToUsername);
			replyText.setText(orgPost);

			replyFrame.setVisibility(View.VISIBLE);
            
            final int iconSize = appContext.getResources().getDimensionPixelSize(R.dimen.list_view_icon_size);
            
            replyUserIcon.setTag(userImage);
            
            App.getCache().display(userImage, replyUserIcon, iconSize, iconSize, R.drawable.ic_avatar_bg);
        }
		else if (intent.hasExtra("com.selrotix.jive.extra.USERNAME"))
        {
        	Logger.debug(logTag, "POST TO USERNAME");
            isReply = false;
			// A post to a user starts with that username and a space.
			postInput.setText(intent.getStringExtra("com.selrotix.jive.extra.USERNAME") + " ");
        }

		// The cursor goes to the end of any prefilled text, and focus and the soft keyboard follow
		// 200 ms later.
		postInput.setSelection(postInput.getText().length());
		postInput.postDelayed(new PostInputFocusRunnable(this), 200);
    }

	@Override
    public void onPause()
    {
        super.onPause();
        
        // The helper is paused and resumed together with the fragment.
        attachments.pause();
    }

	@Override
	public void onResume()
    {
        super.onResume();
        
        attachments.resume();
    }
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The helper handles camera and gallery results first. If a photo is set afterwards, the
		// thumbnail is reloaded.
		attachments.handleActivityResult(requestCode, resultCode, data);
		
		if (attachments.isPhotoAdded())
			loadPhotoThumbnail();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_post:
				onSendClicked();
				return true;
		
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_camera)
			openCamera();
		else if(v.getId() == R.id.btn_gallery)
			openGallery();
		else if(v.getId() == R.id.btn_location)
			toggleLocation();
		else if(v.getId() == R.id.img_thumbnail)
			confirmRemovePhoto();
	}
	
	private void toggleLocation()
	{
		boolean locationAdded = attachments.toggleLocation();
		// toggleLocation returns the new state, and the red icon marks location as on.
		locationButton.setImageResource(locationAdded ? R.drawable.ic_action_location_red : R.drawable.ic_action_location);
	}
	
	protected void loadPhotoThumbnail()
	{
		// The counter is refreshed before the photo check, so it updates even when no photo is
		// set.
		attachments.updateCharCount(postInput, charCount);
		
		if (attachments.isPhotoAdded())
		{
			final Uri uri = attachments.getPhotoUri();
			AsyncTaskCompat.executeAsync(new ImageLoadTask(this, uri), new Void[0]);
		}
	}

	private void openGallery()
	{
		attachments.openGallery();
	}
	
	private void openCamera()
	{
		attachments.openCamera();
	}

	private void confirmRemovePhoto()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		// Cancelable, so back or an outside tap also closes it. The positive button clears the
		// photo and the negative one cancels.
		builder
			.setMessage("So you want to remove this photo from this post?")
			.setCancelable(true)
			.setPositiveButton("Remove Photo", new RemovePhotoListener(this))
			.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		
		builder.create().show();
	}
	
	private void onSendClicked()
	{
		if (!sending)
			sendPost();
	}
	
	private void sendPost()
	{
		String msg = postInput.getText().toString();
		
		if (attachments.isWithinLimit(msg.length()))
		{
			sending = true;
			
			Logger.debug(logTag, "sendPost %s", msg);
			PostTask task = new PostTask(msg, PostType.POST);
			
			// Optional parts are added only when set: the reply id, the photo URI, and the helper
			// location's latitude and longitude.
			if(isReply)
				task.addReplyTo(replyToId);
			
			if(attachments.isPhotoAdded())
				task.addImage(attachments.getPhotoUri());
			
			if(attachments.isLocationEnabled())
			{
				Location loc = attachments.getLocation();
				task.addLocation(loc.getLatitude(), loc.getLongitude());
			}
			
			App.getHoohaService().enqueue(task);
			
			// The notice goes through runOnUiThread, then the flag is cleared and the activity
			// finished.
			host.runOnUiThread(new SendingPostRunnable(this));
			
			sending = false;
			host.finish();
		}
		else
		{
			// A failure on empty text shows a warning; longer text shows post_length_error as
			// info.
			if(msg.length() == 0)
				host.showWarning(getString(R.string.post_length_zero_error));
			else
				host.showInfo(getString(R.string.post_length_error));
		}
	}
	
	public void handleBackPressed()
	{
		// Back finishes directly only for a blank draft: no photo, location off and empty text.
		// Anything else asks first.
		if(!attachments.isPhotoAdded() && !attachments.isLocationEnabled() && postInput.getText().toString().length() <= 0)
			host.finish();
		else
			confirmDiscard();
	}
	
	private void confirmDiscard()
	{
		// The dialog is themed with App_Theme through a ContextThemeWrapper. "Yes" finishes the
		// activity and "No" keeps the draft.
		Context context = new ContextThemeWrapper(host, R.style.App_Theme);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(appContext.getString(R.string.app_name));
		builder.setMessage(appContext.getString(R.string.discard_post_message));
		builder.setPositiveButton("Yes", new DiscardConfirmListener(this));
		builder.setNegativeButton("No", new DiscardCancelListener(this));
		
		builder.create().show();
	}	
}
