/*
 * Binds post rows from the inherited cursor to recycled PostViewHolder views. For each row it
 * decides on the repost panel, delete or repost button, star icon, location panel and load-more
 * controls. Action buttons get the row position as a tag and share listeners inherited from the
 * base class. Load more spans several calls: a tap records the position in loadingPositions, calls
 * the OnLoadMoreListener and redraws, so the row shows a spinner; it stays in that state until
 * removeLoadingPosition drops the position and the list is drawn again.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.TextFormatter;
import com.selrotix.hooha.a.TimeFormatter;
import com.selrotix.lib.util.Logger;

import java.util.ArrayList;

public class PostListAdapter extends BasePostListAdapter
{

    private static final String     TAG             = Logger.makeTag(PostListAdapter.class.getSimpleName());

    /**
     * Null until setLoadMoreListener is called; while it is null, tapping load more does nothing,
     * not even the spinner.
     */
    OnLoadMoreListener              loadMoreListener;
    /**
     * Positions whose load-more request is in flight. They are keyed by list position, not row id,
     * so the spinner stays at an index even if rows above it change.
     */
    ArrayList<Integer>	loadingPositions  = new ArrayList<Integer>();

    public PostListAdapter(Activity a, int layout, Uri baseUri)
    {
        super(a, layout, baseUri);
    }

    public void setLoadMoreListener(OnLoadMoreListener l)
    {
        this.loadMoreListener = l;
    }

    /**
     * Takes an Integer so ArrayList.remove(Object) removes by value; a plain int would select
     * remove(int) and drop by index instead. Only the first matching entry is removed.
     */
    public void removeLoadingPosition(Integer position)
    {
        loadingPositions.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // With no cursor, or when moveToPosition fails, the view is returned unbound; exceptions
        // during binding are logged and the partly bound view is returned.
        if (cursor != null)
        {
            final boolean isMovedToPosition = cursor.moveToPosition(position);

            try
            {
                if (isMovedToPosition)
                {
                    // View Holder pattern
                    PostViewHolder viewHolder;
                    if (convertView == null)
                    {
                        convertView = inflater.inflate(layoutRes, null);

                        viewHolder = new PostViewHolder();

                        viewHolder.postText = convertView.findViewById(R.id.txt_post);
                        viewHolder.avatar = convertView.findViewById(R.id.img_user_icon);
                        viewHolder.nameText = convertView.findViewById(R.id.txt_name);
                        viewHolder.timeText = convertView.findViewById(R.id.txt_time_elapsed);
                        viewHolder.replyButton = convertView.findViewById(R.id.btn_reply);
                        viewHolder.repostButton = convertView.findViewById(R.id.btn_repost);
                        viewHolder.moreButton = convertView.findViewById(R.id.btn_more);
                        viewHolder.starButton = convertView.findViewById(R.id.btn_star);
                        viewHolder.deleteButton = convertView.findViewById(R.id.btn_delete);

                        viewHolder.repostPanel = convertView.findViewById(R.id.panel_repost);
                        viewHolder.repostByText = convertView.findViewById(R.id.txt_repost_by_username);

                        viewHolder.embedImage = convertView.findViewById(R.id.img_embeded);
                        viewHolder.locationPanel = convertView.findViewById(R.id.panel_location);
                        viewHolder.locationText = convertView.findViewById(R.id.txt_location_name);

                        viewHolder.missingButtonPanel = convertView.findViewById(R.id.panel_missing_button);
                        viewHolder.loadingView = convertView.findViewById(R.id.loading_more_view);
                        
                        viewHolder.loadMoreButton = convertView.findViewById(R.id.btn_load_more);

                        // make sure there is no default url click process, handle it separately
                        viewHolder.postText.setMovementMethod(null);

                        convertView.setTag(viewHolder);
                    } else
                    {
                        viewHolder = (PostViewHolder) convertView.getTag();
                    }

                    // The column indexes match the order PostProjection builds: 4 username, 13
                    // html, 3 created time, 10 starred flag, 17 to 19 location, 22 more flag, 23
                    // repost username.
                    String name = cursor.getString(4);
                    viewHolder.nameText.setText(name);
                    // HTML text is formatted with a red highlight colour taken from resources.
                    viewHolder.postText.setText(TextFormatter.formatHtml(cursor.getString(13), activity, activity.getResources().getColor(R.color.red_highlight)));
                    viewHolder.timeText.setText(TimeFormatter.formatElapsed(cursor.getLong(3)));

                    // Column 23 is SQL null for rows that are not reposts, and always null outside
                    // the stream and user_post projections.
                    boolean hasRepost = !cursor.isNull(23);
                    if (hasRepost)
                    {
                        // a repost
                        viewHolder.repostPanel.setVisibility(View.VISIBLE);
                        viewHolder.repostByText.setLinkTextColor(activity.getResources().getColorStateList(R.drawable.link_colors));
                        viewHolder.repostByText.setText("@" + cursor.getString(23));
                        TextFormatter.linkify(viewHolder.repostByText);
                    }
                    else
                    {
                        viewHolder.repostPanel.setVisibility(View.GONE);
                    }

                    // Delete replaces repost when the current user wrote the post or reposted it.
                    // As user u1, a post by u2 reposted by u1 shows delete, and the same post
                    // without a repost shows repost. hasRepost is tested first so column 23 is
                    // compared only when it is present.
                    boolean canDelete = name.equals(AppSettings.getUsername()) || (hasRepost && cursor.getString(23).equals(AppSettings.getUsername()));
                    if(canDelete)
                    {
                        viewHolder.repostButton.setVisibility(View.GONE);
                        viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        viewHolder.repostButton.setVisibility(View.VISIBLE);
                        viewHolder.deleteButton.setVisibility(View.GONE);
                    }

                    // Column 10 above zero means starred; both branches set an icon so recycled
                    // rows reset.
                    if (cursor.getInt(10) > 0)
                    {
                        viewHolder.starButton.setImageResource(R.drawable.ic_action_star_on_dark);
                    } else
                    {
                        viewHolder.starButton.setImageResource(R.drawable.ic_action_star_off_dark);
                    }

                    if (!cursor.isNull(17))
                    {
                        viewHolder.locationPanel.setVisibility(View.VISIBLE);
                        String locationName = cursor.getString(17);
                        double lat = cursor.getDouble(18);
                        double lon = cursor.getDouble(19);
                        viewHolder.locationText.setLinkTextColor(activity.getResources().getColorStateList(R.drawable.link_colors));
                        viewHolder.locationText.setText(TextFormatter.formatLocation(locationName, lat, lon, activity));
                        viewHolder.locationText.setMovementMethod(LinkMovementMethod.getInstance());

                    } else
                    {
                        viewHolder.locationPanel.setVisibility(View.GONE);
                    }

                    // Show either load more button and loading process or nothing
                    if (cursor.getInt(22) > 0 && !loadingPositions.contains(position))
                    {
                        viewHolder.loadingView.setVisibility(View.GONE);
                        viewHolder.missingButtonPanel.setVisibility(View.VISIBLE);

                        // A new listener is made on each bind because it captures this row's
                        // position.
                        viewHolder.loadMoreButton.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                if (loadMoreListener != null)
                                {
                                    // Recording the position before notifyDataSetChanged is what
                                    // moves this row into the spinner branch on the redraw.
                                    loadingPositions.add(position);
                                    loadMoreListener.onLoadMore(position);
                                    notifyDataSetChanged();
                                }
                            }
                        });

                    } else if (cursor.getInt(22) > 0 && loadingPositions.contains(position))
                    {
                        viewHolder.loadingView.setVisibility(View.VISIBLE);
                        viewHolder.missingButtonPanel.setVisibility(View.GONE);

                    } else
                    {
                        viewHolder.missingButtonPanel.setVisibility(View.GONE);
                        viewHolder.loadingView.setVisibility(View.GONE);
                        // The listener is cleared so a recycled row with no more flag cannot fire
                        // a request for a stale position.
                        viewHolder.loadMoreButton.setOnClickListener(null);
                    }

                    // bind click listener and set tag
                    viewHolder.replyButton.setTag(position);
                    viewHolder.replyButton.setOnClickListener(replyClickListener);

                    viewHolder.repostButton.setTag(position);
                    viewHolder.repostButton.setOnClickListener(repostClickListener);

                    viewHolder.moreButton.setTag(position);
                    viewHolder.moreButton.setOnClickListener(moreClickListener);

                    viewHolder.starButton.setTag(position);
                    viewHolder.starButton.setOnClickListener(starClickListener);
                    
                    viewHolder.deleteButton.setTag(position);
                    viewHolder.deleteButton.setOnClickListener(deleteClickListener);

                    bindAvatar(viewHolder.avatar, position);
                    bindEmbeddedImage(viewHolder.embedImage, position, false);
                }
            } catch (Exception e)
            {
                Logger.error(TAG, "error getview", e);
            }
        }
        return convertView;
    }
}
