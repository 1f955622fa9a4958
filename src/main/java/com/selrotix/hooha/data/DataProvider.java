package com.selrotix.hooha.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selrotix.lib.util.Logger;

import java.util.Arrays;

/**
 * Content provider for posts, users, tags and channels
 * 
 * Uses {@link ContentDatabaseHelper} to access database
 * 
 * URIs:
 * <pre>
 * POSTS
 * --------------
 * All Posts:
 * 		content://packagename/posts (dir)
 * 
 * Stream:
 * 		content://packagename/posts/stream  (dir)
 * 
 * Mentions:
 * 		content://packagename/posts/mentions (dir)
 * 
 * Global:
 * 		content://packagename/posts/global  (dir)
 * 
 * Thread Posts:
 * 		content://packagename/posts/thread/12345 (dir)
 * 
 * User Posts:
 * 		content://packagename/posts/user/username
 * 
 * Starred Posts:
 * 		content://packagename/posts/stars/username (dir)
 * 
 * Tag Posts:
 * 		content://packagename/posts/tag/icecream (dir)
 * 
 * Post:
 * 		content://packagename/post (item)
 * 
 * USERS
 * --------------
 * User:
 * 		content://packagename/users/username (item)
 * 
 * Starrers of Post:
 * 		content://packagename/users/starrers/postId
 * 
 * Reposters of Post:
 * 		content://packagename/users/reposters/postId
 * 
 * Followers of User:
 * 		content://packagename/users/username/follower (dir)
 * 
 * Users User Follows:
 * 		content://packagename/users/username/following (dir)
 * 
 * Search Users:
 * 		content://packagename/users/search
 * 
 * Top Mentions:
 * 		content://packagename/users/top
 *
 * Muted Users
 * 		content://packagename/users/muted (dir)
 *
 * TAGS
 * --------------
 * Top Tags
 * 		content://packagename/top/tag
 *  
 * Starred Tags
 * 		content://packagename/stars/tag
 * 
 * Starred Tag
 *		content://packagename/stars/tag/tagName 
 *
 * CHANNELS
 * --------------
 * Channel:
 *		content://packagename/channel (dir)
 *
 * Channel Messages by ID
 * 		content://packagename/channel/12345/messages (dir)   
 *
 * </pre>
 */
public class DataProvider extends ContentProvider {
	/**
	 * Assigned in onCreate, which the platform runs before query, insert, update or delete.
	 */
	private String logTag;

	/**
	 * Built once for the class; match() returns the int codes declared at the end of this class.
	 */
	private static final UriMatcher uriMatcher = buildUriMatcher();

	
	@Override
	public boolean onCreate() {
		logTag = Logger.makeTag("DataProvider");
		
		Logger.debug(logTag, "onCreate");
		// Returning true reports the provider as loaded; no database is opened here, only on the
		// first query or write.
		return true;
	}


	@Override
	public String getType(Uri uri) {
		// Codes not listed below, including NO_MATCH, throw UnsupportedOperationException.
		final int match = uriMatcher.match(uri);
		switch (match) {
			case POSTS_STREAM:
			case THREAD_POSTS:
			case POSTS_GLOBAL:
			case POSTS_MENTIONS:
			case POSTS:
			case TAG_POSTS:
			case STARS_POSTS:
			case USER_POSTS:
				return "vnd.android.cursor.dir/vnd.jive.posts";
			case POST: 
				return "vnd.android.cursor.item/vnd.jive.posts";
			case USERS_FOLLOWERS:
			case USERS_FOLLOWING:
				return "vnd.android.cursor.dir/vnd.jive.users";
			case USER:
			case USER_BY_ID:
				return "vnd.android.cursor.item/vnd.jive.users";
			case USER_MUTED:
			case USER_SEARCH:
			case USER_TOP_MENTIONS:
			case USER_STARRERS:
			case USER_REPOSTERS:
				return "vnd.android.cursor.dir/vnd.jive.users";
			case TOP_TAGS:
			case STARRED_TAGS:
				return "vnd.android.cursor.dir/vnd.jive.tags";
			case STARRED_TAG:
				return "vnd.android.cursor.item/vnd.jive.tags";
			case CHANNELS:
				return "vnd.android.cursor.dir/vnd.jive.channels";
			case CHANNEL_MESSAGES:
				return "vnd.android.cursor.dir/vnd.jive.messages";
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
	    }
	  
	}

	/**
	 * Builds a UriMatcher for the provider's URIs
	 * 
	 * Constants are static ints defined below
	 * 
	 * @return the matcher
	 */
	private static UriMatcher buildUriMatcher() {
		// NO_MATCH (-1) is what match() returns for the root and for any URI not added below.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Must equal the authority in ContentUris.ROOT_URI, or URIs built by the helper classes
		// will never match.
		final String authority = "com.selrotix.hooha.v1";

		/*
		 * :: USERS Sync Users
		 */
		matcher.addURI(authority, "users/search", USER_SEARCH); // search users by username
		matcher.addURI(authority, "users/top", USER_TOP_MENTIONS); // search top mentions
		matcher.addURI(authority, "users/muted", USER_MUTED); // muted users
		matcher.addURI(authority, "users/starrers/*", USER_STARRERS); // users who starred a post
		matcher.addURI(authority, "users/reposters/*", USER_REPOSTERS); // users who reposted a post


		// Dir
		matcher.addURI(authority, "users/*/following", USERS_FOLLOWING);
		matcher.addURI(authority, "users/*/follower", USERS_FOLLOWERS);
		
		// must come after the fixed users/... paths above
		matcher.addURI(authority, "users/*", USER);

		/*
		 * :: POSTS Sync posts
		 */
		

		// Posts Items
		matcher.addURI(authority, "posts", POSTS);
		matcher.addURI(authority, "posts/stream", POSTS_STREAM); // posts for stream
		matcher.addURI(authority, "posts/global", POSTS_GLOBAL); // posts for global
		matcher.addURI(authority, "posts/mentions", POSTS_MENTIONS); // posts for mentions

		// Thread Items (Dir)
		matcher.addURI(authority, "posts/thread/#", THREAD_POSTS); // post for thread
		// The numeric pattern is tried first, but both map to THREAD_POSTS, so 12345 and
		// non-numeric ids reach the same case.
		matcher.addURI(authority, "posts/thread/*", THREAD_POSTS); // post for thread

		// Posts by User Items
		matcher.addURI(authority, "posts/user/*", USER_POSTS); 

		// Posts for Tag
		matcher.addURI(authority, "posts/tag/*", TAG_POSTS); 

		// Posts by Starred User Items
		matcher.addURI(authority, "posts/stars/*", STARS_POSTS); 
		
		// Posts Item
		matcher.addURI(authority, "post/", POST);

		/**
		 * Tags
		 */
		// Tags
		matcher.addURI(authority, "top/tag", TOP_TAGS); 

		// stars/tag/icecream matches STARRED_TAG; stars/tag with no third segment matches
		// STARRED_TAGS.
		matcher.addURI(authority, "stars/tag/*", STARRED_TAG); 
		matcher.addURI(authority, "stars/tag", STARRED_TAGS); 

		/**
		 * Channels
		 */
		matcher.addURI(authority, "channel", CHANNELS); 
		// The wildcard is the channel id, read back as path segment 1 by
		// ChannelUris.getChannelIdFromUri.
		matcher.addURI(authority, "channel/*/messages", CHANNEL_MESSAGES); 


		return matcher;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {

		Logger.debug(logTag, "query(uri=%s, proj=%s)", uri.toString(),Arrays.toString(projection));

		final int match = uriMatcher.match(uri);

		// cursor
		Cursor cursor = null;

		// database
		ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// join
		db.beginTransaction();
		// Any exception in the switch, including the IllegalArgumentException for an unmatched
		// URI, is caught and logged below. Callers get null instead of an exception, and the
		// transaction ends without being marked successful.
		try {
		    
		     switch(match)
			    {
					/**
					* Channels
					*/
	
					case CHANNELS:
						Logger.debug(logTag, "getting channels projection: %s", Arrays.toString(projection));
						cursor = dbHelper.queryChannels(db, projection);
					break;
					case CHANNEL_MESSAGES: {
						// For channel/42/messages this yields "42".
						final String channelId = ChannelUris.getChannelIdFromUri(uri);
						Logger.debug(logTag, "getting messages for channel %s projection: %s", channelId, Arrays.toString(projection));
		
						cursor = dbHelper.queryMessages(db, projection, channelId);
					}
					break;
					                         
	
					/**
					* Users
					*/
					// Get User Info
					case USER: {
						     final String username = UsersContract.getUsername(uri);
						     Logger.debug(logTag, "getting user %s", username );
						     cursor = dbHelper.queryUserByUsername(db, projection, username);
					}
					break;
					// Get User Followers
					case USERS_FOLLOWERS: {
					 	final String username = UsersContract.getUsername(uri);
					 	Logger.debug(logTag, "getting user followers %s", username );
		
					 	cursor = dbHelper.queryUserFollowers(db, projection, username);
					}
					break;
					// Get Users that user follows
					case USERS_FOLLOWING: {
					 	final String username = UsersContract.getUsername(uri);
					 	Logger.debug(logTag, "getting user followings %s", username );
		
					 	cursor = dbHelper.queryUserFollowings(db, projection, username);
					}
					break;
					// Get User Muteds
					case USER_MUTED: {
					 	Logger.debug(logTag, "getting user muteds");
		
					 	cursor = dbHelper.queryUserMuteds(db, projection);
					}
					break;
					// Get User Search Searched Users
					case USER_SEARCH: {
					 	Logger.debug(logTag, "getting user search results");
		
					 	cursor = dbHelper.queryUserSearch(db, projection);
					}
					break;
					// Get User Top Mentions
					case USER_TOP_MENTIONS: {
					 	Logger.debug(logTag, "getting user top mentions");
		
					 	cursor = dbHelper.queryUserTopMentions(db, projection);
					}
					break;
					// Get Users who starred a post
					case USER_STARRERS: {
						 final String postId = UsersContract.getPostId(uri);
						 Logger.debug(logTag, "getting user starrers for post %s", postId );
		
					 	cursor = dbHelper.queryUserStarrers(db, projection, postId);
					}
					break;
					// Get Users who reposted a post
					case USER_REPOSTERS: {
						 final String postId = UsersContract.getPostId(uri);
						 Logger.debug(logTag, "getting user reposters for post %s", postId );
		
					 	cursor = dbHelper.queryUserReposters(db, projection, postId);
					}
					break;
					// Get posts by user
					case USER_POSTS: {
					 	// For posts/user/bob this is path segment 2, "bob".
					 	final String username = PostUris.getUserIdFromUri(uri);
					 	Logger.debug(logTag, "getting user posts %s", username );
		
					 	cursor = dbHelper.queryUserPosts(db, projection, username);
					}
					break;
		
					/**
					* Posts
					*/
		
					// Get Posts in Thread
					case THREAD_POSTS: {
					 	final String threadId = PostUris.getThreadIdFromUri(uri);					
					 	Logger.debug(logTag, "listing thread %s", threadId);
		
					 	cursor = dbHelper.queryThreadPosts(db, projection, threadId);
					}
					break;
					// Get Posts to Display Stream
					case POSTS_STREAM: {
					 	cursor = dbHelper.queryStream(db, projection);
					}
					break;
					// Get Posts to Display Global
					case POSTS_GLOBAL: {
					 	cursor = dbHelper.queryGlobal(db, projection);
					}
					break;
					// Get Posts to Display Mentions
					case POSTS_MENTIONS: {
					 	cursor = dbHelper.queryMentions(db, projection);
					}
					break;
					// Get Tag Posts
					case TAG_POSTS: {
						final String tag = PostUris.getTagFromUri(uri);
						Logger.debug(logTag, "getting tag posts %s", tag);
		
						cursor = dbHelper.queryTagPosts(db, projection, tag);
					}
					break;
					// Get Stars Posts
					case STARS_POSTS: {
						// Same helper as for user posts, because posts/stars/bob also carries the
						// user at segment 2.
						final String user = PostUris.getUserIdFromUri(uri);
						Logger.debug(logTag, "getting starred posts for user %s", user);
			
						cursor = dbHelper.queryUserStarredPosts(db, projection, user);
					}
					break;
		
					case TOP_TAGS: {
						cursor = dbHelper.queryTopTags(db, projection);
					}
					break;
					case STARRED_TAGS: {
						cursor = dbHelper.queryStarredTags(db, projection);
					}
					break;
					case STARRED_TAG: {
						final String tag = StarredTagUris.getStarredTagFromUri(uri);
						Logger.debug(logTag, "getting starred tag %s", tag);
			
						cursor = dbHelper.queryStarredTag(db, projection, tag);
					}
					break;
		
					default:	
						throw new IllegalArgumentException("Unknown URI " + uri);	
			    }
			
				// Reached only when a case finished without throwing.
				db.setTransactionSuccessful();
			} catch(Exception e) {
				Logger.debug(logTag, "DataProvider Query Error", e);
			} finally {
				db.endTransaction();
			}
	
		if(cursor != null) {
			Logger.debug(logTag, "DataProvider set notification url" + uri.toString());
			// Ties the cursor to the exact query URI. A notifyChange on that URI, as delete()
			// sends for stream, global, mentions and threads, tells the cursor's observers to
			// requery.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			// Null here means the URI was unmatched, a helper threw, or a helper returned null.
			Logger.error(logTag, "DataProvider Query NULL Cursor - empty");
		}
		return cursor;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logger.debug(logTag, "delete(uri=%s)", uri);

		final int match = uriMatcher.match(uri);

		// Stays -1 when the URI is unmatched or a helper throws, because the exception is only
		// logged. This lets callers tell a failure apart from a delete of zero rows.
		int count = -1;
		ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The matching endTransaction is in the finally block, so every path ends the transaction.
		dbHelper.startTransaction(db);
		try {
			switch (match) {
				
			   	case POSTS:
			   		// After all posts are cleared, every post list is notified. The thread, tag,
			   		// user and stars URIs are built with an empty last segment.
			   		count = dbHelper.deleteAll(db);
					// Notify content observers of change for stream
					getContext().getContentResolver().notifyChange(PostUris.getStreamUri(), null);
					// Notify content observers of change for global
					getContext().getContentResolver().notifyChange(PostUris.getGlobalUri(), null);
					// mentions
					getContext().getContentResolver().notifyChange(PostUris.getMentionsUri(), null);
					// user
					getContext().getContentResolver().notifyChange(PostUris.getUserUri(""), null);
					// stars
					getContext().getContentResolver().notifyChange(PostUris.getStarsUri(""), null);
					// threads and tags
					getContext().getContentResolver().notifyChange(PostUris.getThreadUri(""), null);
					getContext().getContentResolver().notifyChange(PostUris.getTagUri(""), null);


					break;
	
	
				// DELETE STREAM
				case POSTS_STREAM: 
					// Only the post-list cases notify observers; the user, tag and channel deletes
					// below send no change notification.
					count = dbHelper.deleteStream(db);
					// Notify content observers of change for this list
					getContext().getContentResolver().notifyChange(uri, null);
					break;
				case POSTS_GLOBAL: 
					count = dbHelper.deleteGlobal(db);
					// Notify content observers of change for this list
					getContext().getContentResolver().notifyChange(uri, null);
					break;
				case POSTS_MENTIONS: 
					count = dbHelper.deleteMentions(db);
					// Notify content observers of change for this list
					getContext().getContentResolver().notifyChange(uri, null);
					break;
				case THREAD_POSTS:
					Logger.debug(logTag, "deleted thread");
		
					// For posts/thread/12345 the thread id is segment 2, "12345".
					count = dbHelper.deleteThread(db, PostUris.getThreadIdFromUri(uri));
					// Notify content observers of change for this list
					getContext().getContentResolver().notifyChange(uri, null);
					break;
	
				case USERS_FOLLOWERS: {
					final String username = UsersContract.getUsername(uri);
					Logger.debug(logTag, "deleted user followers %s", username);
		
					count = dbHelper.deleteUserFollowers(db, username);
				}
				break;

				case USERS_FOLLOWING: {
					final String username = UsersContract.getUsername(uri);
					Logger.debug(logTag, "deleted user followings %s", username);
		
					count = dbHelper.deleteUserFollowings(db, username);
				}
				break;

				case USER_MUTED: {
					Logger.debug(logTag, "deleted user muteds");
		
					count = dbHelper.deleteUserMuteds(db);
				}
				break;

				case USER_SEARCH: {
					Logger.debug(logTag, "deleted user search");
		
					count = dbHelper.deleteUserSearch(db);
				}
				break;

				case STARS_POSTS: {
					final String user = PostUris.getUserIdFromUri(uri);
					Logger.debug(logTag, "deleted starred posts for user %s", user);
		
					count = dbHelper.deleteStarredPosts(db, user);
				}
				break;

				case USER_STARRERS: {
					final String postId = UsersContract.getPostId(uri);
					Logger.debug(logTag, "deleted user starrers post %s", postId);
		
					count = dbHelper.deleteUserStarrers(db, postId);
				}
				break;

				case USER_REPOSTERS: {
					final String postId = UsersContract.getPostId(uri);
					Logger.debug(logTag, "deleted user reposters post %s", postId);
		
					count = dbHelper.deleteUserReposters(db, postId);
				}
				break;
	
				case TOP_TAGS: {
					Logger.debug(logTag, "deleted top hashtags");
		
					count = dbHelper.deleteTopTags(db);
				}
				break;

				case CHANNELS: {
					Logger.debug(logTag, "deleted channels");
		
					count = dbHelper.deleteChannels(db);
				}
				break;
	
				case USER_TOP_MENTIONS: {
					Logger.debug(logTag, "deleted user top mentions");
		
					count = dbHelper.deleteUserTopMentions(db);
				}
				break;

				case STARRED_TAG: {
					final String tag = StarredTagUris.getStarredTagFromUri(uri);
					Logger.debug(logTag, "deleted starred tag %s", tag);
		
					count = dbHelper.deleteStarredTag(db, tag);
				}
				break;


				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
	
			// Reached only when no case threw, so a failed delete rolls back everything done in
			// this call.
			db.setTransactionSuccessful();
		} catch(Exception e) {
			Logger.debug(logTag, "DataProvider Delete Error", e);
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logger.debug(logTag, "insert(uri=%s", uri);

		final int match = uriMatcher.match(uri);

		ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		dbHelper.startTransaction(db);
		// Only STARRED_TAG is accepted. The tag is taken from the URI, and values is never read.
		try {
			switch (match) {
				case STARRED_TAG: {
					final String tag = StarredTagUris.getStarredTagFromUri(uri);
					Logger.debug(logTag, "inserted starred tag %s", tag);
		
					dbHelper.insertStarredTag(db, tag);
				}
				break;

				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
	
			db.setTransactionSuccessful();
			return uri;
		} catch(Exception e) {
			Logger.debug(logTag, "DataProvider Insert Error", e);
		} finally {
			db.endTransaction();
		}
		// A failed insert is logged and returns null, as ContentResolver.insert reports failure.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Logger.debug(logTag, "update(uri=%s", uri);
	    return 0;
    }

	// SYNCHRO URIS

	// (details) USERS
	private final static int USER = 105;
	private final static int USER_BY_ID = 109;
	private final static int USERS_FOLLOWING = 113;
	private final static int USERS_FOLLOWERS = 112;
	private final static int USER_MUTED = 118;
	private final static int USER_SEARCH = 125;
	private final static int STARRED_TAGS = 122;
	private final static int STARRED_TAG = 123;
	private final static int TOP_TAGS = 128;
	private final static int USER_TOP_MENTIONS = 129;
	private final static int USER_STARRERS = 126;
	private final static int USER_REPOSTERS = 127;

	// POSTS
	private final static int TAG_POSTS = 114;
	private final static int STARS_POSTS = 115;
	private final static int USER_POSTS = 111;
	
	/**
	 * Codes need only be distinct and different from NO_MATCH (-1). UriMatcher gives no meaning to
	 * their numeric order.
	 */
	private final static int POSTS_STREAM = 100;
	private final static int POSTS_GLOBAL = 101;
	private final static int POSTS_MENTIONS = 102;
	private final static int POST = 103;
	private final static int POSTS = 99;
	private final static int THREAD_POSTS = 104;

	// Channnels
	private final static int CHANNELS = 131;
	private final static int CHANNEL_MESSAGES = 132;
	
}
