/*
 * Shows the conversation thread for a post. If the intent already carries a thread id, the list is
 * shown at once; otherwise a background task looks up the id from the post id. The lookup reports
 * through the result receiver, which runs on this activity's handler. On success it stores the id
 * in the intent and shows the thread list; on failure it shows a warning.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.ThreadListFragment;
import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.Logger;

public class ThreadActivity extends BaseActivity {
	static final String LOG_TAG = Logger.makeTag("ThreadActivity");
	/**
	 * Created when the activity is constructed on the main thread, so the receiver's callbacks run
	 * on the UI thread, where views and fragments may be touched.
	 */
	private Handler handler = new Handler();
	String postId;
	ResultReceiver threadResultReceiver = new ResultReceiver(handler) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Code 3 counts as success only with a non-null thread id; code 2 is failure; any
			// other code is ignored.
			if (resultCode == 3) {
				// Loading successful -> create view
				String threadId = resultData.getString("com.selrotix.jive.extra.THREAD_ID");
				if (threadId != null) {
					// Written into the intent before showThreadList, so the id sits where it would
					// be if the activity had been opened with it directly.
					getIntent().putExtra("com.selrotix.jive.extra.THREAD_ID", threadId);
					hideProgress();
					showThreadList();
				} else {
					showWarning(getString(R.string.load_thread_error));
				}
			} else if (resultCode == 2) {
				// Loading failed
				showWarning(getString(R.string.load_thread_error));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.thread));
		setContentView(R.layout.content_frame);

		Intent i = getIntent();
		postId = i.getStringExtra("com.selrotix.jive.extra.POST_ID");


		if (i.getAction() != null) {
			if (i.getAction().equals("NotificationActionDumb")) { //notification open
				// Opening from the notification resets the stored notification count to 0.
				AppSettings.saveNotificationCount(0);
			}
		}

		String threadId = i.getStringExtra("com.selrotix.jive.extra.THREAD_ID");
		if (threadId != null) {
			showThreadList();
		} else {
			AsyncTaskCompat.executeAsync(new GetThreadIdForPostTask(this));
		}
	}

	final void showThreadList() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentById(R.id.content);
		// Reuses a restored fragment, so a late result after recreation does not add a second
		// list.
		if (frag == null) {
			frag = new ThreadListFragment();
			fm.beginTransaction()
				.add(R.id.content, frag)
				.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.thread_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in navigation bar responds to touch
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
}
