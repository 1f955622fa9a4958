/*
 * Feeds the recipient field from the local user tables in two directions. On construction a
 * SuggestionsTask reads, off the UI thread, the names the current user follows and is followed by,
 * prefixes each with "@", removes duplicates and installs them as the dropdown adapter on the UI
 * thread. getUsers goes the other way: it splits the typed text and looks each name up, one query
 * per token.
 */
package com.selrotix.hooha.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.data.UsersContract;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.lib.util.AsyncTaskCompat;
import com.selrotix.lib.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Recipients field of a new message. It suggests "@name" for the stored users the current user
 * follows or is followed by, and resolves the typed names against the local user table.
 */
public class UsernameAutoCompleteTextView extends MultiAutoCompleteTextView {

    private static final String TAG = Logger.makeTag("UsernameAutoCompleteTextView");

    public UsernameAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode is true in layout previews, where the query is skipped.
        if (!isInEditMode()) {
            AsyncTaskCompat.executeAsync(new SuggestionsTask(), new Void[0]);
        }
    }

    /**
     * One UserModel per token whose name is stored in the user table; other tokens are dropped.
     */
    public ArrayList<UserModel> getUsers() {
        ArrayList<UserModel> users = new ArrayList<UserModel>();
        ContentResolver resolver = getContext().getContentResolver();
        // Splits on runs of spaces and commas, so " @ann, bob" gives "", "@ann" and "bob"; the
        // empty token is skipped below.
        for (String token : getText().toString().split("[ ,]+")) {
            // Only one leading @ is stripped, so "@@ann" is looked up as "@ann".
            String name = token.startsWith("@") ? token.substring(1) : token;
            if (name.length() == 0) {
                continue;
            }
            // Tokens are not deduplicated: a name typed twice gives two UserModels.
            Cursor cursor = resolver.query(UsersContract.userUri(name), new String[] { "username" }, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    UserModel user = new UserModel();
                    // The name comes from the table, not from the typed token.
                    user.setUsername(cursor.getString(0));
                    users.add(user);
                } else {
                    Logger.debug(TAG, "unknown user %s", name);
                }
            } finally {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Reads the stored following and follower lists of the current user.
     */
    class SuggestionsTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // With no stored username no lists are read and the dropdown stays empty.
            String me = AppSettings.getUsername();
            // Drops names found in both lists while keeping insertion order, following before
            // followers.
            LinkedHashSet<String> names = new LinkedHashSet<String>();
            if (me != null) {
                addNames(names, UsersContract.followingUri(me));
                addNames(names, UsersContract.followersUri(me));
            }
            return new ArrayList<String>(names);
        }

        private void addNames(LinkedHashSet<String> names, Uri uri) {
            Cursor cursor = getContext().getContentResolver().query(uri, new String[] { "user.username" }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The "@" matches what UsernameTokenizer.terminateToken puts in front of a
                    // chosen name.
                    names.add("@" + cursor.getString(0));
                }
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> names) {
            setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, names));
        }
    }
}
