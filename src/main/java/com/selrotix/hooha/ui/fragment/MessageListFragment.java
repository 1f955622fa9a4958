/*
 * Chat view of one channel: a list fed from the channel-messages content URI, anchored at the
 * bottom, with an input and a send button. The base list fragment drives paging through loadData,
 * loadNewerThan and loadOlderThan. Each asks ServiceRequests.fetchChannelPage for a page, with the
 * anchor id taken from the cursor, and results come back through the given ResultReceiver. While
 * the fragment is resumed, a MessageSentReceiver listens for the sent-message broadcast. Sending
 * enqueues a channel PostTask, clears the input and hides the keyboard, and the screen stays open.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.data.ChannelUris;
import com.selrotix.hooha.service.PostTask;
import com.selrotix.hooha.service.PostType;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.BaseActivity;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.ui.adapter.BaseCursorAdapter;
import com.selrotix.hooha.ui.adapter.MessageListAdapter;
import com.selrotix.hooha.ui.adapter.MessageProjection;
import com.selrotix.lib.util.Logger;

public class MessageListFragment extends LoadingListFragment implements View.OnClickListener
{
	private static final String logTag = Logger.makeTag("MessageListFragment");
	
	private EditText messageInput;
	private ImageButton sendButton;
	private BaseActivity host;
	/**
	 * Read from the activity intent in onCreate, and null if that extra is absent. It is
	 * package-visible so MessageSentReceiver can compare against it.
	 */
	String channelId;
	
	private boolean sending;
	
	private BaseCreateFragment attachments;
	
	/**
	 * Created once per fragment, so the same instance is registered in onResume and unregistered
	 * in onPause.
	 */
	private BroadcastReceiver messageSentReceiver = new MessageSentReceiver(this);
	
	@Override
   	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setEmptyText(getString(R.string.no_messages));
		setPullToRefreshEnabled(false);
		
		channelId = getActivity().getIntent().getStringExtra("com.selrotix.jive.extra.CHANNEL_ID");

		Logger.debug(logTag, "onCreate ChannelID: %s", channelId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.message_list_fragment, null);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// With stack-from-bottom and normal transcript mode, the newest rows sit at the foot. The
		// list scrolls to new rows only when the last row is already visible.
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		listView.setStackFromBottom(true);
		
		host = (BaseActivity)getActivity();
		
		attachments = new BaseCreateFragment(host);
		
		messageInput = (EditText)getView().findViewById(R.id.txt_message);
		sendButton = (ImageButton)getView().findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
	}
	
	@Override
	public void onResume()
    {
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter("com.selrotix.hooha.action.MSG_SENT");
		intentFilter.setPriority(2);

		host.registerReceiver(messageSentReceiver, intentFilter);
    }

	@Override
	public void onPause()
    {
        super.onPause();
        
        // Pairs with the registration in onResume. Unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        host.unregisterReceiver(messageSentReceiver);
    }
	
	@Override
	public String[] getProjection()
	{
		return MessageProjection.PROJECTION;
	}

	@Override
	public Uri getContentUri()
	{
		return ChannelUris.getChannelMessagesUri(channelId);
	}

	@Override
	public BaseCursorAdapter createAdapter()
	{
		final MessageListAdapter adapter = new MessageListAdapter(getActivity(), R.layout.message_list_item);
		// The adapter also serves as the list's scroll listener.
		getListView().setOnScrollListener(adapter);
		
		return adapter;
	}

	@Override
	public void loadData(ResultReceiver resultReceiver)
	{
		Logger.debug(logTag, "loadData");
		// Both anchor ids are null for the first load.
		ServiceRequests.fetchChannelPage(context, channelId, null, null, resultReceiver);
	}

	@Override
	public void loadNewerThan(final Cursor cursor, ResultReceiver resultReceiver)
	{
        Logger.debug(logTag, "loadMoreDataFromTop");
		if(cursor != null)
		{
			// Column 17 gives this row's id and column 8 its root id. When they are equal, no
			// request is made and refreshing is stopped instead.
			final String topId = cursor.getString(17);
			String topRootId = cursor.getString(8);
	
			boolean isTop = topId.equals(topRootId);
	
			if(isTop)
			{
	            Logger.debug(logTag, "loadMoreDataFromTop the top is the root of the thread : %s", topId);
	            try
	            {
	            	// Any exception from stopping the refresh is logged and not rethrown, so the
	            	// method still returns normally.
	            	stopRefreshing();
	            }
	            catch(final Exception e)
	            {
	                Logger.error(logTag, "disablePullToRefresh error", e);
	            }
			}
	        else
	        {
				Logger.debug(logTag, "loadMoreDataFromTop get topId : %s", topId);
				Logger.debug(logTag, "loadMoreDataFromTop get mPostCountBeforeLoad : %d", postCountBeforeLoad);
	
				// topId fills the third argument and the fourth stays null; loadOlderThan does the
				// reverse.
				ServiceRequests.fetchChannelPage(context, channelId, topId, null, resultReceiver);
	        }
		}
	}
	
	@Override
	public void loadOlderThan(final Cursor cursor, ResultReceiver resultReceiver)
	{
		Logger.debug(logTag, "loadMoreDataFromBottom");
		if(cursor != null)
		{
			// Column 18 supplies the bottom anchor id. A null cursor makes no request.
			final String bottomId = cursor.getString(18);
			Logger.debug(logTag, "loadMoreDataFromBottom get more bottomId : %s", bottomId);
			ServiceRequests.fetchChannelPage(context, channelId, null, bottomId, resultReceiver);
		}
	}
	
	@Override
	public void onLoadDirectionChanged(LoadDirection direction)
	{
		// With no load direction, the list jumps to the bottom and loads from there.
		if(direction == LoadDirection.NONE)
		{
			scrollToBottom();
			loadFromBottom();
		}
	}

	@Override
	public void onLoadFailed()
	{
		MessageView view = (MessageView)getActivity();

		// getActivity() returns null once the fragment is detached, and then no warning is shown.
		if(view != null)
			view.showWarning(getString(R.string.error_messages));
	}

	@Override
	public String getLabel()
	{
		return "messages";
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_send)
			onSendButtonClicked();
	}
	
	private void onSendButtonClicked()
	{
		if (!sending)
			sendChannelMessage();
	}
	
	private void sendChannelMessage()
	{
		String msg = messageInput.getText().toString();
		
		// When the check fails, empty input gets the zero-length warning and any other failure
		// gets the too-long warning.
		if (attachments.isWithinLimit(msg.length()))
		{
			sending = true;
			
			Logger.debug(logTag, "sendMessage %s", msg);
			PostTask task = new PostTask(msg, PostType.MESSAGE);
			task.addMessageChannelId(channelId);
			App.getHoohaService().enqueue(task);
			
			host.showInfo(getString(R.string.sending_msg));
			
			// The fragment stays open: the input is cleared and the keyboard hidden, ready for the
			// next message.
			messageInput.setText("");
			hideKeyboard();
			sending = false;
		}
		else
		{
			if(msg.length() == 0)
				host.showWarning(getString(R.string.msg_length_zero_error));
			else
				host.showWarning(getString(R.string.msg_length_error));
		}
	}
	
	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}
}
