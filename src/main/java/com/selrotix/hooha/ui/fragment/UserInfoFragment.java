/*
 * Shows a user's profile header and lets the viewer follow, unfollow, mute or unmute that user.
 * onActivityCreated finds the views, sizes the cover from the screen's short side, compares the
 * intent's username with the signed-in one and starts UserInfoLoadTask. That task fills the views
 * and sets the following and muted flags. Clicks go to the host's callbacks, or to toggleFollow
 * and toggleMute, which read the current flag and send the opposite request to the service. The
 * fields are package-private because UserInfoLoadTask writes them directly.
 */
package com.selrotix.hooha.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.UserInfoCallbacks;
import com.selrotix.lib.util.Logger;
import com.selrotix.lib.util.ScreenMetrics;

/**
 * Profile header for the user named in the intent. The host activity must implement UserInfoCallbacks,
 * because of the cast in onCreate.
 */
public class UserInfoFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    static final String TAG = Logger.makeTag("UserInfoFragment");
    /**
     * Both flags decide which request the toggles send; UserInfoLoadTask sets them when it binds,
     * and followReceiver sets them from result codes.
     */
    boolean following;
    boolean muted;
    /**
     * The application context stays valid when the activity of this retained fragment is
     * recreated.
     */
    Context context;
    /**
     * isMe matches only if this value carries the leading '@'; UserInfoLoadTask removes every '@'
     * before querying.
     */
    String username;
    UserInfoCallbacks callbacks;

    TextView nameView;
    TextView name2View;
    TextView descriptionView;
    TextView followsYouView;
    TextView postCountView;
    TextView followingCountView;
    TextView followersCountView;
    TextView starsCountView;

    TextView followButton;
    TextView muteButton;

    ImageView userIconView;
    ImageView coverView;

    /**
     * Pixel size used both to request a sized avatar URL and as the display size of the icon.
     */
    int iconSize;
    int coverHeight;
    int coverWidth;
    /**
     * Set only in onActivityCreated and never reset to false there; it hides the follow controls
     * and turns the mute button into a muted-users link.
     */
    boolean isMe;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment object outlives activity recreation, which is why onActivityCreated looks
        // up the callbacks again.
        setRetainInstance(true);
        context = getActivity().getApplicationContext();
        callbacks = (UserInfoCallbacks) getActivity();

        iconSize = context.getResources().getDimensionPixelSize(R.dimen.list_view_icon_size);
        coverWidth = new ScreenMetrics(context).getShortSide();
        // The cover is a strip 27% as tall as the short side is wide; for a short side of 1080 px
        // this gives 291 px, since the cast truncates 291.6.
        coverHeight = (int) (coverWidth * .27f);

        Logger.debug(TAG, "onCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_info_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance reports to the activity it is attached to now.
        callbacks = (UserInfoCallbacks) getActivity();

        ScreenMetrics.enableHardwareLayer(getView());

        nameView = getView().findViewById(R.id.txt_name);
        name2View = getView().findViewById(R.id.txt_name2);
        descriptionView = getView().findViewById(R.id.txt_description);
        userIconView = getView().findViewById(R.id.img_user_icon);
        coverView = getView().findViewById(R.id.img_cover_logo);
        coverView.getLayoutParams().width = coverWidth;
        coverView.getLayoutParams().height = coverHeight;
        // The header panel gets the same height as the cover, so the cover fills it.
        getView().findViewById(R.id.header_panel).getLayoutParams().height = coverHeight;

        followsYouView = getView().findViewById(R.id.txt_follows_you_state);
        postCountView = getView().findViewById(R.id.txt_post_count);
        followersCountView = getView().findViewById(R.id.txt_followers_count);
        followingCountView = getView().findViewById(R.id.txt_following_count);
        starsCountView = getView().findViewById(R.id.txt_stars_count);
        muteButton = getView().findViewById(R.id.btn_mute_toggle);
        followButton = getView().findViewById(R.id.btn_follow_toggle);

        String myUsername = '@' + AppSettings.getUsername();

        Intent intent = getActivity().getIntent();
        username = intent.getStringExtra("com.selrotix.jive.extra.USERNAME");
        Logger.debug(TAG, "Username intent %s", username);
        Logger.debug(TAG, "Username mine %s", myUsername);

        // With an intent value of "@user1" and a stored username of "user1", both strings are
        // "@user1" and the profile counts as the viewer's own.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(myUsername) && username.equals(myUsername)) {
            isMe = true;
            followButton.setVisibility(View.GONE);
            followsYouView.setVisibility(View.GONE);
        }else {
            // The follow button gets a listener only on other users' profiles.
            followButton.setOnClickListener(this);
        }

        getView().findViewById(R.id.btn_posts).setOnClickListener(this);
        getView().findViewById(R.id.btn_following).setOnClickListener(this);
        getView().findViewById(R.id.btn_followers).setOnClickListener(this);
        getView().findViewById(R.id.btn_stars).setOnClickListener(this);
        // The mute button is wired for every profile. On the user's own profile, toggleMute calls
        // showMuted instead.
        getView().findViewById(R.id.btn_mute_toggle).setOnClickListener(this);

        // A new load starts each time the fragment is attached to an activity, including after
        // recreation.
        UserInfoLoadTask loadTask = new UserInfoLoadTask(this);
        loadTask.execute();
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_posts:
                callbacks.showPosts();
                break;

            case R.id.btn_following:
                callbacks.showFollowing();
                break;

            case R.id.btn_followers:
                callbacks.showFollowers();
                break;

            case R.id.btn_stars:
                callbacks.showStars();
                break;

            case R.id.btn_follow_toggle:
                toggleFollow();
                break;

            case R.id.btn_mute_toggle:
                toggleMute();
                break;
        }
    }

    private void toggleFollow() {

        // following is set by the last bind. FollowMuteReceiver reloads the stored user on success,
        // which rebinds the flag and the button text.
        if (following) {
            callbacks.showWarning(getString(R.string.processing_unfollowing));
            ServiceRequests.unfollowUser(context, username, new FollowMuteReceiver(this, null));
        } else {
            callbacks.showWarning(getString(R.string.processing_following));
            ServiceRequests.followUser(context, username, new FollowMuteReceiver(this, null));
        }
    }

    private void toggleMute() {

        // On the user's own profile, the mute button calls showMuted instead of a mute request.
        if(isMe) {
            callbacks.showMuted();
        }
        else if (muted) {
            callbacks.showWarning(getString(R.string.processing_unmute));
            ServiceRequests.unmuteUser(context, username, new FollowMuteReceiver(this, null));
        } else {
            callbacks.showWarning(getString(R.string.processing_mute));
            ServiceRequests.muteUser(context, username, new FollowMuteReceiver(this, null));
        }
    }

    /**
     * A ResultReceiver with a null handler runs onReceiveResult on the sending thread. On a
     * profile success it starts a fresh UserInfoLoadTask to rebind from the stored row.
     */
    final ResultReceiver userReceiver = new ResultReceiver(null) {
        @Override protected void onReceiveResult(int resultCode, Bundle resultData) {

            Logger.debug(TAG, "userReceiver response %d", resultCode);

            if (resultCode == ServiceRequests.ACTION_USER_PROFILE_SUCCESS) {
                new UserInfoLoadTask(UserInfoFragment.this).execute();
            }
        }
    };

    private final ResultReceiver followReceiver = new ResultReceiver(null) {

        // Maps each of the four success codes to the new flag, the button text and hiding
        // progress; other codes change nothing.
        @Override protected void onReceiveResult(int resultCode, Bundle resultData) {

            Logger.debug(TAG, "mFollowReceiver response %d", resultCode);

            if (resultCode == ServiceRequests.ACTION_FOLLOW_SUCCESS) {
                following = true;
                followButton.setText(getString(R.string.unfollow));
                callbacks.hideProgress();
            } else if (resultCode == ServiceRequests.ACTION_UNFOLLOW_SUCCESS) {
                following = false;
                followButton.setText(getString(R.string.follow));
                callbacks.hideProgress();
            } else if (resultCode == ServiceRequests.ACTION_MUTE_SUCCESS) {
                muted = true;
                muteButton.setText(getString(R.string.unmute));
                callbacks.hideProgress();
            } else if (resultCode == ServiceRequests.ACTION_UNMUTE_SUCCESS) {
                muted = false;
                muteButton.setText(getString(R.string.mute));
                callbacks.hideProgress();
            }
        }
    };
}
