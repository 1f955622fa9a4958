/*
 * Fetches a page of up to 20 private-message channels, including markers, message annotations and
 * each channel's most recent message, and stores them in one database transaction. Before the
 * channels are stored, member ids missing from the local user table are passed to a
 * UserListProcessor in the same transaction. Each channel's title is then built from its member
 * ids, with the current user removed. As with channel messages, the last channel carries the full
 * response meta only when a since id was supplied. HAS_MORE is written and the channel list URI is
 * notified even when the response was unusable.
 */
package com.selrotix.hooha.api.processor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.api.ApiRequestBase;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ChannelUris;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.ChannelListResultModel;
import com.selrotix.hooha.model.ChannelModel;
import com.selrotix.hooha.model.MetaModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link ChannelsProcessor} fetches channels from the API and inserts them into the database.
*/
public class ChannelsProcessor extends ApiRequestBase<ChannelListResultModel> {

    private static final String logTag = Logger.makeTag("ChannelsProcessor");
    
    @Override
    public void handle(Context context, Intent intent, Bundle results) throws HttpStatusException, IOException {
        // Stays false if the response is missing data or meta.
        boolean more = false;
        
        String beforeId = intent.getStringExtra("com.selrotix.jive.extra.BEFORE_ID");
        String sinceId = intent.getStringExtra("com.selrotix.jive.extra.SINCE_ID");
        String url = "https://alpha-api.app.net/stream/0/channels?channel_types=net.app.core.pm&include_marker=1&include_message_annotations=1&include_recent_message=1&count="
                + String.valueOf(20);

        if (!TextUtils.isEmpty(beforeId)) {
            url = url + "&before_id=" + beforeId;
        }

        if (!TextUtils.isEmpty(sinceId)) {
            url = url + "&since_id=" + sinceId;
        }

        final JsonResponseParser<ChannelListResultModel> parser = new JsonResponseParser<ChannelListResultModel>(ChannelListResultModel.class);

        final ChannelListResultModel model = executor.executeGet(parser, url, AppSettings.getToken());
        
        if (model != null && model.getData() != null && model.getMeta() != null) {
            ArrayList<ChannelModel> channelModels = model.getData();
            MetaModel restMeta = model.getMeta();

            // meta for every item but the last; it never reports more data
            MetaModel emptyMeta = new MetaModel();
            emptyMeta.setMaxId(restMeta.getMaxId());
            emptyMeta.setMinId(restMeta.getMinId());
            emptyMeta.setMore(false);

            // This checks for null, not emptiness, so an empty since id extra still marks the last
            // channel for the full meta.
            boolean isPaging = (sinceId != null);

            Logger.debug(logTag, "got %d Channels | isMore: %b", channelModels.size(), restMeta.isMore());

            // store them in the db
            ContentDatabaseHelper contentDatabase = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = contentDatabase.getWritableDatabase();
            contentDatabase.startTransaction(db);

            try {
                // This runs before the title loop and inside the open transaction, so anything the
                // nested processor stores is there when titles are looked up.
                fetchUnknownUsers(context, results, channelModels, contentDatabase, db);

                for (int i = 0; i < channelModels.size(); i++) {
                    ChannelModel channel = channelModels.get(i);
                    // The title is derived from the database's view of the other members, not
                    // taken from the API response.
                    channel.setTitle(contentDatabase.getChannelTitles(db, getChannelUserIds(channel)));

                    // for the last item
                    MetaModel curMeta = emptyMeta;
                    // Example: with 5 channels and a since id, channels 0 to 3 get the meta whose
                    // more flag is false, and channel 4 gets the response meta.
                    if(isPaging && i == channelModels.size()-1) {
                        curMeta = restMeta;
                    }

                    contentDatabase.insertChannel(db, channel, curMeta);

                    // The recent message is optional. When present, it is processed and inserted
                    // in the same transaction as its channel.
                    if (channel.getRecentMessage() != null) {
                        AnnotationUtil.processMessage(context, channel.getRecentMessage());
                        contentDatabase.insertMessage(db, channel.getRecentMessage());
                    }
                }

                // results
                MetaModel meta = model.getMeta();
                more = meta.isMore();

                // This is only reached when every channel, recent message and nested user fetch
                // succeeded, so any failure discards the whole page.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        results.putBoolean("com.selrotix.jive.extra.HAS_MORE", more);

        // notify observers of the channel list
        Uri uri = ChannelUris.getChannelsUri();
        Logger.debug(logTag, "notify %s", uri.toString());
        // This runs after the transaction has ended, so observers re-querying the channel list see
        // the committed rows.
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Collects, across all channels, each member id that userExists reports as absent. It then
     * hands the list to a UserListProcessor under the USER_IDS extra, passing the same results
     * bundle. An id missing in two channels is added twice. Nothing is requested when every member
     * is already stored.
     */
    private void fetchUnknownUsers(Context context, Bundle results, ArrayList<ChannelModel> channelModels, ContentDatabaseHelper contentDatabase, SQLiteDatabase db) throws HttpStatusException, IOException {
        ArrayList<String> unknownIds = new ArrayList<String>();

        for (ChannelModel channelModel : channelModels) {
            for (String userId : getChannelUserIds(channelModel)) {
                if ( !contentDatabase.userExists(db, userId)) {
                    unknownIds.add(userId);
                }
            }
        }

        if (unknownIds.size() > 0) {
            Logger.debug(logTag, "got %d unknown users in our channels", unknownIds.size());

            Intent intent = new Intent();
            intent.putExtra("com.selrotix.jive.extra.USER_IDS", unknownIds);

            UserListProcessor processor = new UserListProcessor();
            processor.handle(context, intent, results);
        }
    }


    /**
     * Appends the owner's id to the writers' ids and then removes the current user's id.
     * ArrayList.remove(Object) drops only the first match. Example: writers [u5] and owner "me"
     * give [u5, me], and then [u5].
     */
    private ArrayList<String> getChannelUserIds(ChannelModel channelModel) {
        ArrayList<String> ids = channelModel.getWriters().getUserIds();
        ids.add(channelModel.getOwner().getId());
        ids.remove(AppSettings.getUserId());

        return ids;
    }
}
