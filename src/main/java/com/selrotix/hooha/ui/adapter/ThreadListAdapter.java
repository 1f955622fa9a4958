/*
 * Shows the posts of one thread from a cursor and gives the thread's own post, the row whose
 * column 1 equals threadId, a second, more detailed layout. swapCursor finds that row before
 * passing the cursor on, getItemViewType uses the found position to pick the layout, and getView
 * inflates or reuses a row and fills it. Every button gets the row position as its tag, so the
 * shared click listeners, including the stars and reposts listeners, can read that row back
 * through getItem.
 */
package com.selrotix.hooha.ui.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.TextFormatter;
import com.selrotix.hooha.a.TimeFormatter;
import com.selrotix.lib.util.Logger;

import java.text.DateFormat;
import java.util.Date;

public class ThreadListAdapter extends BasePostListAdapter {

    private static final String TAG = Logger.makeTag("ThreadListAdapter");

    private final String threadId;
    private final int threadLayoutId;
    /**
     * Holds the index of the thread's own post in the current cursor, or -1 when the cursor has no
     * such row. swapCursor sets it and getItemViewType reads it.
     */
    private int selectedPosition;
    /**
     * Only the thread row uses this, to show a full date with a short time; the other rows show
     * elapsed time instead.
     */
    private DateFormat dateFormat;

    /**
     * One listener instance serves every row, because the row is read from the button tag at click
     * time.
     */
    final View.OnClickListener starsClickListener  = new StarsClickListener(this);
    final View.OnClickListener repostsClickListener  = new RepostsClickListener(this);


    public ThreadListAdapter(final Activity context, String threadId, final Uri contentUri) {
        super(context, R.layout.post_list_item, contentUri);
        this.threadId = threadId;

        threadLayoutId = R.layout.post_list_item_thread;
        selectedPosition = -1;
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    }

    @Override
    public Cursor swapCursor(Cursor c) {

        // A null cursor skips the search, so selectedPosition keeps its previous value.
        if(c != null) {

            // A cursor without the thread's row leaves no row selected.
            selectedPosition = -1;
            // The scan stops at the first row whose column 1 matches, so if the id appears more
            // than once the earliest row wins. The cursor may be left on any row, which does no
            // harm because getView moves it to the requested position every time.
            for (int i = 0; i < c.getCount(); i++) {
                if (!c.moveToPosition(i)) {
                    continue;
                }

                String id = c.getString(1);
                // For example, if thread "42" is the fourth row, selectedPosition becomes 3.
                if (id.equals(this.threadId)) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        return super.swapCursor(c);
    }

    /**
     * The two types match the 0 and 1 that getItemViewType returns. The list keeps recycled views
     * apart by type, so a reused view always has the layout that fits its row.
     */
    @Override
    public int getViewTypeCount() {
        // Count of different layouts
        return 2;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // The thread row is type 0 and every other row is type 1, so with selectedPosition at -1
        // all rows are type 1.
        if (position == selectedPosition) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With no cursor there is nothing to bind, so convertView is returned as it is, which may
        // be null.
        if(cursor == null)
            return convertView;
        // If the cursor cannot move to the position, the view is returned without any binding.
        final boolean couldMove = cursor.moveToPosition(position);
        View itemView = convertView;
        try {

            // Cursor has slot for this view? bind its data
            if (couldMove) {
                boolean thread = getItemViewType(position) == 0;

                // initialize view holder to be set on tag
                ThreadViewHolder holder;
                // Views are only reused within the same type, so a reused holder always matches
                // the thread flag, and btnStars and btnReposts are non-null whenever thread is
                // true.
                if (itemView == null) {
                    // inflate layout based on view type
                    holder = new ThreadViewHolder();

                    if (!thread) {
                        itemView = inflater.inflate(layoutRes, null);
                    } else {
                        itemView = inflater.inflate(threadLayoutId, null);
                    }

                    holder.itemFrame        = itemView.findViewById(R.id.item_frame);
                    holder.textPost         = itemView.findViewById(R.id.txt_post);
                    holder.iconImage        = itemView.findViewById(R.id.img_user_icon);
                    holder.textName         = itemView.findViewById(R.id.txt_name);
                    holder.textName2        = itemView.findViewById(R.id.txt_name2);
                    holder.textTimeElapsed  = itemView.findViewById(R.id.txt_time_elapsed);
                    holder.btnReply         = itemView.findViewById(R.id.btn_reply);
                    holder.btnRepost        = itemView.findViewById(R.id.btn_repost);
                    holder.btnMore          = itemView.findViewById(R.id.btn_more);
                    holder.btnStar          = itemView.findViewById(R.id.btn_star);
                    holder.btnDelete        = itemView.findViewById(R.id.btn_delete);
                    holder.imgEmbedded      = itemView.findViewById(R.id.img_embeded);

                    // The movement method is cleared when the row is inflated and set again after
                    // the text is bound, so links become clickable only once the text is in place.
                    holder.textPost.setMovementMethod(null);
                    holder.itemFrame.setBackgroundResource(R.drawable.bg_card);

                    holder.panelLocation = itemView.findViewById(R.id.panel_location);
                    holder.textLocationName = itemView.findViewById(R.id.txt_location_name);

                    // Only the thread layout has the stars and reposts buttons, so these holder
                    // fields stay null in ordinary rows and are only touched there.
                    if (thread) {
                        holder.btnStars = itemView.findViewById(R.id.btn_stars);
                        holder.btnReposts = itemView.findViewById(R.id.btn_reposts);
                    }

                    itemView.setTag(holder);
                } else {
                    holder = (ThreadViewHolder) itemView.getTag();
                }

                // set text views
                holder.textPost.setLinkTextColor(activity.getResources().getColorStateList(
                        R.drawable.link_colors));

                // Column 13 holds the post body, which TextFormatter turns into styled text for
                // this activity.
                holder.textPost.setText(TextFormatter.format(cursor.getString(13), activity));

                holder.textPost.setMovementMethod(LinkMovementMethod.getInstance());

                // The name from column 4 is also used further down to decide between the repost
                // and delete buttons.
                final String name = cursor.getString(4);
                holder.textName.setText(name);
                // Ordinary rows hide the second name and show the time elapsed since column 3. The
                // thread row shows column 5 as a second name and formats column 3, read as epoch
                // milliseconds, with dateFormat.
                if (!thread) {
                    holder.textName2.setVisibility(View.GONE);
                    String elapsedTime = TimeFormatter.format(cursor.getLong(3));
                    holder.textTimeElapsed.setText(elapsedTime);
                } else {
                    holder.textName2.setVisibility(View.VISIBLE);
                    holder.textName2.setText(cursor.getString(5));

                    Date dt = new Date(cursor.getLong(3));
                    String elapsedTime = dateFormat.format(dt);
                    holder.textTimeElapsed.setText(elapsedTime);

                    // Tagging the button with the position lets StarsClickListener look up the
                    // post id in column 1.
                    holder.btnStars.setTag(position);
                    holder.btnStars.setOnClickListener(starsClickListener);
                    int stars = cursor.getInt(20);
                    // The count from column 20 goes on the first line and the stars label on the
                    // second, so a count of 5 shows as 5 above the label.
                    holder.btnStars.setText(stars + "\n"
                            + activity.getString(R.string.stars));

                    holder.btnReposts.setTag(position);
                    holder.btnReposts.setOnClickListener(repostsClickListener);
                    int reposts = cursor.getInt(21);
                    holder.btnReposts.setText(reposts + "\n"
                            + activity.getString(R.string.reposts));

                }

                // set star button
                if (cursor.getInt(10) > 0) {
                    // A nonzero column 10 shows the filled star icon and zero shows the empty one.
                    holder.btnStar.setImageResource(R.drawable.ic_action_star_on_dark);
                } else {
                    holder.btnStar.setImageResource(R.drawable.ic_action_star_off_dark);
                }

                // own posts get a delete button instead of repost
                if (!name.equals(AppSettings.getUsername()) &&
                        (cursor.isNull(23) || !cursor.getString(23).equals(AppSettings.getUsername()))) {
                    // Repost is shown only when the column 4 name differs from the logged-in
                    // username and column 23 is either null or also differs. A match on either
                    // column shows delete instead.
                    holder.btnRepost.setVisibility(View.VISIBLE);
                    holder.btnDelete.setVisibility(View.GONE);
                } else {
                    holder.btnRepost.setVisibility(View.GONE);
                    holder.btnDelete.setVisibility(View.VISIBLE);
                }

                // display location
                if (!cursor.isNull(17)) {
                    // The location panel appears only when column 17 is not null. Columns 18 and
                    // 19 give the latitude and longitude that the formatter uses for the location
                    // link.
                    holder.panelLocation.setVisibility(View.VISIBLE);
                    String locationName = cursor.getString(17);
                    double lat          = cursor.getDouble(18);
                    double lon          = cursor.getDouble(19);
                    holder.textLocationName.setLinkTextColor(activity.getResources().getColorStateList(
                            R.drawable.link_colors));
                    holder.textLocationName.setText(TextFormatter.format(locationName, lat, lon, activity));
                    holder.textLocationName.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.panelLocation.setVisibility(View.GONE);
                }

                // set button bar listeners
                holder.btnReply.setTag(position);
                // The reply, repost, more, star and delete listeners come from the base class.
                // Each button is tagged with the position so those listeners can read the row back
                // through getItem.
                holder.btnReply.setOnClickListener(replyClickListener);

                holder.btnRepost.setTag(position);
                holder.btnRepost.setOnClickListener(repostClickListener);

                holder.btnMore.setTag(position);
                holder.btnMore.setOnClickListener(moreClickListener);

                holder.btnStar.setTag(position);
                holder.btnStar.setOnClickListener(this.starClickListener);

                holder.btnDelete.setTag(position);
                holder.btnDelete.setOnClickListener(deleteClickListener);

                bindAvatar(holder.iconImage, position);

                // The thread flag is passed on so the base class knows whether it is filling the
                // detailed layout.
                bindEmbeddedImage(holder.imgEmbedded, position, thread);
            }

        } catch (Exception ex) {
            // Any failure during binding is logged, and the view is returned even if it was only
            // partly filled.
            Logger.error(TAG, "error getview", ex);
        }

        // return view to be displayed
        return itemView;
    }

}
