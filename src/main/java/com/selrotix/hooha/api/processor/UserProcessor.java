/*
 * Fetches one user's profile, by username or by the literal "me", and stores it in the database.
 * For "me" it also saves the returned id and username into AppSettings. Nothing goes into the
 * result bundle and no change notification is sent.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.hooha.model.UserResultModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;

public class UserProcessor extends ApiRequestBase<UserResultModel> {
    private static final String TAG = Logger.makeTag("UserProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle result) throws HttpStatusException, IOException {
        String username = intent.getStringExtra("com.selrotix.jive.extra.USERNAME");
        String apiEndpoint = "https://alpha-api.app.net/stream/0/users/" + username;

        UserResultModel userResultModel = executor.executeGet(
                new JsonResponseParser<UserResultModel>(UserResultModel.class),
                apiEndpoint, AppSettings.getToken());

        // A null response or data leaves both the database and the settings unchanged.
        if (userResultModel != null && userResultModel.getData() != null) {
            UserModel user = userResultModel.getData();

            ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            dbHelper.startTransaction(db);
            try {
                Logger.debug(TAG, "UserProcessor - got user %s", user.getId());
                // save the user
                dbHelper.insertUser(db, user);

                // Marked successful before the settings are saved, so the user row still commits
                // at endTransaction even if saving a setting throws.
                db.setTransactionSuccessful();
                // The comparison ignores case, so "Me" and "ME" also update the stored identity.
                if (username.equalsIgnoreCase("me")) {
                    // 'me' is the user of the current access token
                    AppSettings.saveUserId(user.getId());
                    AppSettings.saveUsername(user.getUsername());
                }

            } finally {
                db.endTransaction();
            }
        }
    }
}
