/*
 * Binds message rows from the inherited cursor to recycled views. getView moves the cursor to the
 * row and fills a MessageViewHolder, then bindAvatar and bindEmbeddedImage read the same cursor
 * row, so they rely on getView having positioned it first. While the list is scrolling, an avatar
 * or image whose URL is not yet cached is left as a placeholder with no click target. Clicks go
 * through the two shared listener fields, which read the row position back from the clicked view's
 * id and fetch that row through getItemCursor.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ImageUrls;
import com.selrotix.hooha.a.TextFormatter;
import com.selrotix.hooha.a.TimeFormatter;
import com.selrotix.hooha.ui.Navigator;
import com.selrotix.lib.util.Logger;

public class MessageListAdapter extends BaseCursorAdapter
{
    private static final String TAG           = Logger.makeTag(MessageListAdapter.class.getSimpleName());
    /**
     * One listener of each kind serves every row; each finds the clicked row from the view id that
     * bindAvatar or bindEmbeddedImage sets to the position.
     */
    final View.OnClickListener  avatarClickListener  = new MessageAvatarClickListener(this);
    final View.OnClickListener  contentClickListener = new MessageContentClickListener(this);
    /**
     * Pixel sizes are read once from dimension resources in the constructor. iconSize is used both
     * for the avatar URL size parameter and as the avatar's load width and height, imageWidth
     * fixes the width of embedded images, and imageMargin is their top and right margin.
     */
    private final int           iconSize;
    private final int           imageWidth;
    private final int           imageMargin;
    /**
     * Package-private so the click listeners can open profiles, users and photos through it.
     */
    Navigator navigator;

    public MessageListAdapter(Activity a, int layout)
    {
        super(a, layout);
        this.navigator = new Navigator(a);
        Resources res = a.getResources();
        iconSize = res.getDimensionPixelSize(R.dimen.list_view_icon_size);
        imageWidth = res.getDimensionPixelSize(R.dimen.post_image_width);
        imageMargin = res.getDimensionPixelSize(R.dimen.post_image_margin);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // With no cursor, or when moveToPosition fails for a position past the end, the recycled
        // view is returned unbound, which is null if none was passed in.
        if (cursor != null)
        {
            final boolean isMovedToPosition = cursor.moveToPosition(position);

            // Any exception while binding is logged and the partly bound view is still returned,
            // so one bad row does not stop the list from drawing.
            try
            {
                if (isMovedToPosition)
                {
                    // View Holder pattern
                    MessageViewHolder viewHolder;

                    if (convertView == null)
                    {
                        convertView = inflater.inflate(layoutRes, null);

                        viewHolder = new MessageViewHolder();

                        viewHolder.postText = convertView.findViewById(R.id.txt_post);
                        viewHolder.avatar = convertView.findViewById(R.id.img_user_icon);
                        viewHolder.avatarAlt = convertView.findViewById(R.id.img_user_icon2);
                        viewHolder.nameText = convertView.findViewById(R.id.txt_name);
                        viewHolder.timeText = convertView.findViewById(R.id.txt_time_elapsed);
                        viewHolder.embedImage = convertView.findViewById(R.id.img_embeded);
                        viewHolder.locationPanel = convertView.findViewById(R.id.panel_location);
                        viewHolder.locationText = convertView.findViewById(R.id.txt_location_name);
                        viewHolder.frame = convertView.findViewById(R.id.img_frame);
                        viewHolder.frameAlt = convertView.findViewById(R.id.img_frame2);

                        // make sure there is no default url click process
                        viewHolder.postText.setMovementMethod(null);

                        convertView.setTag(viewHolder);
                    } else
                    {
                        viewHolder = (MessageViewHolder) convertView.getTag();

                    }
                    String name = cursor.getString(4);
                    viewHolder.nameText.setText(name);
                    // Link colours and, below, LinkMovementMethod are applied on every bind after
                    // the holder was created with no movement method.
                    viewHolder.postText.setLinkTextColor(activity.getResources().getColorStateList(R.drawable.link_colors));
                    // Column 10 is the message text, formatted into links by TextFormatter; column
                    // 3 below is the time turned into elapsed text.
                    viewHolder.postText.setText(TextFormatter.formatText(cursor.getString(10), activity));
                    viewHolder.postText.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.timeText.setText(TimeFormatter.formatElapsed(cursor.getLong(3)));

                    // Columns 19 to 21 drive the location panel; 14 to 16 are the embedded image
                    // in bindEmbeddedImage. Both branches set visibility, so a recycled row never
                    // keeps the previous row's panel state.
                    if (!cursor.isNull(19))
                    {
                        viewHolder.locationPanel.setVisibility(View.VISIBLE);
                        String locationName = cursor.getString(19);
                        double lat = cursor.getDouble(20);
                        double lon = cursor.getDouble(21);
                        viewHolder.locationText.setLinkTextColor(activity.getResources().getColorStateList(R.drawable.link_colors));
                        viewHolder.locationText.setText(TextFormatter.formatLocation(locationName, lat, lon, activity));
                        viewHolder.locationText.setMovementMethod(LinkMovementMethod.getInstance());

                    } else
                    {
                        viewHolder.locationPanel.setVisibility(View.GONE);
                    }

                    // use the alternate frame when the message is from the current user
                    if (name.equals(AppSettings.getUsername()))
                    {
                        viewHolder.frame.setVisibility(View.GONE);
                        viewHolder.frameAlt.setVisibility(View.VISIBLE);
                        // Only the avatar view in the visible frame is bound; the hidden one is
                        // left as it was.
                        bindAvatar(viewHolder.avatarAlt, position);
                    } else
                    {
                        viewHolder.frame.setVisibility(View.VISIBLE);
                        viewHolder.frameAlt.setVisibility(View.GONE);
                        bindAvatar(viewHolder.avatar, position);
                    }

                    bindEmbeddedImage(viewHolder.embedImage, position);

                }
            } catch (Exception e)
            {
                Logger.error(TAG, "error getview", e);
            }
        }
        return convertView;
    }

    /**
     * Load embeded image
     *
     * @param imageView an ImageView instance
     * @param position  view postion
     */
    void bindEmbeddedImage(ImageView imageView, int position)
    {
        // Columns 14 to 16 of the row getView positioned are read here. A null URL hides the view
        // so a recycled row does not keep an earlier picture.
        if (cursor.isNull(14))
        {
            imageView.setVisibility(View.GONE);
        } else
        {
            String url = ImageUrls.getProxiedUrl(cursor.getString(14), imageWidth);

            // The height keeps the source aspect ratio at a fixed width. A 600 by 400 image gives
            // ratio 1.5, so with imageWidth 300 the view becomes 300 by 200; the int cast
            // truncates any fraction.
            double ratio = (double) cursor.getInt(15) / cursor.getInt(16);
            int imgW = imageWidth;
            int imgH = (int) (imgW / ratio);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgH);
            params.setMargins(0, imageMargin, imageMargin, 0);

            imageView.setLayoutParams(params);
            imageView.setVisibility(View.VISIBLE);

            /*
             * While the list view is scrolling, images that are not cached yet are not loaded.
             */
            if (scrolling && !App.getCache().isCached(url))
            {
                // While scrolling and uncached: a placeholder colour, a cleared tag and no click
                // listener, so tapping an image that has not loaded does nothing.
                imageView.setImageResource(R.color.grey_background_light);
                imageView.setTag(null);
                imageView.setOnClickListener(null);
            } else
            {
                this.loadImage(imageView, url, imgW, imgH, R.color.grey_background_light);

                // The id carries the row position so MessageContentClickListener can read that
                // row's column 14 URL.
                imageView.setId(position);
                imageView.setOnClickListener(contentClickListener);
            }
        }
    }

    /**
     * Load current user's or sender's avatar
     *
     * @param avatarImage an ImageView instance
     * @param position    view postion
     */
    void bindAvatar(ImageView avatarImage, int position)
    {
        // Column 6 gives the avatar URL with size parameters for iconSize added; this sized URL is
        // also the key checked in the cache.
        String url = ImageUrls.withSizeParams(cursor.getString(6), iconSize);

        if (scrolling && !App.getCache().isCached(url))
        {
            App.getCache().setPlaceholder(avatarImage, R.drawable.ic_avatar_bg, false);
            avatarImage.setTag(null);
            // Id -1 and a null listener make the placeholder avatar unclickable.
            avatarImage.setId(-1);
            avatarImage.setOnClickListener(null);
        } else
        {
            this.loadImage(avatarImage, url, iconSize, iconSize, R.drawable.ic_avatar_bg);

            // The id carries the position so MessageAvatarClickListener can read column 4 of that
            // row and open either the own profile or that user's page.
            avatarImage.setId(position);
            avatarImage.setOnClickListener(avatarClickListener);
        }
    }
}
