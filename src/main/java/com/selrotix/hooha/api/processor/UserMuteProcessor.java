/*
 * Mutes or unmutes a user, depending on the type fixed at construction. MUTE sends an empty form
 * POST to the user's mute URL, and UNMUTE sends a DELETE to the same URL. The user in the response
 * is stored through storeUser inside a single transaction. Nothing is stored when the response or
 * its data is null.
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

public class UserMuteProcessor extends ApiRequestBase<UserResultModel> {

    private static final String TAG = Logger.makeTag("UserMuteProcessor");

    public enum MuteType {
        MUTE,
        UNMUTE
    }

    /**
     * This is fixed per instance, so each processor only mutes or only unmutes.
     */
    private final MuteType muteType;

    public UserMuteProcessor(final MuteType muteType) {
        this.muteType = muteType;
    }

    @Override
    public void handle(final Context context, final Intent intent, final Bundle results) throws HttpStatusException, IOException {
        // The URL is built from the USERNAME extra, unlike the follow processor, which reads
        // USER_ID.
        String url = "https://alpha-api.app.net/stream/0/users/"
                + intent.getStringExtra("com.selrotix.jive.extra.USERNAME") + "/mute";

        JsonResponseParser<UserResultModel> parser = new JsonResponseParser<UserResultModel>(UserResultModel.class);

        // If muteType is null, no request is made and storeUser returns at once on the null model.
        UserResultModel model = null;

        if (muteType == MuteType.MUTE) {
            model = executor.executeFormPost(parser, url, new ArrayList(), AppSettings.getToken());
        }
        else if (muteType == MuteType.UNMUTE) {
            model = executor.executeDelete(parser, url, AppSettings.getToken());
        }

        // No HAS_MORE flag and no content notification are produced, so the results bundle stays
        // unchanged.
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
