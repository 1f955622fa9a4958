/*
 * Loads one user's stored row off the main thread and binds it into the owner fragment's views on
 * the main thread. loadCursor queries the users content URI for the owner's username and asks the
 * service for the profile when no row comes back. bindUser hides progress, fills names,
 * description, images, counts and follow, mute and follows-you state, then closes the cursor. The
 * task writes the fragment's fields directly, so the views must already be found before it runs,
 * as onActivityCreated does.
 */
package com.selrotix.hooha.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ImageUrls;
import com.selrotix.hooha.a.TextFormatter;
import com.selrotix.hooha.data.UsersContract;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.adapter.UserProjection;
import com.selrotix.lib.util.Logger;

class UserInfoLoadTask extends AsyncTask<Void, Void, Cursor>{

    final UserInfoFragment owner;

    UserInfoLoadTask(UserInfoFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
     return loadCursor(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
     bindUser(cursor);
    }

    protected Cursor loadCursor(Void ... params) {

        Cursor cursor = null;
        // A null username skips both the query and the service request; bindUser then only hides
        // progress and logs.
        if (owner.username != null) {
            // Every '@' is removed, so "@user1" is queried as "user1".
            String username = owner.username.replace("@", "");
            Logger.debug(UserInfoFragment.TAG, "Getting Username Cursor %s", username);
            cursor = owner.context.getContentResolver().query(UsersContract.userUri(username), UserProjection.PROJECTION, null, null, null);

            // A missing or empty row asks the service for the profile, and UserProfileReceiver reloads
            // on success. The empty cursor is still returned, and bindUser closes it.
            if (cursor == null || cursor.getCount() == 0) {
                fetchUserFromService();
            }
        }

        return cursor;
    }

    private void fetchUserFromService() {
        if (owner.username != null) {
            Logger.debug(UserInfoFragment.TAG, "getUserFromService Username %s", owner.username);
            ServiceRequests.fetchUserProfile(owner.context, owner.username, new UserProfileReceiver(owner, null));
        }
    }

    protected void bindUser(Cursor user) {
        // Progress is hidden first, so the indicator goes away even when there is no row or
        // binding throws.
        owner.callbacks.hideProgress();
        try {

            if (user != null && user.getCount() > 0 && user.moveToFirst()) {

                owner.nameView.setText("@" + user.getString(2));
                owner.name2View.setText(user.getString(3));

                String description = user.getString(5);
                // A null description leaves the view's current text and link handling unchanged.
                if (description != null) {
                    owner.descriptionView.setLinkTextColor(owner.context.getResources().getColorStateList(R.drawable.link_colors));
                    owner.descriptionView.setText(TextFormatter.format(description, owner.getActivity()));
                    owner.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // The avatar URL gets size parameters from iconSize; the cover URL from column 13
                // is used unchanged and displayed with a 0 placeholder.
                String userAvatarUrl = ImageUrls.withSizeParams(user.getString(4), owner.iconSize);
                String coverAvatarUrl = user.getString(13);

                // Each image view is tagged with its URL before the cache is asked to display it.
                owner.userIconView.setTag(userAvatarUrl);
                App.getCache().display(userAvatarUrl, owner.userIconView, owner.iconSize, owner.iconSize, R.drawable.bg_app);
                owner.coverView.setTag(coverAvatarUrl);

                App.getCache().display(coverAvatarUrl, owner.coverView, owner.coverWidth, owner.coverHeight, 0);

                // Integer columns count as true when above zero; 0 or a negative value reads as
                // false.
                boolean followsYou = user.getInt(9) > 0;
                owner.followsYouView.setText(followsYou ? owner.getString(R.string.follows_you) : "");
                owner.followsYouView.setVisibility(followsYou ? View.VISIBLE : View.GONE);

                // On the own profile the mute button is relabelled and the muted flag keeps its
                // earlier value.
                if(owner.isMe)
                {
                    owner.muteButton.setText(owner.getString(R.string.muted_users));
                }else{
                    owner.muted = user.getInt(11) > 0;
                    owner.muteButton.setText(owner.muted ? owner.getString(R.string.unmute) : owner.getString(R.string.mute));
                }

                owner.postCountView.setText(String.valueOf(user.getInt(6)));
                // Followers come from column 8 and following from column 7, the reverse of their
                // view order above.
                owner.followersCountView.setText(String.valueOf(user.getInt(8)));
                owner.followingCountView.setText(String.valueOf(user.getInt(7)));
                owner.starsCountView.setText(String.valueOf(user.getInt(12)));

                owner.following = user.getInt(10) > 0;
                owner.followButton.setText(owner.following ? owner.getString(R.string.unfollow) : owner.getString(R.string.follow));

            } else {
                Logger.warn(UserInfoFragment.TAG, "We don't have this user in the DB... %s", owner.username);
            }

        } catch (Exception ex) {
            Logger.error(UserInfoFragment.TAG, "error loading user data", ex);
        } finally {
            // Every cursor is closed here, including the empty one loadCursor returns after it
            // starts a service fetch.
            if (user != null) {
                user.close();
            }
        }
    }
}
