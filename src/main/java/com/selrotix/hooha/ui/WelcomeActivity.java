/*
 * Acts as the entry screen. Signed-out users see the welcome list fragment. Signed-in users go
 * straight to the main screen, unless the saved version code is below 20, in which case a dialog
 * offers a new login or closes the app. onStart repeats the signed-in check while the activity is
 * not finishing, so the dialog reappears on each return. After onCreate has already gone to main,
 * that check is skipped.
 */
package com.selrotix.hooha.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.Dialogs;
import com.selrotix.hooha.ui.fragment.WelcomeListFragment;
import com.selrotix.lib.util.Logger;

public class WelcomeActivity extends BaseActivity {
	private static final String LOG_TAG = Logger.makeTag("WelcomeActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);

		String welcomeMsg = "";

		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setIcon(R.drawable.ic_action_dash);
		setTitle("");
		setSkipExitAnimation(true);

		App.disableStrictMode();

		if (!App.isLoggedIn()) {
			Logger.debug(LOG_TAG, "onCreate welcome");
			welcomeMsg = getString(R.string.dash_for_app_dot_net);
			setTitle(welcomeMsg);

			FragmentManager fm = getSupportFragmentManager();
			Fragment frag = fm.findFragmentById(android.R.id.content);
			// Reuses a restored fragment instead of stacking a second one on recreation.
			if (frag == null) {
				frag = new WelcomeListFragment();
				fm.beginTransaction()
						.add(android.R.id.content, frag)
						.commit();
			}
		} else if (!needsAuthUpdate()) {
			goToMain();
		}
	}

	private void showAuthUpdateDialog() {
		Dialogs.createAuthUpdateDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				getNavigator().openLogin();
			}
		},
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isFinishing()) {
			checkLogin();
		}
	}

	private void checkLogin() {
		if (App.isLoggedIn()) {
			if (needsAuthUpdate()) { //user update
				showAuthUpdateDialog();
			} else {
				goToMain();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The task is moved to the back first, then the default handling finishes this activity.
		moveTaskToBack(true);
		super.onBackPressed();
	}

	private boolean needsAuthUpdate() {
		// A stored code of 19 or lower requires the re-login dialog; 20 or more goes on normally.
		return AppSettings.getVersionCode() < 20;
	}

	private void goToMain() {
		Logger.debug(LOG_TAG, "goToMain");
		getNavigator().openMainActivity(false);
		// Finishing removes the welcome screen, so pressing back from main does not return here.
		finish();
	}
}
