/*
 * Fetches one page of up to 20 messages for a channel from the stream API and stores them in the
 * local content database inside a single transaction. The channel id, before id and since id come
 * from intent extras. The since id also decides which meta rows are stored. Each message goes
 * through AnnotationUtil.processMessage before it is inserted. The response's "more" flag is
 * written to the results bundle as HAS_MORE, and it stays false when the response lacks data or
 * meta.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.MessageListResultModel;
import com.selrotix.hooha.model.MessageModel;
import com.selrotix.hooha.model.MetaModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class ChannelMessagesProcessor extends ApiRequestBase<MessageListResultModel> {

    private static final String logTag = Logger.makeTag("ChannelMessagesProcessor");

    @Override
    public void handle(Context context, Intent intent, Bundle results) throws HttpStatusException, IOException {
        // Starts as false so that the early return below reports "no more" when nothing usable
        // came back.
        boolean more = false;

        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String sinceId = intent.getStringExtra("com.selrotix.jive.extra.SINCE_ID");
        String url = "https://alpha-api.app.net/stream/0/channels/"
                + intent.getStringExtra("com.selrotix.jive.extra.CHANNEL_ID")
                + "/messages?include_message_annotations=1&include_deleted=0&count=20";


        // Null and empty ids are both skipped, so a request with neither extra fetches the newest
        // page.
        if (!TextUtils.isEmpty(beforeId)) {
            url = url + "&before_id=" + beforeId;
        }

        if (!TextUtils.isEmpty(sinceId)) {
            url = url + "&since_id=" + sinceId;
        }

        final JsonResponseParser<MessageListResultModel> parser = new JsonResponseParser<MessageListResultModel>(MessageListResultModel.class);

        // executor is inherited from ApiRequestBase, and the request carries the stored access
        // token.
        final MessageListResultModel model = executor.executeGet(parser, url, AppSettings.getToken());

        // This path also writes HAS_MORE, so the caller finds the key even when no data or meta
        // arrived.
        if(model == null || model.getData() == null || model.getMeta() == null) {
            results.putBoolean("com.selrotix.jive.extra.HAS_MORE", more);
            return;
        }

        ArrayList<MessageModel> messages = model.getData();
        MetaModel restMeta = model.getMeta();

        // meta for every item but the last; it never reports more data
        MetaModel emptyMeta = new MetaModel();
        // The copied meta keeps the page's min and max ids, but its more flag is forced to false.
        emptyMeta.setMaxId(restMeta.getMaxId());
        emptyMeta.setMinId(restMeta.getMinId());
        emptyMeta.setMore(false);

        // This checks for null only, so an empty since id extra still counts as paging here,
        // although the URL above ignores it.
        boolean isPaging = (sinceId != null);

        Logger.debug(logTag,"got %d messsages lastItemMeta More %b", messages.size(), restMeta.isMore());

        // store them in the db
        ContentDatabaseHelper contentDatabase = ContentDatabaseHelper.getInstance(context);
        SQLiteDatabase db = contentDatabase.getWritableDatabase();
        // setTransactionSuccessful is reached only after every insert succeeds. An exception in
        // any message therefore rolls back the whole page through endTransaction in the finally
        // block.
        contentDatabase.startTransaction(db);

        try {
            for (int i = 0; i < messages.size(); i++) {
                MessageModel msg = messages.get(i);

                // Example: with 20 messages and a since id present, messages 0 to 18 get the
                // copied meta and message 19 gets the response meta. With no since id, all 20 get
                // the copied meta.
                MetaModel curMeta = emptyMeta;

                // for the last item
                if (isPaging && i == messages.size() - 1) {
                    curMeta = restMeta;
                }

                // Annotations are processed before the insert, so the stored row reflects that
                // processing.
                AnnotationUtil.processMessage(context, msg);

                contentDatabase.insertMessageWithMeta(db, msg, curMeta);
            }

            // results
            MetaModel meta = model.getMeta();
            // The reported flag comes from the response meta, whatever meta each stored row
            // received.
            more = meta.isMore();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        results.putBoolean("com.selrotix.jive.extra.HAS_MORE", more);
    }
}
