/*
 * Checks in the background whether the activity's tag has a starred-tag row and stores the answer
 * in the activity's starred flag. On the main thread it then redraws the options menu and hides
 * the loading progress. The query asks only for the _id column because only the row count matters.
 */
package com.selrotix.hooha.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.selrotix.hooha.R;
import com.selrotix.hooha.data.StarredTagUris;
import com.selrotix.lib.util.Logger;

class UpdateIfStarredTask extends AsyncTask<Void, Void, Void> {
    final TagActivity activity;

    UpdateIfStarredTask(TagActivity tagActivity) {
        super();
        this.activity = tagActivity;
    }

    protected Void doInBackground(Void... params) {
        return updateStarState(params);
    }

    protected void onPostExecute(Void result) {
        onUpdateResult(result);
    }

    protected void onPreExecute() {
        this.activity.showProgress(this.activity.getString(R.string.loading));
    }

    protected Void updateStarState(Void... params) {
        Cursor cursor = null;
        try {
            cursor = this.activity.getContentResolver().query(StarredTagUris.getStarredTagUri(this.activity.tag), new String[]{"_id"}, null, null, null);
            boolean starred;
            // A null cursor or zero rows both mean not starred; a count of 1, for example, sets
            // starred to true.
            if (cursor == null || cursor.getCount() <= 0) {
                starred = false;
            } else {
                starred = true;
            }
            this.activity.starred = starred;
            if (cursor != null) {
                Logger.info(TagActivity.LOG_TAG, "UpdateIfStarredTask count %d", cursor.getCount());
            }
            if (cursor == null) {
                return null;
            }
            cursor.close();
            return null;
        } catch (Exception e) {
            Logger.error(TagActivity.LOG_TAG, "UpdateIfStarredTask error", e);
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    protected void onUpdateResult(Void result) {
        this.activity.invalidateOptionsMenu();
        this.activity.hideProgress();
    }
}
