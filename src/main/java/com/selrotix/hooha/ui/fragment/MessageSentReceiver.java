/*
 * Broadcast receiver that reloads a message list from the bottom when a sent-message broadcast
 * names that list's channel.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrotix.hooha.App;

class MessageSentReceiver extends BroadcastReceiver
{
	final MessageListFragment fragment;
	
	MessageSentReceiver(MessageListFragment messageListFragment)
    {
    	super();
    	fragment = messageListFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Reloads only when App.isSuspended() is true and the intent's channel-id extra, which
		// must be present, equals the fragment's channelId.
		if(App.isSuspended() && intent.getStringExtra("com.selrotix.jive.extra.CHANNEL_ID").equals(fragment.channelId))
			fragment.loadFromBottom();
	}
}
