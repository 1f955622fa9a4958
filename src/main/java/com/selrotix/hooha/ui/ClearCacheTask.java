/*
 * Clears the image cache off the main thread, showing "Clearing..." as the preference summary
 * meanwhile and then the disk cache size left afterwards.
 */
package com.selrotix.hooha.ui;

import android.os.AsyncTask;

import com.selrotix.hooha.App;
import com.selrotix.lib.util.FileUtil;

class ClearCacheTask extends AsyncTask<Void, Void, String> {
    final SettingsActivity activity;

    ClearCacheTask(SettingsActivity settingsActivity) {
        super();
        this.activity = settingsActivity;
    }

    protected String doInBackground(Void... params) {
        return clearCache(params);
    }

    protected void onPostExecute(String summary) {
        showResult(summary);
    }

    protected void onPreExecute() {
        this.activity.imageCachePreference.setSummary("Clearing...");
    }

    protected String clearCache(Void... params) {
        App.getCache().clearCache();
        return FileUtil.formatSize(App.getCache().getDiskCacheSize());
    }

    protected void showResult(String summary) {
        // A cancelled task leaves both the summary and the activity's task reference untouched;
        // otherwise that reference is cleared before the summary is set.
        if (!isCancelled()) {
            this.activity.clearCacheTask = null;
            this.activity.imageCachePreference.setSummary(summary);
        }
    }
}
