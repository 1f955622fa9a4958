/*
 * A clickable link span that opens a thread screen when its URL is a recognised post link and
 * otherwise hands the URL to an external viewer.
 */
package com.selrotix.hooha.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selrotix.hooha.ui.Navigator;

import java.util.List;

/**
 * Used to handle the clicking of url posts in TextViews
 */
class PostLinkSpan extends ClickableSpan {

  private final Activity activity;
  private final String url;

  private String postId;

  public PostLinkSpan(Activity activity, String url) {
    this.activity = activity;
    this.url = url;
    postId = null;

    // parse post id from link
    if (this.url.startsWith("https://posts.app.net/")) {
      List<String> pathSegments = Uri.parse(this.url).getPathSegments();
      if (pathSegments != null && pathSegments.size() > 0) {
        postId = pathSegments.get(0);
      }
    }
    else if (this.url.startsWith("https://alpha.app.net/")) {
      // alpha.app.net/username/post/postid
      List<String> pathSegments = Uri.parse(this.url).getPathSegments();
      // For the second prefix the path must be name/post/id, with "post" matched in any case;
      // /name/Post/123 gives 123, while a shorter path leaves postId null.
      if (pathSegments != null && pathSegments.size() >= 3 && pathSegments.get(1).equalsIgnoreCase("post")) {
        postId = pathSegments.get(2);
      }
    }
  }

  @Override
  public void onClick(View widget) {

    // postId is fixed in the constructor, so every click on a given span takes the same branch.
    if (postId == null) {
      // launch link in browser
      Intent intent=new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
      activity.startActivity(intent);
    }
    else {
      // open thread screen
      new Navigator(activity)
          .openThreadByPost(postId);
    }
  }
}
