/*
 * Follows or unfollows a user, depending on the type fixed at construction. FOLLOW sends an empty
 * form POST to the user's follow URL, and UNFOLLOW sends a DELETE to the same URL. The user
 * returned by the API is stored through storeUser in a single transaction. Nothing is stored when
 * the response or its data is null.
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
import java.util.ArrayList;

public class UserFollowProcessor extends ApiRequestBase<UserResultModel> {

    private static final String TAG = Logger.makeTag("UserFollowProcessor");

    public enum FollowType {
        FOLLOW,
        UNFOLLOW
    }

    /**
     * This is fixed per instance, so each processor performs only one direction of the change.
     */
    private final FollowType followType;

    public UserFollowProcessor(final FollowType followType) {
        this.followType = followType;
    }

    @Override
    public void handle(final Context context, final Intent intent, final Bundle results) throws HttpStatusException, IOException {
        String url = "https://alpha-api.app.net/stream/0/users/"
                + intent.getStringExtra("com.selrotix.jive.extra.USER_ID") + "/follow";

        JsonResponseParser<UserResultModel> parser = new JsonResponseParser<UserResultModel>(UserResultModel.class);

        // If followType is null, neither branch runs and storeUser returns immediately on the null
        // model.
        UserResultModel model = null;

        if (followType == FollowType.FOLLOW) {
            // The follow request has an empty form body, and the target user is identified only by
            // the URL.
            model = executor.executeFormPost(parser, url, new ArrayList(), AppSettings.getToken());
        }
        else if (followType == FollowType.UNFOLLOW) {
            model = executor.executeDelete(parser, url, AppSettings.getToken());
        }

        // No HAS_MORE flag or content notification is produced here. The results bundle is left
        // untouched.
        storeUser(model, context);
    }

    /**
     * This is public, so an already parsed UserResultModel can be stored without a request.
     */
    public void storeUser(final UserResultModel model, final Context context) {
        if( model == null || model.getData() == null)
            return;

        final UserModel user = model.getData();

        // store the user in the db
        ContentDatabaseHelper contentDatabase = ContentDatabaseHelper.getInstance(context);
        SQLiteDatabase db = contentDatabase.getWritableDatabase();
        contentDatabase.startTransaction(db);

        try {
            Logger.debug(TAG, "got user %s", user.getId());
            contentDatabase.insertUser(db, user);

            // This is reached only if insertUser returns normally. Otherwise endTransaction
            // discards the insert.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
}
