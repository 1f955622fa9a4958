/*
 * Flips whether the activity's tag is starred by deleting or inserting its starred-tag row through
 * the content resolver, then notifies observers of the starred tags list. The activity's starred
 * flag is updated on the background thread right after each write, and the main-thread step reads
 * it to pick the message.
 */
package com.selrotix.hooha.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.StarredTagUris;
import com.selrotix.lib.util.Logger;

class ToggleStarTask extends AsyncTask<Void, Void, Boolean> {
    final TagActivity activity;

    ToggleStarTask(TagActivity tagActivity) {
        super();
        this.activity = tagActivity;
    }

    protected Boolean doInBackground(Void... params) {
        return toggleStar(params);
    }

    protected void onPostExecute(Boolean success) {
        onToggleResult(success);
    }

    protected Boolean toggleStar(Void... args) {
        try {
            Uri starredTagUri = StarredTagUris.getStarredTagUri(this.activity.tag);
            if (this.activity.starred) {
                this.activity.getContentResolver().delete(starredTagUri, null, null);
                this.activity.starred = false;
            } else {
                this.activity.getContentResolver().insert(starredTagUri, null);
                this.activity.starred = true;
            }
            this.activity.getContentResolver().notifyChange(StarredTagUris.getStarredTagsUri(), null);
            return true;
        } catch (Exception e) {
            Logger.error(TagActivity.LOG_TAG, "ToggleStarTask error", e);
            return false;
        }
    }

    protected void onToggleResult(Boolean success) {
        // A message appears only on success, but the options menu is redrawn and the progress
        // hidden in either case.
        if (success) {
            if (this.activity.starred) {
                this.activity.showInfo(this.activity.getString(R.string.star_saved));
            } else {
                this.activity.showInfo(this.activity.getString(R.string.star_removed));
            }
        }
        this.activity.invalidateOptionsMenu();
        this.activity.hideProgress();
    }
}
