/*
 * Looks up a batch of users by id in one request and stores each returned user in a single
 * database transaction. It writes nothing to the result bundle and sends no change notification.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.UserListResultModel;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class UserListProcessor extends ApiRequestBase<UserListResultModel> {
    private static final String TAG = Logger.makeTag("UserListProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle result) throws HttpStatusException, IOException {
        ArrayList<String> userIds = intent.getStringArrayListExtra("com.selrotix.jive.extra.USER_IDS");
        // The ids are joined with commas, so ["12", "34"] gives "users?ids=12,34". An empty list
        // leaves nothing after "ids=".
        String apiEndpoint = "https://alpha-api.app.net/stream/0/users?ids=" + TextUtils.join(",", userIds);
        UserListResultModel resultModel = executor.executeGet(
                new JsonResponseParser<UserListResultModel>(UserListResultModel.class),
                apiEndpoint,
                AppSettings.getToken());
        // A null response or data list skips the database work entirely.
        if (resultModel != null && resultModel.getData() != null) {
            ArrayList<UserModel> users = resultModel.getData();
            Logger.debug(TAG, "got %d Users ", users.size());

            ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.startTransaction(db);
            try {
                for (UserModel user : users) {
                    dbHelper.insertUser(db, user);
                }
                // Marked successful only after every insert returns. If one insert throws,
                // endTransaction rolls back every user of this batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
    }
}
