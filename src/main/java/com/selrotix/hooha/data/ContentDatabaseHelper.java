/*
 * Caches social-network data (users, posts, channels and messages) in local SQLite tables and
 * reads it back as cursors. Each timeline, profile list, tag list or search result is a link table
 * holding post or user ids, which the query methods join to the post and user rows when reading.
 * An insert writes the user row first, then the post or message row, then the link row, and stops
 * with a logged error at the first step whose insert returns a row id of zero or less. Old link
 * rows are trimmed by reading one page of created_at values, newest first, and deleting rows older
 * than the last value on that page. The data methods take the SQLiteDatabase from the caller, so
 * opening it and wrapping batches in startTransaction is the caller's job; the helper itself is
 * one shared object handed out by getInstance.
 */
package com.selrotix.hooha.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.selrotix.hooha.model.ChannelModel;
import com.selrotix.hooha.model.MessageModel;
import com.selrotix.hooha.model.MetaModel;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.lib.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.codehaus.jackson.map.util.ISO8601Utils;

/**
 * Content Database Helper
 */
public class ContentDatabaseHelper extends DBOpenHelper {
    /**
     * Log tag passed to the Logger calls in this class.
     */
    private static final String TAG = Logger.makeTag("DBHelper");

    /**
     * Created on the first getInstance call and reused after that; only getInstance reads or
     * writes it.
     */
    private static ContentDatabaseHelper instance;

    /**
     *
     * Returns the one and only ContentDatabaseHelper instance.
     * The context passed is only used for the first constructor call (singleton)
     * @return the Singleton ContentDatabaseHelper
     */
    public static synchronized ContentDatabaseHelper getInstance(Context context){
        // Because the method is synchronized on the class, two threads making the first call
        // together still get one helper; the context passed on any later call is ignored.
        if (instance == null) {
            instance = new ContentDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Constructor for ContentDatabaseHelper (SINGLETON)
     *
     * @param context context
     */
    private ContentDatabaseHelper(Context context) {
        // The constructor is private, so getInstance is the only way to obtain a helper.
        super(context);
    }

    /**
     * Opens a transaction on the caller's database and does nothing for a null db; each successful
     * start still needs the caller's matching setTransactionSuccessful and endTransaction on the
     * same db for the writes to commit.
     */
    public void startTransaction(SQLiteDatabase db) {
        if (db != null) {
            // The WAL check comes from the parent helper; when it is true, the non-exclusive form
            // is used so readers are not locked out for the length of the transaction.
            if (isWalEnabled()) {
                db.beginTransactionNonExclusive();
            } else {
                // Use exclusive lock for non WAL enabled devices.
                db.beginTransaction();
            }
        }
    }

    /**
     * Method that list streams from database
     *
     * @return {@link Cursor}
     */
    public Cursor queryStream(SQLiteDatabase db, String[] projection) {
        // Rows are ordered by the stream link's created_at, not the post's; for a repost that is
        // the repost's time, because buildPostLinkValues takes created_at from the wrapper while
        // post_id points at the original post.
        Logger.debug(TAG, "listStream");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // With inner joins, a stream row whose post row or author row is missing is left out of
        // the result.
        qb.setTables("stream " +
                "INNER JOIN post ON stream.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");

        // No selection is given, so every stream row that survives the joins is returned.
        return queryWithBuilder(db, qb,  projection, null, null, "stream.created_at DESC");
    }

    /**
     * Reads the global timeline the same way as queryStream: link rows joined to post and author,
     * newest link first.
     */
    public Cursor queryGlobal(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listGlobal");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("global " +
                "INNER JOIN post ON global.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");

        return queryWithBuilder(db,  qb, projection, null, null, "global.created_at DESC");
    }

    /**
     * Reads the mention timeline with the same join and newest-first ordering as queryStream.
     */
    public Cursor queryMentions(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listMentions");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("mention " +
                "INNER JOIN post ON mention.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");

        return queryWithBuilder(db,  qb, projection, null, null, "mention.created_at DESC");
    }

    /**
     * Lists the posts of one thread whose post row is not marked deleted, ordered by the thread
     * link's created_at.
     */
    public Cursor queryThreadPosts(SQLiteDatabase db, String[] projection, String threadId) {
        Logger.debug(TAG, "listThread id %s", threadId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("thread " +
                "INNER JOIN post ON thread.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");

        // buildPostValues stores is_deleted from a boolean, which Android binds as 1 or 0, so the
        // "0" argument keeps only posts that were not deleted.
        String selection = "thread.thread_id = ? " + "AND " +
                "post.is_deleted = ?";

        String[] selectionArgs = { threadId, "0" };

        // The sort order is ascending here, unlike the timelines, so a thread reads oldest post
        // first.
        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "thread.created_at");
    }

    /**
     * Reports whether a post row with this id is stored; only the id column is fetched, and a null
     * cursor counts as absent.
     */
    public boolean postExists(SQLiteDatabase db, String postId) {
        Logger.debug(TAG, "postExists %s", postId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("post");

        String selection = "id = ?";
        String[] selectionArgs = { postId };
        String[] projection = {"id"};

        Cursor cursor = queryWithBuilder(db, qb, projection, selection, selectionArgs, null);

        boolean exists = false;
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }

        return exists;
    }

    /**
     * Returns the stored thread_id of a post, or null when no row matches or the stored value is
     * NULL.
     */
    public String getPostThreadId(SQLiteDatabase db, String postId) {
        Logger.debug(TAG, "getPostThreadId %s", postId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("post");

        String selection = "id = ?";
        String[] selectionArgs = { postId };
        String[] projection = {"thread_id"};

        Cursor cursor = queryWithBuilder(db, qb, projection, selection, selectionArgs, null);

        String threadId = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The count check and moveToFirst both guard the read, so an empty result leaves
                // threadId null instead of throwing.
                if (cursor.moveToFirst()) {
                    threadId = cursor.getString(0);
                }
            }
            cursor.close();
        }
        return threadId;
    }

    /**
     * Lists posts linked to one user's profile timeline, newest link first.
     */
    public Cursor queryUserPosts(SQLiteDatabase db, String[] projection, String username) {
        // remove users '@' symbol
        username = username.replace("@", "");
        // replace removes every '@' in the name, not only a leading one; for example "@bob"
        // becomes "bob".
        Logger.debug(TAG, "listUserPosts %s", username);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_post " +
                "INNER JOIN post ON user_post.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");
        // build search predicates
        String selection = "by_username = ?";
        String[] selectionArgs = { username };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "user_post.created_at DESC");
    }

    /**
     * Lists posts linked to one tag, newest link first.
     */
    public Cursor queryTagPosts(SQLiteDatabase db, String[] projection, String tag) {
        // remove tags '#' symbol
        tag = tag.replace("#", "").toLowerCase();
        // The tag is normalised the same way insertTagPost stores it: "#Android" becomes
        // "android". toLowerCase uses the default locale.
        Logger.debug(TAG, "listTagPosts %s", tag);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tag_post " +
                "INNER JOIN post ON tag_post.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");
        // build search predicates
        String selection = "tag_name = ?";
        String[] selectionArgs = { tag };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "tag_post.created_at DESC");
    }

    /**
     * Lists posts a user starred, keyed by the '@'-stripped username that insertStarredPost writes
     * into by_username.
     */
    public Cursor queryUserStarredPosts(SQLiteDatabase db, String[] projection, String username) {
        // remove users '@' symbol
        username = username.replace("@", "");
        Logger.debug(TAG, "listUserStarredPosts %s", username);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("starred_post " +
                "INNER JOIN post ON starred_post.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");
        // build search predicates
        String selection = "by_username = ?";
        String[] selectionArgs = { username };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "starred_post.created_at DESC");
    }

    /**
     * The username is matched exactly as given, with no '@' removal; at most the user rows with
     * that name are returned, in no set order.
     */
    public Cursor queryUserByUsername(SQLiteDatabase db, String[] projection, String username) {
        Logger.debug(TAG, "getUserByUsername");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user");

        String selection = "username = ?";
        String[] selectionArgs = { username };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, null);
    }

    /**
     * Lists the users following a profile: the link rows carry the profile's username plus the
     * follower's user id, which is joined to the user table.
     */
    public Cursor queryUserFollowers(SQLiteDatabase db, String[] projection, String username) {
        // remove users '@' symbol
        username = username.replace("@", "");
        Logger.debug(TAG, "listUserFollowers %s", username);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_follower INNER JOIN user ON user_follower.follower_user_id = user.id");

        String selection = "user_follower.username = ?";
        String[] selectionArgs = { username };

        // Ordered by the link table's _id column, not by any user field.
        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "user_follower._id");
    }

    /**
     * Mirror of queryUserFollowers for the accounts the profile follows, joined through
     * following_user_id.
     */
    public Cursor queryUserFollowings(SQLiteDatabase db, String[] projection, String username) {
        // remove users '@' symbol
        username = username.replace("@", "");
        Logger.debug(TAG, "listUserFollowings %s", username);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_following INNER JOIN user ON user_following.following_user_id = user.id");

        String selection = "user_following.username = ?";
        String[] selectionArgs = { username };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "user_following._id");
    }

    /**
     * Lists muted users through the user_muted link table.
     */
    public Cursor queryUserMuteds(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listUserMuteds");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_muted INNER JOIN user ON user_muted.muted_user_id = user.id");

        // The filter reads the user row, not the link row, so a linked user whose stored you_muted
        // is not 1 is left out.
        String selection = "user.you_muted = ?";
        String[] selectionArgs = { "1" };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "user_muted._id");
    }

    /**
     * Returns the whole stored user search result; insertUserSearch fills it and deleteUserSearch
     * clears it.
     */
    public Cursor queryUserSearch(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listUserSearch");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_search INNER JOIN user ON user_search.search_user_id = user.id");

        return queryWithBuilder(db, qb,  projection, null, null, "user_search._id");
    }

    /**
     * Returns the whole stored top-mentions user list, ordered by the link table's _id.
     */
    public Cursor queryUserTopMentions(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listUserTopMentions");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_top_mentions INNER JOIN user ON user_top_mentions.top_user_id = user.id");

        return queryWithBuilder(db, qb, projection, null, null, "user_top_mentions._id");
    }

    /**
     * Lists users who starred one post, matched by the post id written by insertUserStarrer.
     */
    public Cursor queryUserStarrers(SQLiteDatabase db, String[] projection, String postId) {
        Logger.debug(TAG, "listUserStarrers postId %s", postId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_starrers INNER JOIN user ON user_starrers.starrer_user_id = user.id");

        String selection = "starred_post_id = ?";
        String[] selectionArgs = { postId };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "user_starrers._id");
    }

    /**
     * Lists users who reposted one post, matched by the post id written by insertUserReposter.
     */
    public Cursor queryUserReposters(SQLiteDatabase db, String[] projection, String postId) {
        Logger.debug(TAG, "listUserReposters postId %s", postId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_reposters INNER JOIN user ON user_reposters.reposter_user_id = user.id");

        String selection = "reposted_post_id = ?";
        String[] selectionArgs = { postId };

        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "user_reposters._id");
    }

    /**
     * Lists starred tags in alphabetical order of tag_name.
     */
    public Cursor queryStarredTags(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listStarredTags");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("starred_tag");

        return queryWithBuilder(db, qb, projection, null, null, "starred_tag.tag_name");
    }

    /**
     * Looks up one starred tag by exact name; unlike the tag post methods, no '#' is removed and
     * no lowercasing is done.
     */
    public Cursor queryStarredTag(SQLiteDatabase db, String[] projection, String tag) {
        Logger.debug(TAG, "listStarredTag");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("starred_tag");

        String selection = "tag_name = ?";
        String[] selectionArgs = { tag };


        return queryWithBuilder(db, qb, projection, selection, selectionArgs, "starred_tag.tag_name");
    }

    /**
     * No ORDER BY is passed, so the rows come back in whatever order SQLite yields.
     */
    public Cursor queryTopTags(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listTopTags");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("top_tag");

        return queryWithBuilder(db,qb, projection, null, null, null);
    }

    /**
     * Lists channels together with their most recent message and that message's author.
     */
    public Cursor queryChannels(SQLiteDatabase db, String[] projection) {
        Logger.debug(TAG, "listChannels %s", Arrays.toString(projection));
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Because the join runs through recent_message_id, a channel stored without a recent
        // message, which buildChannelValues leaves unset, does not appear here.
        qb.setTables("channel" +
                " INNER JOIN message ON message.id = channel.recent_message_id" +
                " INNER JOIN user ON user.id = message.user_id");

        return queryWithBuilder(db, qb, projection, null, null, "channel._id");
    }

    /**
     * Reports whether a user row with this id is stored; a null cursor counts as absent.
     */
    public boolean userExists(SQLiteDatabase db, String userId) {
        Logger.debug(TAG, "userExists %s", userId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user");

        String selection = "id = ?";
        String[] selectionArgs = { userId };
        String[] projection = { "id" };

        Cursor cursor = queryWithBuilder(db, qb,  projection, selection, selectionArgs, null);

        boolean exists = false;
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }

        return exists;
    }

    /**
     * Builds a comma-separated string of the usernames for the given user ids.
     */
    public String getChannelTitles(SQLiteDatabase db, ArrayList<String> userIds) {
        Logger.debug(TAG, "getChannelTitle for Ids %s", Arrays.toString(userIds.toArray()));
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // one bound placeholder per user id
        String selection = "id IN (" +
                TextUtils.join(",", Collections.nCopies(userIds.size(), "?")) +
                ")";
        // An id that appears twice in the list still yields that username once, since IN matches
        // each user row at most once.
        String[] selectionArgs = userIds.toArray(new String[userIds.size()]);
        String[] projection = {"username"};

        qb.setTables("user");

        ArrayList<String> items = new ArrayList<>();
        Cursor cursor = queryWithBuilder(db, qb, projection, selection, selectionArgs, null);
        try {
            // The cursor starts before the first row, so moveToNext visits every returned row in
            // turn.
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        // No sort order is given, so the names come back in whatever order SQLite returns, for
        // example "alice, bob".
        return TextUtils.join(", ", items);
    }

    /**
     * Lists the messages of one channel with their metadata and author, oldest first.
     */
    public Cursor queryMessages(SQLiteDatabase db, String[] projection, String channelId) {
        Logger.debug(TAG, "listMessages %s", channelId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The inner join to message_meta means that only messages stored through
        // insertMessageWithMeta show up; a message written by insertMessage alone, such as a
        // channel's recent message, is left out.
        qb.setTables("channel" +
                " INNER JOIN message ON message.channel_id = channel.id" +
                " INNER JOIN message_meta ON message_meta.message_id = message.id" +
                " INNER JOIN user ON message.user_id = user.id");

        String selection = "channel_id = ?";
        String[] selectionArgs = { channelId };

        return queryWithBuilder(db, qb,  projection, selection, selectionArgs, "message.created_at");
    }

    /**
     * Stores a post, then links it into the stream timeline; the link is written only when
     * insertPost returned a positive row id.
     */
    public void insertStreamPost(SQLiteDatabase db, PostModel post, MetaModel meta) {
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues streamValues = buildPostLinkValues(post, meta);
            // For a repost, the link's post_id points at the original post, so these two columns
            // keep the reposter's username and the repost's own id.
            if(post.getRepostOf() != null) {
                streamValues.put("repost_username", post.getUser().getUsername());
                streamValues.put("repost_id", post.getId());
            }
            // SQLiteDatabase.insert returns -1 on failure, so any result of zero or less is logged
            // as an error; nothing is thrown and the method returns normally.
            result = db.insert("stream", null, streamValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - stream - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - stream - result : (%d)", result);
        }
    }

    /**
     * Same steps as insertStreamPost for the global timeline, without the repost columns.
     */
    public void insertGlobalPost(SQLiteDatabase db, PostModel post, MetaModel meta) {
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues globalValues = buildPostLinkValues(post, meta);
            result = db.insert("global", null, globalValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - global - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - global - result : (%d)", result);
        }
    }

    /**
     * Same steps as insertStreamPost for the mention timeline, without the repost columns.
     */
    public void insertMentionPost(SQLiteDatabase db, PostModel post, MetaModel meta) {
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues mentionValues = buildPostLinkValues(post, meta);
            result = db.insert("mention", null, mentionValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - mention - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - mention - result : (%d)", result);
        }
    }

    /**
     * Stores a post and links it into its thread; the thread_id comes from the post passed in, and
     * queryThreadPosts and deleteThread select on that column.
     */
    public void insertThreadPost(SQLiteDatabase db, PostModel post, MetaModel meta) {
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues threadValues = buildPostLinkValues(post, meta);
            threadValues.put("thread_id", post.getThreadId());
            result = db.insert("thread", null, threadValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - thread - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - thread - result : (%d)", result);
        }
    }

    /**
     * Stores a post and links it into a profile timeline under the post author's username as
     * returned by getUsername, without '@' removal.
     */
    public void insertUserPost(SQLiteDatabase db, PostModel post, MetaModel meta) {
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues userPostValues = buildPostLinkValues(post, meta);
            userPostValues.put("by_username", post.getUser().getUsername());
            if(post.getRepostOf() != null) {
                // For a repost, the reposter is the user of the wrapper post, which is the name
                // written here and into by_username.
                userPostValues.put("repost_username", post.getUser().getUsername());
                userPostValues.put("repost_id", post.getId());
            }
            Logger.debug(TAG, "insertUserPost id %s username (%s)", post.getId(), post.getUser().getUsername());
            result = db.insert("user_post", null, userPostValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - user post - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - user post - result : (%d)", result);
        }
    }

    /**
     * Stores a post and links it under a normalised tag, the same form queryTagPosts and
     * deleteTagPostsOlderThanTop search for.
     */
    public void insertTagPost(SQLiteDatabase db, PostModel post, String tagName, MetaModel meta) {
        // remove # if tags
        tagName = tagName.replace("#", "").toLowerCase();
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues tagPostValues = buildPostLinkValues(post, meta);
            tagPostValues.put("tag_name", tagName);
            result = db.insert("tag_post", null, tagPostValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - tag - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - tag - result : (%d)", result);
        }
    }

    /**
     * Stores a post and links it under the '@'-stripped name of the user who starred it.
     */
    public void insertStarredPost(SQLiteDatabase db, PostModel post, String username, MetaModel meta) {
        // remove users '@' symbol
        username = username.replace("@", "");
        long result;
        result = insertPost(db, post);
        if (result > 0) {
            ContentValues starredPostValues = buildPostLinkValues(post, meta);
            starredPostValues.put("by_username", username);
            result = db.insert("starred_post", null, starredPostValues);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post link - starred - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting post - starred - result : (%d)", result);
        }
    }

    /**
     * Builds the columns shared by every post link table. Example: a repost with id "20" of post
     * "10", with no meta, gives post_id "10", min_id "10", max_id "10", more false, and created_at
     * from the repost.
     */
    private ContentValues buildPostLinkValues(PostModel post, MetaModel meta) {
        ContentValues values = new ContentValues();

        // A repost links to the original post, because buildPostValues stores only the original in
        // the post table.
        PostModel postToLink = post.getRepostOf() != null ? post.getRepostOf() : post;
        String id = postToLink.getId();

        values.put("post_id", id);
        // The ISO 8601 timestamp is stored as epoch milliseconds, which is what the created_at
        // sorts and the older-than deletes compare.
        values.put("created_at",
                ISO8601Utils.parse(post.getCreatedAt()).getTime());

        // if there is no metaModel set id to them self
        values.put("min_id", meta != null ? meta.getMinId() : id);
        values.put("max_id", meta != null ? meta.getMaxId() : id);
        values.put("more", meta != null ? meta.isMore() : false);
        return values;
    }

    /**
     * Writes the author's user row and then the post row, returning the user insert result if that
     * step fails and otherwise the post insert result.
     */
    public long insertPost(SQLiteDatabase db, PostModel post) {
        long result;
        // For a repost the original author is stored, matching the original post that
        // buildPostValues writes; the reposter's user row is not inserted here.
        if (post.getRepostOf() == null)
            result = insertUser(db, post.getUser());
        else
            result = insertUser(db, post.getRepostOf().getUser());
        if (result > 0) {
            result = insertPostRow(db, post);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting post - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Inserts one post row and logs a result of zero or less; the caller decides whether to
     * continue.
     */
    private long insertPostRow(SQLiteDatabase db, PostModel post) {
        long result = db.insert("post", null, buildPostValues(post));
        if (result <= 0) {
            Logger.error(TAG, "Error inserting post result : (%d)", result);
        }
        return result;
    }

    /**
     * Maps a post to post table columns; for a repost every value is taken from the original, so
     * the wrapper's own id never becomes a post row.
     */
    private ContentValues buildPostValues(PostModel post) {
        ContentValues values = new ContentValues();

        PostModel postToLink = post.getRepostOf() != null ? post.getRepostOf() : post;

        values.put("id", postToLink.getId());
        values.put("text", postToLink.getText());
        values.put("html", postToLink.getHtml());
        values.put("created_at",
                ISO8601Utils.parse(postToLink.getCreatedAt()).getTime());
        values.put("reply_to", postToLink.getReplyTo());
        values.put("is_deleted", postToLink.isDeleted());
        values.put("thread_id", postToLink.getThreadId());
        values.put("num_replies", postToLink.getNumReplies());
        values.put("num_reposts", postToLink.getNumReposts());
        values.put("num_stars", postToLink.getNumStars());
        values.put("is_deleted", postToLink.isDeleted());
        values.put("user_id", postToLink.getUser().getId());
        values.put("you_starred", postToLink.isYouStarred());
        values.put("img_urls", postToLink.getImageUrls());
        values.put("img_width", postToLink.getImageWidth());
        values.put("img_height", postToLink.getImageHeight());

        values.put("loc_name", postToLink.getLocationName());
        values.put("loc_lat", postToLink.getLatitude());
        values.put("loc_lon", postToLink.getLongitude());

        return values;
    }

    /**
     * Inserts one user row and returns the new row id, or zero or less on failure after logging
     * it.
     */
    public long insertUser(SQLiteDatabase db, UserModel user) {
        long result;
        result = db.insert("user", null, buildUserValues(user));
        if (result <= 0) {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Maps a user to user table columns; the description, avatar, cover, created_at and counts are
     * each put only when present, otherwise the column is left out of the insert.
     */
    private ContentValues buildUserValues(UserModel user) {
        ContentValues values = new ContentValues();

        values.put("id", user.getId());
        values.put("username", user.getUsername());
        values.put("name", user.getName());

        if (user.getDescription() != null) {
            values.put("description_txt", user.getDescription().getText());
            values.put("description_html", user.getDescription().getHtml());
        }

        values.put("timezone", user.getTimezone());
        values.put("locale", user.getLocale());
        if (user.getAvatarImage() != null) {
            values.put("avatar_image", user.getAvatarImage().getUrl());
        }
        if (user.getCoverImage() != null) {
            values.put("cover_image", user.getCoverImage().getUrl());
        }
        values.put("type", user.getType());
        if (user.getCreatedAt() != null) {
            // Converted from ISO 8601 text to epoch milliseconds, like post and message
            // timestamps.
            values.put("created_at",
                    ISO8601Utils.parse(user.getCreatedAt()).getTime());
        }

        if (user.getCounts() != null) {
            values.put("following", user.getCounts().getFollowing());
            values.put("followers", user.getCounts().getFollowers());
            values.put("posts", user.getCounts().getPosts());
            values.put("stars", user.getCounts().getStars());
        }

        values.put("follows_you", user.isFollowsYou());
        values.put("you_follow", user.isYouFollow());
        values.put("you_muted", user.isYouMuted());

        return values;
    }

    /**
     * Stores the follower's user row, then a link naming the followed profile. queryUserFollowers
     * and deleteUserFollowers match on the '@'-stripped name, so the link is found only when this
     * username has no '@'.
     */
    public long insertUserFollower(SQLiteDatabase db, String username, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("follower_user_id", user.getId());
            values.put("min_id", minId);
            // minId is stored as passed; when the user insert failed, no link row is written and
            // that failure is returned.
            result = db.insert("user_follower", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting follower result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Same steps as insertUserFollower for the accounts a profile follows, linked through
     * following_user_id.
     */
    public long insertUserFollowing(SQLiteDatabase db, String username, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("following_user_id", user.getId());
            values.put("min_id", minId);
            result = db.insert("user_following", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting following result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a starring user and links them to the starred post id, the key that queryUserStarrers
     * and deleteUserStarrers use.
     */
    public long insertUserStarrer(SQLiteDatabase db, String postId, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("starred_post_id", postId);
            values.put("starrer_user_id", user.getId());
            values.put("min_id", minId);
            result = db.insert("user_starrers", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting starrers result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a reposting user and links them to the reposted post id, the key that
     * queryUserReposters and deleteUserReposters use.
     */
    public long insertUserReposter(SQLiteDatabase db, String postId, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("reposted_post_id", postId);
            values.put("reposter_user_id", user.getId());
            values.put("min_id", minId);
            result = db.insert("user_reposters", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting reposters result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a muted user and a link row; queryUserMuteds also checks the stored you_muted flag on
     * the user row.
     */
    public long insertUserMuted(SQLiteDatabase db, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("muted_user_id", user.getId());
            values.put("min_id", minId);
            result = db.insert("user_muted", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting user muted result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user muted - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a user and adds them to the search result table read by queryUserSearch.
     */
    public long insertUserSearch(SQLiteDatabase db, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("search_user_id", user.getId());
            values.put("min_id", minId);
            result = db.insert("user_search", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting user search result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user search - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a user and adds them to the top-mentions table read by queryUserTopMentions.
     */
    public long insertUserTopMention(SQLiteDatabase db, UserModel user, String minId) {
        long result = insertUser(db, user);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("top_user_id", user.getId());
            values.put("min_id", minId);
            result = db.insert("user_top_mentions", null, values);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting user top mentions result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user top mentions - result : (%d)", result);
        }
        return result;
    }

    /**
     * Links an already stored post into the thread table, copying its id, thread_id and
     * created_at, with more set to 0 and min_id and max_id set to the post's own id.
     */
    public void insertThreadFromPost(SQLiteDatabase db, String postId, String maxId) {
        // copies the stored post row into the thread table with a single insert from select
        String sql = "INSERT INTO thread (post_id, thread_id, created_at, more, min_id, max_id) " +
                " SELECT p.id, p.thread_id, p.created_at, 0, p.id, p.id" +
                " FROM post AS p" +
                " WHERE p.id = ?";

        // When no post row has this id, the SELECT yields no rows, so nothing is inserted and no
        // error is raised.
        db.execSQL(sql, new Object[]{postId});
    }

    /**
     * Stores a starred tag exactly as given; queryStarredTag and deleteStarredTag match that same
     * exact text.
     */
    public long insertStarredTag(SQLiteDatabase db, String tagName) {
        long result;
        ContentValues values = new ContentValues(1);
        values.put("tag_name", tagName);
        result = db.insert("starred_tag", null, values);
        if (result <= 0) {
            Logger.error(TAG, "Error inserting starred tag - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores one tag for the top tag list; deleteTopTags clears the whole list.
     */
    public long insertTopTag(SQLiteDatabase db, String tagName) {
        long result;
        ContentValues values = new ContentValues(1);
        values.put("tag_name", tagName);
        result = db.insert("top_tag", null, values);
        if (result <= 0) {
            Logger.error(TAG, "Error inserting top tag - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a channel after its optional recent message and its owner. A failed recent message is
     * only logged and the channel insert still goes ahead; the return value reflects only the
     * owner and channel steps.
     */
    public long insertChannel(SQLiteDatabase db, ChannelModel channel, MetaModel meta) {
        long result;
        // insert recent message - optional
        if (channel.getRecentMessage() != null) {
            result = insertMessage(db, channel.getRecentMessage());
            if (result <= 0) {
                Logger.error(TAG, "Error inserting recent message for channe; - result : (%d)", result);
            }
        }

        // The owner's user row must go in first; if it fails, no channel row is written and that
        // result is returned.
        result = insertUser(db, channel.getOwner());
        if (result > 0) {
            result = db.insert("channel", null, buildChannelValues(channel, meta));
            if (result <= 0) {
                Logger.error(TAG, "Error inserting channel - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting channel owner - result : (%d)", result);
        }
        return result;
    }

    /**
     * Maps a channel to channel table columns; recent_message_id is set only when a recent message
     * exists, and min_id, max_id and more only when meta is given.
     */
    private ContentValues buildChannelValues(ChannelModel channel, MetaModel meta) {
        ContentValues values = new ContentValues();
        values.put("id", channel.getId());
        values.put("type", channel.getType());
        values.put("title", channel.getTitle());
        values.put("owner_id", channel.getOwner().getId());
        values.put("num_messages", channel.getCounts().getMessages());
        values.put("has_unread", channel.hasUnread());
        values.put("you_can_edit", channel.isYouCanEdit());
        values.put("you_subscribed", channel.isYouSubscribed());
        if (channel.getRecentMessage() != null) {
            values.put("recent_message_id", channel.getRecentMessageId());
        }

        if (meta != null) {
            values.put("min_id", meta.getMinId());
            values.put("max_id", meta.getMaxId());
            values.put("more", meta.isMore());
        }

        return values;
    }

    /**
     * Writes the message author's user row, then the message row, returning the first failing
     * result or the message row id.
     */
    public long insertMessage(SQLiteDatabase db, MessageModel message) {
        long result = insertUser(db, message.getUser());
        if (result > 0) {
            result = insertMessageRow(db, message);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting message - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting user - result : (%d)", result);
        }
        return result;
    }

    /**
     * Stores a message and then its message_meta row; only messages that also have a meta row are
     * returned by queryMessages, which inner-joins that table.
     */
    public long insertMessageWithMeta(SQLiteDatabase db, MessageModel message, MetaModel meta) {
        long result = insertMessage(db, message);
        if (result > 0) {
            result = insertMessageMeta(db, message, meta);
            if (result <= 0) {
                Logger.error(TAG, "Error inserting message meta - result : (%d)", result);
            }
        } else {
            Logger.error(TAG, "Error inserting message - result : (%d)", result);
        }
        return result;
    }

    /**
     * Inserts one message row and logs a result of zero or less.
     */
    private long insertMessageRow(SQLiteDatabase db, MessageModel message) {
        long result = db.insert("message", null, buildMessageValues(message));
        if (result <= 0) {
            Logger.error(TAG, "Error inserting message result : (%d)", result);
        }
        return result;
    }

    /**
     * Maps a message to message table columns, including channel_id, which queryMessages filters
     * on; created_at becomes epoch milliseconds.
     */
    private ContentValues buildMessageValues(MessageModel message) {
        ContentValues values = new ContentValues();

        values.put("id", message.getId());
        values.put("text", message.getText());
        values.put("html", message.getHtml());
        values.put("created_at",
                ISO8601Utils.parse(message.getCreatedAt()).getTime());
        values.put("reply_to", message.getReplyTo());
        values.put("is_deleted", message.isDeleted());
        values.put("thread_id", message.getThreadId());
        values.put("channel_id", message.getChannelId());
        values.put("num_replies", message.getNumReplies());
        values.put("is_deleted", message.isDeleted());
        values.put("user_id", message.getUser().getId());
        values.put("img_urls", message.getImageUrls());
        values.put("img_width", message.getImageWidth());
        values.put("img_height", message.getImageHeight());

        values.put("loc_name", message.getLocationName());
        values.put("loc_lat", message.getLatitude());
        values.put("loc_lon", message.getLongitude());

        return values;
    }

    /**
     * Inserts the paging metadata row that queryMessages joins through message_id.
     */
    private long insertMessageMeta(SQLiteDatabase db, MessageModel message, MetaModel meta) {
        long result = db.insert("message_meta", null, buildMessageMetaValues(message, meta));
        if (result <= 0) {
            Logger.error(TAG, "Error inserting message meta - result : (%d)", result);
        }
        return result;
    }

    /**
     * meta is read without a null check, so this path requires a non-null meta from
     * insertMessageWithMeta's caller.
     */
    private ContentValues buildMessageMetaValues(MessageModel message, MetaModel meta) {
        ContentValues values = new ContentValues();

        values.put("message_id", message.getId());
        values.put("min_id", meta.getMinId());
        values.put("max_id", meta.getMaxId());
        values.put("more", meta.isMore());

        return values;
    }

    /**
     * Sets the more flag on every row of the named link table that points at the post; the table
     * name is put into the SQL as given, so it must be one of the link tables.
     */
    public void updatePostLink(SQLiteDatabase db, String tableName, String postId, boolean more) {
        ContentValues values = new ContentValues(1);
        values.put("more", more);
        int updated = db.update(tableName, values,
                "post_id = ?", new String[]{postId});
        // Zero updated rows, meaning no link for that post, is logged but not raised.
        if (updated <= 0) {
            Logger.error(TAG, "Error updating post link postid %s result : (%d)", postId, updated);
        }
    }

    /**
     * Returns the post_id of the newest stream link, or null when the stream table is empty.
     */
    public String getTopStreamPostId(SQLiteDatabase db) {
        Logger.debug(TAG, "getTopStreamPostId");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("stream");

        String[] projection = {"post_id"};

        // LIMIT 1 with newest-first ordering fetches only the top row.
        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, null, null, "stream.created_at DESC",
                null, null, String.valueOf(1));

        String id = null;
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the post_id of the newest mention link, or null when none is stored.
     */
    public String getTopMentionsPostId(SQLiteDatabase db) {
        Logger.debug(TAG, "getTopMentionsPostId");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("mention");

        String[] projection = {"post_id"};

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, null, null, "mention.created_at DESC",
                null, null, String.valueOf(1));

        String id = null;
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the post_id of the newest global link, or null when none is stored.
     */
    public String getTopGlobalPostId(SQLiteDatabase db) {
        Logger.debug(TAG, "getTopGlobalPostId");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("global");

        String[] projection = {"post_id"};

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, null, null, "global.created_at DESC",
                null, null, String.valueOf(1));

        String id = null;
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(0);
                }
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Trims the stream to about one page. Example: pageSize 20 with 50 rows reads the 20 newest
     * created_at values, takes the 20th as the boundary and deletes only rows strictly older, so
     * 20 remain plus any that share the boundary time.
     */
    public int deleteStreamOlderThanTop(SQLiteDatabase db, int pageSize) {
        Logger.debug(TAG, "deleteStreamOlderThenTop %d", pageSize);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("stream");

        String[] projection = {"created_at"};

        // With LIMIT pageSize the count never exceeds pageSize, so the check below is a full-page
        // test; with fewer rows, or pageSize 0, nothing is deleted.
        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, null, null, "stream.created_at DESC",
                null, null, String.valueOf(pageSize));

        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 &&
                    cursor.getCount() >= pageSize && // only trim once a full page is stored
                    cursor.moveToLast()) {
                long createdAt = cursor.getLong(0); // last item
                // getLong reads a NULL created_at as 0, and this check then skips the delete.
                if (createdAt > 0) {
                    count = deleteStreamPostsOlderThan(db, createdAt);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Same trim as deleteStreamOlderThanTop for mentions; the page is counted over the joined
     * rows, so mention rows whose post or author is missing do not count toward it, while the
     * delete then covers the whole mention table.
     */
    public int deleteMentionsOlderThanTop(SQLiteDatabase db, int pageSize) {
        Logger.debug(TAG, "deleteMentionsOlderThenTop %d", pageSize);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("mention " +
                "INNER JOIN post ON mention.post_id = post.id " +
                "INNER JOIN user ON post.user_id = user.id");

        String[] projection = {"mention.created_at"};

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, null, null, "mention.created_at DESC",
                null, null, String.valueOf(pageSize));

        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 &&
                    cursor.getCount() == pageSize && // only trim once a full page is stored
                    cursor.moveToLast()) {
                long createdAt = cursor.getLong(0); // last item
                if (createdAt > 0) {
                    count = deleteMentionsPostsOlderThan(db, createdAt);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Same trim as deleteStreamOlderThanTop applied to the global table.
     */
    public int deleteGlobalOlderThanTop(SQLiteDatabase db, int pageSize) {
        Logger.debug(TAG, "deleteGlobalOlderThenTop %d", pageSize);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("global");

        String[] projection = {"created_at"};

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, null, null, "global.created_at DESC",
                null, null, String.valueOf(pageSize));

        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 &&
                    cursor.getCount() == pageSize && // only trim once a full page is stored
                    cursor.moveToLast()) {
                long createdAt = cursor.getLong(0); // last item
                if (createdAt > 0) {
                    count = deleteGlobalPostsOlderThan(db, createdAt);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Trims one profile's timeline; both the page read and the delete are limited to that
     * '@'-stripped username, so other users' rows stay untouched.
     */
    public int deleteUserPostsOlderThanTop(SQLiteDatabase db, String username, int pageSize) {
        Logger.debug(TAG, "deleteUserPostsOlderThenTop %d", pageSize);
        // remove users '@' symbol
        username = username.replace("@", "");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_post");

        String[] projection = {"created_at"};

        String selection = "by_username = ?";
        String[] selectionArgs = { username };

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, selection, selectionArgs, "user_post.created_at DESC",
                null, null, String.valueOf(pageSize));

        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 &&
                    cursor.getCount() == pageSize && // only trim once a full page is stored
                    cursor.moveToLast()) {
                long createdAt = cursor.getLong(0); // last item
                if (createdAt > 0) {
                    count = deleteUserPostsOlderThan(db, createdAt, username);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Trims one tag's posts; the tag is normalised as in insertTagPost so the page and the delete
     * hit the rows stored for it.
     */
    public int deleteTagPostsOlderThanTop(SQLiteDatabase db, String tag, int pageSize) {
        Logger.debug(TAG, "deleteTagPostsOlderThenTop %d", pageSize);
        // remove # if tags
        tag = tag.replace("#", "").toLowerCase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tag_post");

        String[] projection = {"created_at"};

        String selection = "tag_name = ?";
        String[] selectionArgs = {tag};

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, selection, selectionArgs, "tag_post.created_at DESC",
                null, null, String.valueOf(pageSize));

        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 &&
                    cursor.getCount() == pageSize && // only trim once a full page is stored
                    cursor.moveToLast()) {
                long createdAt = cursor.getLong(0); // last item
                if (createdAt > 0) {
                    count = deleteTagPostsOlderThan(db, createdAt, tag);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Trims the posts one user starred, scoped to that '@'-stripped username for both the read and
     * the delete.
     */
    public int deleteUserStarredPostsOlderThanTop(SQLiteDatabase db, String username, int pageSize) {
        Logger.debug(TAG, "deleteUserStarredPostsOlderThenTop %d", pageSize);
        // remove users '@' symbol
        username = username.replace("@", "");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("starred_post");

        String[] projection = {"created_at"};

        String selection = "by_username = ?";
        String[] selectionArgs = { username };

        Cursor cursor = queryWithBuilderGroupLimit(db, qb, projection, selection, selectionArgs, "starred_post.created_at DESC",
                null, null, String.valueOf(pageSize));

        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0 &&
                    cursor.getCount() == pageSize && // only trim once a full page is stored
                    cursor.moveToLast()) {
                long createdAt = cursor.getLong(0); // last item
                if (createdAt > 0) {
                    count = deleteUserStarredPostsOlderThan(db, createdAt, username);
                }
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Deletes stream links strictly older than the boundary time and returns the number removed.
     */
    private int deleteStreamPostsOlderThan(SQLiteDatabase db, long createdAt) {
        Logger.debug(TAG, "deleteStreamPostsOlderThen %d", createdAt);
        return deleteOlderThan(db, "stream", createdAt);
    }

    /**
     * Deletes global links strictly older than the boundary time.
     */
    private int deleteGlobalPostsOlderThan(SQLiteDatabase db, long createdAt) {
        Logger.debug(TAG, "deleteGlobalPostsOlderThen %d", createdAt);
        return deleteOlderThan(db, "global", createdAt);
    }

    /**
     * Deletes mention links strictly older than the boundary time.
     */
    private int deleteMentionsPostsOlderThan(SQLiteDatabase db, long createdAt) {
        Logger.debug(TAG, "deleteMentionsPostsOlderThen %d", createdAt);
        return deleteOlderThan(db, "mention", createdAt);
    }

    /**
     * Deletes one user's profile links strictly older than the boundary; the username scope keeps
     * other profiles intact.
     */
    private int deleteUserPostsOlderThan(SQLiteDatabase db, long createdAt, String username) {
        Logger.debug(TAG, "deleteUserPostsOlderThen %d", createdAt);
        String whereClause =
                "created_at < ? AND " +
                        "by_username = ?";
        String whereArgs[] = new String[]{String.valueOf(createdAt), username};

        return db.delete("user_post", whereClause, whereArgs);
    }

    /**
     * Deletes one tag's links strictly older than the boundary.
     */
    private int deleteTagPostsOlderThan(SQLiteDatabase db, long createdAt, String tag) {
        Logger.debug(TAG, "deleteTagPostsOlderThen %d", createdAt);
        String whereClause =
                "created_at < ? AND " +
                        "tag_name = ?";
        String whereArgs[] = new String[]{String.valueOf(createdAt), tag};

        return db.delete("tag_post", whereClause, whereArgs);
    }

    /**
     * Deletes one user's starred links strictly older than the boundary.
     */
    private int deleteUserStarredPostsOlderThan(SQLiteDatabase db, long createdAt, String username) {
        Logger.debug(TAG, "deleteUserStarredPostsOlderThen %d", createdAt);
        String whereClause =
                "created_at < ? AND " +
                        "by_username = ?";
        String whereArgs[] = new String[]{String.valueOf(createdAt), username};
        return db.delete("starred_post", whereClause, whereArgs);
    }


    /**
     * Shared delete for the unscoped timelines; the table name goes into the SQL as given, and
     * only created_at is bound as an argument.
     */
    private int deleteOlderThan(SQLiteDatabase db, String table, long createdAt) {
        String whereClause = "created_at < ?";
        String whereArgs[] = new String[]{String.valueOf(createdAt)};
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Clears the stored follower list of one '@'-stripped username and returns the number of link
     * rows removed; the user rows stay.
     */
    public int deleteUserFollowers(SQLiteDatabase db, String userName) {
        // remove users '@' symbol
        userName = userName.replace("@", "");
        Logger.debug(TAG, "deleteUsersFollowers %s", userName);
        String whereClause = "username = ?";
        String whereArgs[] = new String[]{userName};
        return db.delete("user_follower", whereClause, whereArgs);
    }

    /**
     * Clears the stored following list of one '@'-stripped username; the user rows stay.
     */
    public int deleteUserFollowings(SQLiteDatabase db, String userName) {
        // remove users '@' symbol
        userName = userName.replace("@", "");
        Logger.debug(TAG, "deleteUsersFollowings %s", userName);
        String whereClause = "username = ?";
        String whereArgs[] = new String[]{userName};
        return db.delete("user_following", whereClause, whereArgs);
    }

    /**
     * Clears the whole muted list; the user rows and their you_muted flags are not changed.
     */
    public int deleteUserMuteds(SQLiteDatabase db) {
        Logger.debug(TAG, "deleteUsersMuteds");
        return db.delete("user_muted", null, null);
    }

    /**
     * Clears the stored user search result before a new one is written.
     */
    public int deleteUserSearch(SQLiteDatabase db) {
        Logger.debug(TAG, "deleteUsersSearch");
        return db.delete("user_search", null, null);
    }

    /**
     * Clears the whole top-mentions list.
     */
    public int deleteUserTopMentions(SQLiteDatabase db) {
        Logger.debug(TAG, "deleteUserTopMentions");
        return db.delete("user_top_mentions", null, null);
    }

    /**
     * Clears the whole top tag list.
     */
    public int deleteTopTags(SQLiteDatabase db) {
        Logger.debug(TAG, "deleteTopHashtags");
        return db.delete("top_tag", null, null);
    }

    /**
     * Removes the starrer links for one post only.
     */
    public int deleteUserStarrers(SQLiteDatabase db, String postId) {
        Logger.debug(TAG, "deleteUserStarrers for post %s", postId);
        String whereClause = "starred_post_id = ?";
        String whereArgs[] = new String[]{postId};
        return db.delete("user_starrers", whereClause, whereArgs);
    }

    /**
     * Removes the reposter links for one post only.
     */
    public int deleteUserReposters(SQLiteDatabase db, String postId) {
        Logger.debug(TAG, "deleteUserReposters for post %s", postId);
        String whereClause = "reposted_post_id = ?";
        String whereArgs[] = new String[]{postId};
        return db.delete("user_reposters", whereClause, whereArgs);
    }

    /**
     * Removes this post from the profile timeline of every user that lists it.
     */
    public int deleteUserPost(SQLiteDatabase db, String postId) {
        Logger.debug(TAG, "deleteUserPost %s", postId);
        String whereClause = "post_id = ?";
        String whereArgs[] = new String[]{postId};
        return db.delete("user_post", whereClause, whereArgs);
    }

    /**
     * Removes only the post row; link rows pointing at it are not touched here, and the join
     * queries leave out any link row whose post is missing.
     */
    public int deletePost(SQLiteDatabase db, String postId) {
        Logger.debug(TAG, "deletePost %s", postId);
        String whereClause = "id = ?";
        String whereArgs[] = new String[]{postId};
        return db.delete("post", whereClause, whereArgs);
    }

    public int deleteAll(SQLiteDatabase db) {
        // returns the number of deleted users only
        db.delete("post", null, null);
        // Link tables are cleared table by table; these calls are separate statements, so the
        // caller's transaction decides whether they commit together.
        db.delete("stream", null, null);
        db.delete("global", null, null);
        db.delete("mention", null, null);
        db.delete("thread", null, null);
        db.delete("starred_post", null, null);
        db.delete("user_post", null, null);
        db.delete("tag_post", null, null);
        db.delete("user_following", null, null);
        db.delete("user_follower", null, null);
        db.delete("user_muted", null, null);
        db.delete("top_tag", null, null);
        db.delete("user_top_mentions", null, null);
        db.delete("channel", null, null);
        db.delete("message", null, null);
        return db.delete("user", null, null);
    }

    public int deleteStream(SQLiteDatabase db) {
        // Removes every stream link and returns the count; the post rows stay.
        return db.delete("stream", null, null);
    }

    public int deleteGlobal(SQLiteDatabase db) {
        return db.delete("global", null, null);
    }

    public int deleteMentions(SQLiteDatabase db) {
        return db.delete("mention", null, null);
    }

    /**
     * Removes the thread links for one thread id; the post rows stay.
     */
    public int deleteThread(SQLiteDatabase db, String threadId) {
        String whereClause = "thread_id = ?";
        String whereArgs[] = new String[]{threadId};
        return db.delete("thread", whereClause, whereArgs);
    }

    /**
     * Removes all starred links of one '@'-stripped username.
     */
    public int deleteStarredPosts(SQLiteDatabase db, String username) {
        // removeall @ symbols
        username = username.replace("@", "");
        Logger.debug(TAG, "deleteStarredPost %s", username);
        String whereClause = "by_username = ?";
        String whereArgs[] = new String[]{username};
        return db.delete("starred_post", whereClause, whereArgs);
    }

    /**
     * Removes one starred tag, matched by exact text.
     */
    public int deleteStarredTag(SQLiteDatabase db, String tagName) {
        Logger.debug(TAG, "deleteStarredTag %s", tagName);
        String whereClause = "tag_name = ?";
        String whereArgs[] = new String[]{tagName};
        return db.delete("starred_tag", whereClause, whereArgs);
    }

    /**
     * Removes every channel row; stored messages are not touched.
     */
    public int deleteChannels(SQLiteDatabase db) {
        Logger.debug(TAG, "deleteChannels");
        return db.delete("channel", null, null);
    }

    // Helper method to reduce SQLiteQueryBuilder.query usages
    private Cursor queryWithBuilder(SQLiteDatabase db, SQLiteQueryBuilder queryBuilder, String[] projection,
                                    String selection, String[] selectionArgs, String sortOrder) {
        // Passes no GROUP BY, HAVING or LIMIT.
        return queryWithBuilderGroupLimit(db, queryBuilder, projection, selection, selectionArgs, sortOrder,
                null, null, null);
    }

    private Cursor queryWithBuilderGroupLimit(SQLiteDatabase db, SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy,
                                              String having, String limit) {
        // SQLiteQueryBuilder.query takes groupBy and having before sortOrder, so the arguments are
        // reordered here; this helper's own parameter list puts sortOrder first.
        return queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
