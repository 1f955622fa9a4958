/*
 * Creates and versions the app's SQLite cache. onCreate builds tables for posts, users and their
 * relations, tags, channels and messages, plus list tables that link post ids to a stream, thread,
 * tag or user, which are all generated by buildTableSql with the same paging columns. Most tables
 * declare a UNIQUE key with ON CONFLICT REPLACE, so writing a row whose key already exists
 * replaces the old row instead of failing. onUpgrade treats any version change as a wipe: it drops
 * the tables and calls onCreate again, and keeps starred tags only for versions 30 and later.
 * onConfigure runs on each connection before those callbacks and may switch it to write-ahead
 * logging.
 */
package com.selrotix.hooha.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrotix.lib.util.Logger;
import com.selrotix.lib.util.ScreenMetrics;

/**
 * Database helper that setups all tables
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Tag shared by the log calls in onUpgrade and onConfigure.
	 */
	private static final String logTag = Logger.makeTag("DBOpenHelper");
	
	/**
	 * Renaming this file would open a new, empty database and leave the old file in place.
	 */
	private static final String DATABASE_NAME = "jiveappdotnet.db";
	// version
	private static final int DATABASE_VERSION = 51;
	
	/**
	 * Constructor
	 *
	 * @param context
	 */
	public DBOpenHelper(Context context) {
		// SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file when it
		// first opens it. A lower stored version leads to onUpgrade, which wipes the cached
		// tables, so raising the number empties the cache on every existing install.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this for a new database file, and onUpgrade calls it after dropping
	 * tables; every statement except the two tag tables is a plain CREATE TABLE, so it fails if
	 * that table still exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// POST
		String postTable = "CREATE TABLE post"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "id TEXT NOT NULL,"
										+ "text TEXT NULL,"
										+ "html TEXT NULL,"
										+ "created_at INTEGER NOT NULL,"
										+ "reply_to TEXT NULL,"
										+ "is_deleted BOOLEAN NOT NULL,"
										+ "thread_id TEXT NOT NULL,"
										+ "num_replies INTEGER NULL,"
										+ "num_reposts INTEGER NULL,"
										+ "num_stars INTEGER NULL,"
										+ "user_id TEXT NOT NULL REFERENCES user(id),"
										+ "you_starred BOOLEAN NOT NULL,"
										+ "img_urls TEXT NULL,"
										+ "img_width INTEGER NULL,"
										+ "img_height INTEGER NULL,"
										+ "loc_name TEXT NULL,"
										+ "loc_lat REAL NULL,"
										+ "loc_lon REAL NULL,"
										+ "UNIQUE (id) ON CONFLICT REPLACE)";
		// Posts are keyed by the server id, so storing a post again replaces the earlier row; the
		// replacement row gets a new _id.
		db.execSQL(postTable);
		

		// Empty extra strings give only the common columns and UNIQUE (post_id), so each post
		// appears at most once in these lists.
		db.execSQL(buildTableSql("global", "", "")); 
		db.execSQL(buildTableSql("mention", "", ""));

		// Repost columns are added but not put in the key, so a post still appears at most once in
		// the stream.
		db.execSQL(buildTableSql("stream", "repost_id TEXT NULL,"
													+ "repost_username TEXT NULL COLLATE NOCASE,", ""));
		// The key is (post_id, by_username), so the same post can be listed once under each
		// username, with usernames compared case-insensitively.
		db.execSQL(buildTableSql("user_post", "by_username TEXT NOT NULL COLLATE NOCASE,"
													+ "repost_id TEXT NULL,"
													+ "repost_username TEXT NULL COLLATE NOCASE,", ",by_username"));
		// Keyed on (post_id, thread_id), so each thread holds a post at most once.
		db.execSQL(buildTableSql("thread", "thread_id TEXT NOT NULL,", ",thread_id"));
		db.execSQL(buildTableSql("starred_post", "by_username TEXT NOT NULL,", ",by_username"));
		db.execSQL(buildTableSql("tag_post", "tag_name TEXT NOT NULL,", ",tag_name"));

		// USER
		String userTable = "CREATE TABLE user"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "id TEXT NOT NULL,"
										+ "username TEXT NOT NULL COLLATE NOCASE,"
										+ "name TEXT NOT NULL,"
										+ "description_txt TEXT NULL,"
										+ "description_html TEXT NULL,"
										+ "timezone TEXT NOT NULL,"
										+ "locale TEXT NOT NULL,"
										+ "avatar_image TEXT NULL,"
										+ "cover_image TEXT NULL,"
										+ "type TEXT NULL,"
										+ "created_at INTEGER NOT NULL,"
										+ "following INTEGER NOT NULL,"
										+ "followers INTEGER NOT NULL,"
										+ "posts INTEGER NOT NULL,"
										+ "stars INTEGER NOT NULL,"
										+ "follows_you BOOLEAN NOT NULL,"
										+ "you_follow BOOLEAN NOT NULL,"
										+ "you_muted BOOLEAN NOT NULL,"
										+ "UNIQUE (id) ON CONFLICT REPLACE)";
		// Usernames use COLLATE NOCASE, so lookups and comparisons on username ignore letter case.
		db.execSQL(userTable);

		// USER DETAILS
		String userDetailsFollowerTable = "CREATE TABLE user_follower"
											+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
											+ "follower_user_id TEXT NOT NULL REFERENCES user(id),"
											+ "min_id TEXT NULL,"
											+ "username TEXT NOT NULL)";
		// The follower and following tables have no UNIQUE key, so inserting the same user twice
		// stores two rows.
		db.execSQL(userDetailsFollowerTable);				

		String userDetailsFollowingTable = "CREATE TABLE user_following"
											+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
											+ "following_user_id TEXT NOT NULL REFERENCES user(id),"
											+ "min_id TEXT NULL,"
											+ "username TEXT NOT NULL)";
		db.execSQL(userDetailsFollowingTable);				

		String userDetailsMutedTable = "CREATE TABLE user_muted"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "muted_user_id TEXT NOT NULL REFERENCES user(id),"
										+ "min_id TEXT NULL)";
		db.execSQL(userDetailsMutedTable);				


		String userDetailsSearchTable = "CREATE TABLE user_search"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "search_user_id TEXT NOT NULL REFERENCES user(id),"
										+ "min_id TEXT NULL)";
		db.execSQL(userDetailsSearchTable);				


		String userDetailsTopTable = "CREATE TABLE user_top_mentions"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "top_user_id TEXT NOT NULL REFERENCES user(id),"
										+ "min_id TEXT NULL)";
		db.execSQL(userDetailsTopTable);				

		String userDetailsStarrersTable = "CREATE TABLE user_starrers"
											+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
											+ "starrer_user_id TEXT NOT NULL REFERENCES user(id),"
											+ "min_id TEXT NULL,"
											+ "starred_post_id TEXT NOT NULL REFERENCES post(id) )";
		// Starrers and reposters store the post id with each user row, so one table holds these
		// lists for many posts.
		db.execSQL(userDetailsStarrersTable);				

		String userDetailsRepostersTable = "CREATE TABLE user_reposters"
											+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
											+ "reposter_user_id TEXT NOT NULL REFERENCES user(id),"
											+ "min_id TEXT NULL,"
											+ "reposted_post_id TEXT NOT NULL REFERENCES post(id) )";
		db.execSQL(userDetailsRepostersTable);				



		// TAGS
		String starredTagTable = "CREATE TABLE IF NOT EXISTS starred_tag"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "tag_name TEXT NOT NULL COLLATE NOCASE,"
										+ "UNIQUE (tag_name) ON CONFLICT REPLACE)";
		// IF NOT EXISTS lets onCreate run after an upgrade that kept starred_tag without failing
		// on the existing table.
		db.execSQL(starredTagTable);

		String topTagTable = "CREATE TABLE IF NOT EXISTS top_tag"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "tag_name TEXT NOT NULL COLLATE NOCASE,"
										+ "UNIQUE (tag_name) ON CONFLICT REPLACE)";
		// Tag names are unique ignoring case, so storing "Android" after "android" replaces the
		// first row.
		db.execSQL(topTagTable);

		/**
		 * Channels
		 */
		String channelTable = "CREATE TABLE channel"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "id TEXT NOT NULL,"
										+ "type TEXT NOT NULL,"
										+ "title TEXT NOT NULL,"
										+ "owner_id TEXT NOT NULL REFERENCES user(id),"
										+ "num_messages INTEGER NULL,"
										+ "has_unread BOOLEAN NOT NULL,"
										+ "you_can_edit BOOLEAN NOT NULL,"
										+ "you_subscribed BOOLEAN NOT NULL,"
										+ "recent_message_id TEXT NULL,"
										+ "min_id TEXT NOT NULL,"
										+ "max_id TEXT NOT NULL,"
										+ "more BOOLEAN NOT NULL,"
										+ "UNIQUE (id) ON CONFLICT REPLACE)";
		// min_id, max_id and more hold the paging state of the channel's message list on the
		// channel row itself.
		db.execSQL(channelTable);

		// MESSAGES
		String messageTable = "CREATE TABLE message"
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "id TEXT NOT NULL,"
						+ "text TEXT NULL,"
						+ "html TEXT NULL,"
						+ "created_at INTEGER NOT NULL,"
						+ "reply_to TEXT NULL,"
						+ "is_deleted BOOLEAN NOT NULL,"
						+ "thread_id TEXT NOT NULL,"
						+ "channel_id TEXT NOT NULL REFERENCES channel(id),"
						+ "num_replies INTEGER NULL,"
						+ "user_id TEXT NOT NULL REFERENCES user(id),"
						+ "img_urls TEXT NULL,"
						+ "img_width INTEGER NULL,"
						+ "img_height INTEGER NULL,"
						+ "loc_name TEXT NULL,"
						+ "loc_lat REAL NULL,"
						+ "loc_lon REAL NULL,"
						+ "UNIQUE (id) ON CONFLICT REPLACE)";
		db.execSQL(messageTable);
		
		String messageMetaTable = "CREATE TABLE message_meta"
										+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
										+ "message_id TEXT NOT NULL REFERENCES message(id),"
										+ "min_id TEXT NOT NULL,"
										+ "max_id TEXT NOT NULL,"
										+ "more BOOLEAN NOT NULL,"
										+ "UNIQUE (message_id) ON CONFLICT REPLACE)";

		// One paging row per message, replaced when that message's meta is written again.
		db.execSQL(messageMetaTable);

	}

	/**
	 * Builds the SQL for a table that links posts to a list (stream, global, thread, ...)
	 * 
	 * @param tableName name of the table
	 * @param additionalColumns extra column definitions, each ending with a comma
	 * @param dedupColumns extra columns for the unique constraint, each starting with a comma
	 * @return the CREATE TABLE statement
	 */
	private String buildTableSql(String tableName, String additionalColumns, String dedupColumns ) {
	    // Parts are joined with no separators, which is why extra columns end with a comma and key
	    // columns start with one. Example: ("thread", "thread_id TEXT NOT NULL,", ",thread_id")
	    // gives "...more BOOLEAN NOT NULL,thread_id TEXT NOT NULL,UNIQUE (post_id,thread_id) ON
	    // CONFLICT REPLACE)".
	    return "CREATE TABLE " + tableName
	                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," // we have a primary key 
	                    + "post_id TEXT NOT NULL REFERENCES post(id),"
	                    + "created_at INTEGER NOT NULL,"
	                    + "min_id TEXT NOT NULL,"
	                    + "max_id TEXT NOT NULL,"
	                    + "more BOOLEAN NOT NULL,"
	                    + additionalColumns
	                    + "UNIQUE (post_id" + dedupColumns + ") ON CONFLICT REPLACE)";
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(logTag, "onUpgrade() from " + oldVersion + " to " + newVersion); 
		
		// Any stored version other than the current one triggers the wipe.
		if (oldVersion != DATABASE_VERSION) {
			Logger.warn(logTag, "Destroying old data during upgrade");

			// Each table is dropped before onCreate runs, because onCreate recreates these tables
			// without IF NOT EXISTS.
			db.execSQL("DROP TABLE IF EXISTS post");
			db.execSQL("DROP TABLE IF EXISTS stream");
			db.execSQL("DROP TABLE IF EXISTS global");
			db.execSQL("DROP TABLE IF EXISTS mention");
			db.execSQL("DROP TABLE IF EXISTS thread");
			db.execSQL("DROP TABLE IF EXISTS starred_post");
			db.execSQL("DROP TABLE IF EXISTS user_post");
			db.execSQL("DROP TABLE IF EXISTS tag_post");

			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS user_muted");
			db.execSQL("DROP TABLE IF EXISTS user_follower");
			db.execSQL("DROP TABLE IF EXISTS user_following");
			db.execSQL("DROP TABLE IF EXISTS user_search");
			db.execSQL("DROP TABLE IF EXISTS user_reposters");
			db.execSQL("DROP TABLE IF EXISTS user_starrers");
			db.execSQL("DROP TABLE IF EXISTS user_top_mentions");

			db.execSQL("DROP TABLE IF EXISTS top_tag");

			db.execSQL("DROP TABLE IF EXISTS channel");
			db.execSQL("DROP TABLE IF EXISTS message");
			db.execSQL("DROP TABLE IF EXISTS message_meta");

			// starred tags are kept unless upgrading from before version 30
			if (oldVersion < 30) {
				// Example: an upgrade from version 29 drops starred tags too, while an upgrade
				// from version 35 keeps them, and onCreate then leaves the existing table alone.
				db.execSQL("DROP TABLE IF EXISTS starred_tag");
			}
			// Runs inside the upgrade transaction, so a failing CREATE here rolls back the drops
			// as well.
			onCreate(db);
		}
	}

    /**
     * onConfigure exists only from API 16, so the lint warning is suppressed here.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        
        // Write-ahead logging must be switched on here, before the connection is used, because
        // enabling it while a transaction is open fails.
        if(isWalEnabled()) {
        	try {
        		db.enableWriteAheadLogging();
        	} catch(Exception e) {
        		// A failure is only logged, and the database stays in its default journal mode.
        		Logger.debug(logTag, "unable to start WAL", e);
        	}
        }
    }
    
	/**
     * Only use WAL on Jelly Bean and greater
     * @return true if write-ahead logging should be enabled
     */
    public boolean isWalEnabled() {
    	// Public so that other code can ask the same question this helper uses for its write-ahead
    	// logging choice.
    	return ScreenMetrics.isJellyBeanOrLater();
    }
    
}
