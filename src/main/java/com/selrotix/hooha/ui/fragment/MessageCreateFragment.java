/*
 * Screen for writing a direct message to one or more users. onActivityCreated wires the views, a
 * character counter that starts at 256 and a delayed focus on the username field. The send menu
 * item leads to sendMessage, which checks the recipients and then the length limit held by the
 * attachments helper. On success it enqueues a PostTask with the service, shows a notice and
 * finishes the host activity. onSendClicked checks the sending flag before it starts a send.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.hooha.service.PostTask;
import com.selrotix.hooha.service.PostType;
import com.selrotix.hooha.ui.BaseActivity;
import com.selrotix.hooha.ui.widget.UsernameAutoCompleteTextView;
import com.selrotix.hooha.ui.widget.UsernameTokenizer;
import com.selrotix.lib.util.Logger;

import java.util.ArrayList;

public class MessageCreateFragment extends Fragment
{
	private static final String logTag = Logger.makeTag("MessageCreateFragment");

	private boolean sending = false;
	
	private Context appContext;
	
	UsernameAutoCompleteTextView usernameInput;
	private EditText messageText;
	private TextView charCount;

	BaseActivity host;
	
	BaseCreateFragment attachments;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    	// The fragment is retained across configuration changes. appContext holds the application
    	// context rather than the activity.
    	setRetainInstance(true);
    	appContext = getActivity().getApplicationContext();
    	Logger.debug(logTag, "onCreated");
    }

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.message_create_fragment, container, false);
    }

	@Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        host = (BaseActivity)getActivity();
		attachments = new BaseCreateFragment(host);
		
		messageText = getView().findViewById(R.id.txt_msg);
		charCount = getView().findViewById(R.id.txt_count);
		// MessageCharCounter keeps this count in step with the text as it changes.
		charCount.setText(String.valueOf(256));
		messageText.addTextChangedListener(new MessageCharCounter(this, messageText, charCount));

		usernameInput = getView().findViewById(R.id.txt_usernames);
		// The cursor goes after any prefilled usernames. MessageInputFocusRunnable then focuses
		// the field after a 200 ms delay.
		usernameInput.setSelection(usernameInput.getText().length());
		usernameInput.postDelayed(new MessageInputFocusRunnable(this), 200);
		
		usernameInput.setTokenizer(new UsernameTokenizer());
    }

	@Override
    public void onPause()
    {
        super.onPause();
    }

	@Override
	public void onResume()
    {
        super.onResume();
    }
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_message:
				onSendClicked();
				return true;
		
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void onSendClicked()
	{
		if (!sending)
			sendMessage();
	}
	
	private void sendMessage()
	{
		String msg = messageText.getText().toString();
		
		ArrayList<UserModel> users = usernameInput.getUsers();
		
		// Recipients are checked first. A null or empty list shows msg_invalid_users and no other
		// check runs.
		if(users != null && users.size() > 0)
		{
			if (attachments.isWithinLimit(msg.length()))
			{
				sending = true;
				
				Logger.debug(logTag, "sendMessage %s", msg);
				PostTask task = new PostTask(msg, PostType.MESSAGE);
				task.addMessageUsers(users);
				App.getHoohaService().enqueue(task);
				
				host.runOnUiThread(new SendingMessageRunnable(this));
				// The flag is cleared right after the task is enqueued, and the activity closes.
				// The notice goes through runOnUiThread.
				sending = false;
				host.finish();
			}
			else
			{
				// When the length check fails on empty text, the zero-length warning is shown; any
				// other failure shows the too-long warning.
				if(msg.length() == 0)
					host.showWarning(getString(R.string.msg_length_zero_error));
				else
					host.showWarning(getString(R.string.msg_length_error));
			}
		}
		else
			host.showWarning(getString(R.string.msg_invalid_users));
	}
	
	public void handleBackPressed()
	{
		// The screen finishes at once only for a blank draft: no photo, location off and no text.
		// Otherwise resetDraft runs and the screen stays open.
		if(!attachments.isPhotoAdded() && !attachments.isLocationEnabled() && messageText.getText().toString().length() <= 0)
			host.finish();
		else
			resetDraft();
	}
	
	private void resetDraft()
	{
	}
}
