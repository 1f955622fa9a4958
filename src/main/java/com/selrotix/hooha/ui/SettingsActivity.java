/*
 * Shows the app's preference screen, fills in summaries that are only known at run time, and wires
 * click actions for feedback, logout and clearing the image cache. From onCreate until onDestroy
 * the activity listens to the default shared preferences. When the background-update switch or
 * interval changes, it reschedules or cancels the sync alarm. The cache size is measured off the
 * main thread and then written into the image cache preference's summary, which is why that
 * preference is kept in a field. A clear-cache task starts only while its field is null, and
 * onPause cancels it.
 */
package com.selrotix.hooha.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.helper.ActivityHelper;
import com.selrotix.hooha.a.Analytics;
import com.selrotix.hooha.a.TextFormatter;
import com.selrotix.hooha.service.SyncAlarmScheduler;
import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.FileUtil;
import com.selrotix.lib.util.Logger;

public class SettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String LOG_TAG = Logger.makeTag("SettingsActivity");
	/**
	 * Running clear-cache task, or null. The click handler starts a new task only while this is
	 * null, and onPause cancels it if it is set.
	 */
	ClearCacheTask clearCacheTask;
	/**
	 * Kept in a field so the background size task can set its summary after it finishes.
	 */
	Preference imageCachePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setUp(this);
		// Registered on the application context's default preferences. onDestroy unregisters the
		// same listener, so the two calls must stay paired or callbacks would keep arriving after
		// the activity is gone.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
		addPreferencesFromResource(R.xml.preference_main);
		getListView().setSelector(R.drawable.selectable_background_jive);
		getListView().setDivider(getResources().getDrawable(R.drawable.divider_grey));
		getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		getListView().setCacheColorHint(Color.TRANSPARENT);

		String version;
		try {
			// Flag 0 asks for no extra package details, since only versionName is read. If the
			// lookup fails, the summary falls back to an empty string.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		findPreference(getString(R.string.pref_key_version)).setSummary(version);
		// Plus settings stay in the list but are disabled unless AppSettings reports a paid
		// install.
		findPreference(getString(R.string.pref_key_plus_settings)).setEnabled(AppSettings.isPaid());
		findPreference(getString(R.string.pref_key_feedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TextFormatter.sendFeedback(SettingsActivity.this);
				return true;
			}
		});
		findPreference(getString(R.string.pref_key_logout)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				LogoutHelper logoutHelper = new LogoutHelper(SettingsActivity.this);
				logoutHelper.logout(true);

				return true;
			}
		});
		imageCachePreference = findPreference(getString(R.string.pref_key_img_cache));
		imageCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A tap while the field is already set does nothing, so repeated taps cannot start
				// parallel clears.
				if (clearCacheTask == null) {
					clearCacheTask = new ClearCacheTask(SettingsActivity.this);
					AsyncTaskCompat.executeAsync(clearCacheTask);
				}

				return true;
			}
		});
		// Runs asynchronously; the summary keeps its XML value until onPostExecute sets the
		// formatted size.
		loadCacheSize();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.suspend();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (clearCacheTask != null) {
			// cancel(true) lets the worker thread be interrupted; the field itself is not cleared
			// here.
			clearCacheTask.cancel(true);
		}
		App.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.activityStop(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so every way of closing this screen, including the home
		// button, plays the reverse transition.
		overridePendingTransition(R.anim.activity_reverse_enter, R.anim.activity_reverse_exit);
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

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Logger.debug(LOG_TAG, "onSharedPreferenceChanged %s", key);

		String bgUpdateKey = getString(R.string.pref_key_bg_update);
		String bgUpdateIntervalKey = getString(R.string.pref_key_bg_update_interval);
		// If the switch key has no stored value, the read below falls back to true.
		if (bgUpdateKey.equals(key)) {
			// Background update turned on or off
			boolean enabled = sharedPreferences.getBoolean(key, true);

			if (enabled) {
				// Turning updates on passes false to the scheduler, while an interval change
				// passes true to the same call.
				SyncAlarmScheduler.scheduleUpdateAlarm(getApplicationContext(), false);
			} else {
				SyncAlarmScheduler.cancelUpdateAlarm(getApplicationContext());
			}
		} else if (bgUpdateIntervalKey.equals(key)) {
			// Background update interval changed
			SyncAlarmScheduler.scheduleUpdateAlarm(getApplicationContext(), true);
		}
	}

	private void loadCacheSize() {
		AsyncTaskCompat.executeAsync(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// doInBackground runs on a worker thread, so the directory walk stays off the UI
				// thread. onPostExecute then runs on the UI thread, where the preference may be
				// changed.
				return computeCacheSize(params);
			}

			@Override
			protected void onPostExecute(String result) {
				showCacheSize(result);
			}

			protected String computeCacheSize(Void... params) {
				return FileUtil.formatDirectorySize(App.getCache().getDiskCache().getCacheDir());
			}

			protected void showCacheSize(String cacheSize) {
				imageCachePreference.setSummary(cacheSize);
			}
		});
	}
}
