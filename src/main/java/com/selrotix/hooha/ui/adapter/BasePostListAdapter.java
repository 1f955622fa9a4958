/*
 * Binds the shared parts of post list rows and handles every tap on them. Row buttons must carry
 * the row position as their plain tag, while avatar and embedded image views get it under their
 * own id when bound here. RowClickListener reads that position back, gets the row's cursor through
 * getItemCursor and picks the action by view id. Star, repost and delete first show progress, then
 * start a ServiceRequests call with a result receiver bound to a new Handler; that receiver later
 * hides the progress and shows a message on the activity.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.Dialogs;
import com.selrotix.hooha.a.ImageUrls;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.lib.util.ScreenMetrics;

/**
 * Base of the post list adapters (PostProjection rows). It owns the row buttons' click listeners,
 * which read the row position from the button's tag, and binds avatars and embedded images.
 * Star, repost and delete requests report to the activity, which must be a MessageView.
 */
public class BasePostListAdapter extends BaseCursorAdapter {

    /**
     * Passed on with every repost request; nothing else in the adapter reads it.
     */
    protected final Uri baseUri;
    protected final Navigator navigator;
    /**
     * Pixel sizes read once in the constructor. iconSize is the avatar's width and height and also
     * the size asked for in the avatar url.
     */
    private final int iconSize;
    private final int imageWidth;
    /**
     * The screen's short side minus a margin on each side, so a thread root's image has the same
     * width in both orientations. For example, a 1080 px short side with 16 px margins gives 1048
     * px.
     */
    private final int threadImageWidth;
    private final int imageMargin;

    /**
     * Actions of the thread root's "N stars" / "N reposts" buttons.
     */
    final CountActions actions = new CountActions();

    /**
     * Each listener is one instance shared by all rows; it knows which row was tapped only from
     * the tapped view's tag.
     */
    protected final View.OnClickListener replyClickListener = new RowClickListener(R.id.btn_reply);
    protected final View.OnClickListener repostClickListener = new RowClickListener(R.id.btn_repost);
    protected final View.OnClickListener starClickListener = new RowClickListener(R.id.btn_star);
    protected final View.OnClickListener deleteClickListener = new RowClickListener(R.id.btn_delete);
    /**
     * Nothing in the app defines what "more" does, so it has no action.
     */
    protected final View.OnClickListener moreClickListener = null;

    private final View.OnClickListener avatarClickListener = new RowClickListener(R.id.img_user_icon);
    private final View.OnClickListener imageClickListener = new RowClickListener(R.id.img_embeded);

    public BasePostListAdapter(Activity activity, int layoutRes, Uri baseUri) {
        super(activity, layoutRes);
        this.baseUri = baseUri;
        this.navigator = new Navigator(activity);
        Resources res = activity.getResources();
        iconSize = res.getDimensionPixelSize(R.dimen.list_view_icon_size);
        imageWidth = res.getDimensionPixelSize(R.dimen.post_image_width);
        imageMargin = res.getDimensionPixelSize(R.dimen.post_image_margin);
        threadImageWidth = new ScreenMetrics(activity).getShortSide() - 2 * imageMargin;
    }

    /**
     * Avatar of the row's author (column 6); a tap opens the author's profile.
     */
    protected void bindAvatar(ImageView avatarImage, int position) {
        // Column 6 is the author's avatar url; the size parameters make the request match
        // iconSize.
        String url = ImageUrls.withSizeParams(cursor.getString(6), iconSize);
        // While the list scrolls, only cached avatars are loaded. Otherwise a placeholder is
        // shown, and tag and listener are cleared so a recycled view cannot open the author of the
        // row it showed before.
        if (scrolling && !App.getCache().isCached(url)) {
            App.getCache().setPlaceholder(avatarImage, R.drawable.ic_avatar_bg, false);
            avatarImage.setTag(null);
            avatarImage.setOnClickListener(null);
        } else {
            loadImage(avatarImage, url, iconSize, iconSize, R.drawable.ic_avatar_bg);
            // The plain tag holds the loaded url, so the position goes under a key.
            avatarImage.setTag(R.id.img_user_icon, position);
            avatarImage.setOnClickListener(avatarClickListener);
        }
    }

    /**
     * Embedded image of the row (columns 14-16: url, width, height); a tap opens it full screen.
     * The thread's root post shows it across the screen width.
     */
    protected void bindEmbeddedImage(ImageView imageView, int position, boolean thread) {
        // A null url column only hides the view; size and margins keep whatever a previous row
        // set.
        if (cursor.isNull(14)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        int imgW = thread ? threadImageWidth : imageWidth;
        String url = ImageUrls.getProxiedUrl(cursor.getString(14), imgW);
        // Columns 15 and 16 give the source width and height, and the height follows from the
        // shown width to keep the aspect ratio. For example, 800x600 shown 400 px wide gives ratio
        // 1.333 and a height of 300 px.
        double ratio = (double) cursor.getInt(15) / cursor.getInt(16);
        int imgH = (int) (imgW / ratio);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgH);
        // Margins only on the top and right.
        params.setMargins(0, imageMargin, imageMargin, 0);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.VISIBLE);

        // Same scrolling rule as for avatars; the grey color stands in until the image is loaded.
        if (scrolling && !App.getCache().isCached(url)) {
            imageView.setImageResource(R.color.grey_background_light);
            imageView.setTag(null);
            imageView.setOnClickListener(null);
        } else {
            loadImage(imageView, url, imgW, imgH, R.color.grey_background_light);
            imageView.setTag(R.id.img_embeded, position);
            imageView.setOnClickListener(imageClickListener);
        }
    }

    /**
     * Cast on every call, so the activity must implement MessageView or starting a star, repost or
     * delete throws ClassCastException.
     */
    private MessageView messageView() {
        return (MessageView) activity;
    }

    private void showProgress() {
        messageView().showProgress(activity.getString(R.string.loading));
    }

    /**
     * One listener class for every row view; the view id picks the action and the position comes
     * from the view's tag (keyed for images, whose plain tag holds the url).
     */
    private class RowClickListener implements View.OnClickListener {
        private final int viewId;

        RowClickListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            // Images keep the position under their own id as key; buttons keep it as the plain
            // tag.
            boolean image = viewId == R.id.img_user_icon || viewId == R.id.img_embeded;
            Object position = image ? v.getTag(viewId) : v.getTag();
            // A null position means an image left unbound while scrolling, so the tap does
            // nothing.
            if (position == null) {
                return;
            }
            // A position the cursor no longer has gives null, and the tap is dropped.
            Cursor c = getItemCursor((Integer) position);
            if (c == null) {
                return;
            }
            // Column 1 is the post id and column 4 the author's username; column 2 is handed to
            // reply and quote.
            String postId = c.getString(1);
            String username = c.getString(4);
            if (viewId == R.id.btn_reply) {
                // The username goes both bare and with an "@" prefix, together with the author's
                // avatar url at icon size.
                navigator.openReplyTo(postId, username, "@" + username, c.getString(2),
                        ImageUrls.withSizeParams(c.getString(6), iconSize));
            } else if (viewId == R.id.btn_repost) {
                // The dialog offers repost and quote. Only repost sends a request; quote opens the
                // reply screen.
                Dialogs.createRepostDialog(activity, new RepostListener(postId),
                        new QuoteListener(postId, c.getString(2), "@" + username)).show();
            } else if (viewId == R.id.btn_star) {
                showProgress();
                // Column 10 above zero makes the tap unstar, otherwise star; StarResultReceiver
                // tells the two apart by the MATCH extra.
                if (c.getInt(10) > 0) {
                    ServiceRequests.unstarPost(activity, new StarResultReceiver(BasePostListAdapter.this, new Handler()), postId);
                } else {
                    ServiceRequests.starPost(activity, new StarResultReceiver(BasePostListAdapter.this, new Handler()), postId);
                }
            } else if (viewId == R.id.btn_delete) {
                // The post counts as the user's own repost only when column 23 is non-null and
                // equals the saved username. That flag is sent with the delete request once the
                // dialog is confirmed.
                boolean isRepost = !c.isNull(23) && c.getString(23).equals(AppSettings.getUsername());
                Dialogs.createDeleteConfirmDialog(activity, new DeleteListener(postId, isRepost)).show();
            } else if (viewId == R.id.img_user_icon) {
                // The user's own avatar opens their profile screen; any other opens that user by
                // "@" name.
                if (username.equals(AppSettings.getUsername())) {
                    navigator.openProfile();
                } else {
                    navigator.openUser("@" + username);
                }
            } else if (viewId == R.id.img_embeded) {
                // Opens the raw url from column 14, not the proxied one used in the row.
                navigator.openPhoto(c.getString(14));
            }
        }
    }

    /**
     * Runs when repost is chosen in the dialog; the which argument is not read.
     */
    private class RepostListener implements DialogInterface.OnClickListener {
        private final String postId;

        RepostListener(String postId) {
            this.postId = postId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showProgress();
            ServiceRequests.repostPost(activity, new RepostResultReceiver(BasePostListAdapter.this, new Handler()), postId, baseUri);
        }
    }

    /**
     * Captures the post's text and "@" name when the dialog is built and opens the reply screen
     * with them; no request is sent.
     */
    private class QuoteListener implements DialogInterface.OnClickListener {
        private final String postId;
        private final String text;
        private final String username;

        QuoteListener(String postId, String text, String username) {
            this.postId = postId;
            this.text = text;
            this.username = username;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            navigator.openReply(postId, text, username);
        }
    }

    /**
     * Runs on confirm of the delete dialog and carries the own-repost flag worked out at tap time.
     */
    private class DeleteListener implements DialogInterface.OnClickListener {
        private final String postId;
        private final boolean isRepost;

        DeleteListener(String postId, boolean isRepost) {
            this.postId = postId;
            this.isRepost = isRepost;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showProgress();
            ServiceRequests.deletePost(activity, new DeleteResultReceiver(BasePostListAdapter.this, new Handler()), postId, isRepost);
        }
    }

    /**
     * The thread root's count buttons open the lists of users who starred or reposted the post.
     */
    class CountActions {
        void star(String postId) {
            navigator.openPostStarrers(postId);
        }

        void repost(String postId) {
            navigator.openPostReposters(postId);
        }
    }
}
