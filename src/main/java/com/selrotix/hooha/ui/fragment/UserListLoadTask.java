/*
 * Reloads one user list on a worker thread. For the fragment's type it deletes that type's cached
 * rows, then requests the first page with a null anchor, passing on the fragment's receiver. The
 * fragment's type, username, postId and query fields choose both the URI and the request, so they
 * must be set before execute runs.
 */
package com.selrotix.hooha.ui.fragment;

import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.selrotix.hooha.data.UsersContract;
import com.selrotix.hooha.service.ServiceRequests;

class UserListLoadTask extends AsyncTask
{

    final UserListFragment fragment;
    private final ResultReceiver receiver;

    public UserListLoadTask(UserListFragment fragment, ResultReceiver receiver)
    {
        this.fragment = fragment;
        this.receiver = receiver;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast succeeds because callers pass a Void[] as the varargs array.
        return performLoad((Void[])params);
    }

    // Clears the cached rows for the list type, then requests them again
    protected Void performLoad(Void[] params)
    {
        switch (fragment.type)
        {
        // An unknown type deletes nothing and sends no request, so the receiver is never notified.
        default:
            break;

        case 1:
            // Each case deletes before it fetches so the fresh rows are not removed along with the
            // old ones.
            fragment.context.getContentResolver().delete(UsersContract.followingUri(fragment.username), null, null);
            ServiceRequests.fetchUserFollowing(fragment.context, receiver, fragment.username, null);
            break;

        case 2:
            fragment.context.getContentResolver().delete(UsersContract.followersUri(fragment.username), null, null);
            ServiceRequests.fetchUserFollowers(fragment.context, receiver, fragment.username, null);
            break;

        case 5:
            fragment.context.getContentResolver().delete(UsersContract.starrersUri(fragment.postId), null, null);
            ServiceRequests.fetchPostStarrers(fragment.context, receiver, fragment.postId, null);
            break;

        case 6:
            fragment.context.getContentResolver().delete(UsersContract.repostersUri(fragment.postId), null, null);
            ServiceRequests.fetchPostReposters(fragment.context, receiver, fragment.postId, null);
            break;

        case 7:
            fragment.context.getContentResolver().delete(UsersContract.topUri(), null, null);
            // The top list takes neither a username nor an anchor.
            ServiceRequests.fetchTopMentions(fragment.context, receiver);
            break;

        case 3:
            // The muted table is cleared whatever username is set, while the fetch is still given
            // the username.
            fragment.context.getContentResolver().delete(UsersContract.mutedUri(), null, null);
            ServiceRequests.fetchMutedUsers(fragment.context, receiver, fragment.username);
            break;

        case 4:
            // Search does not delete here; its table is cleared only in
            // UserListFragment.onActivityCreated.
            ServiceRequests.searchUsers(fragment.context, receiver, fragment.query);
            break;
        }
        return null;
    }
}
