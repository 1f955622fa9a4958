package com.selrotix.hooha.ui.adapter;

public class PostProjection
{
	/**
	 * basename must be non-null. It prefixes min_id, max_id and more.
	 */
	public static String[] getProjection(String basename)
	{
		boolean showRepostedBy = basename.equals("stream") || basename.equals("user_post");
		
		// Always 24 entries so indexes stay fixed; entry 23 is SQL null unless basename is "stream" or
		// "user_post". Adapters read these columns by position.
		return new String[] {
				"post._id",
				"post.id",
				"post.text",
				"post.created_at",
				"user.username",
				"user.name",
				"user.avatar_image",
				"user.id",
				"post.thread_id",
				"post.num_replies",
				"post.you_starred",
				basename+".min_id",
				basename+".max_id",
				"post.html",
				"post.img_urls",
				"post.img_width",
				"post.img_height",
				"post.loc_name",
				"post.loc_lat",
				"post.loc_lon",
				"post.num_stars",
				"post.num_reposts",
				basename+".more",
				showRepostedBy ? "repost_username" : "null"
		};
	}
}
