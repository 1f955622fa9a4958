/*
 * Downloads the current list of top hashtags from a fixed endpoint, writes each non-empty tag to
 * the database in one transaction, and then notifies observers of the top-tag URI. Nothing is
 * written to the result bundle. A null response or tag list leaves both the database and observers
 * untouched.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.data.TopTagContract;
import com.selrotix.hooha.model.TopHashtagsResultModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class TopHashtagsProcessor extends ApiRequestBase<TopHashtagsResultModel> {
    private static final String TAG = Logger.makeTag("TopHashtagsProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle result) throws HttpStatusException, IOException {

        // No extras are read from the intent, so every call requests the same URL.
        TopHashtagsResultModel resultModel = executor.executeGet(
                        new JsonResponseParser<TopHashtagsResultModel>(TopHashtagsResultModel.class),
                        "https://tags-service.example/top/hashtags",
                        AppSettings.getToken());

        if (resultModel != null && resultModel.getTags() != null) {

            ArrayList<String> tags = resultModel.getTags();
            Logger.debug(TAG, "TopHashtagsProcessor - got %d tags", tags.size());
            // insert the top tags
            ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            dbHelper.startTransaction(db);
            try {
                for (String tag : tags) {
                    // skip empty tags
                    if(!TextUtils.isEmpty(tag)) {
                        dbHelper.insertTopTag(db, tag);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            Uri topTagsUri = TopTagContract.tagUri();
            Logger.debug(TAG, "TopHashtagsProcessor URI NOTIFY %s", topTagsUri.toString());
            // notify anyone listening
            context.getContentResolver().notifyChange(topTagsUri, null);

        }
    }

}
