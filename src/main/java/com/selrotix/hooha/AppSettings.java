/*
 * Static access to persisted settings held in two stores. A private preferences file named in
 * Constants.SharedPrefs holds the token, the user details, the version code, the notification text
 * and three new-item counters. The default preferences hold the user's options, keyed by string
 * resources. setContext must run before any other method, since every method reads the static
 * context. Writes to the private file go through commitEditor.
 */
package com.selrotix.hooha;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.selrotix.lib.util.Logger;

public class AppSettings {
    
    /**
     * Tag for the debug logs written when a counter is incremented.
     */
    private static final String TAG = Logger.makeTag("AppSettings");

    /**
     * Stays null until setContext is called, and any read or write before then throws
     * NullPointerException.
     */
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }
    
    /**
     * Passing null removes the key, so getToken returns its null default afterwards. logout relies
     * on this.
     */
    public static void saveToken(String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(Constants.SharedPrefs.KEY_HOOHA_TOKEN, token);
        commitEditor(editor);
    }

    public static String getToken() {
        // Returns null when no token is stored, which App treats as logged out.
        return getPreferences(context).getString(Constants.SharedPrefs.KEY_HOOHA_TOKEN, null);
    }

    public static void saveUserId(String user_id) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(Constants.SharedPrefs.KEY_HOOHA_USER_ID, user_id);
        commitEditor(editor);
    }

    public static String getUserId() {
        return getPreferences(context).getString(Constants.SharedPrefs.KEY_HOOHA_USER_ID, null);
    }

    public static void saveUsername(String username) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(Constants.SharedPrefs.KEY_HOOHA_USERNAME, username);
        commitEditor(editor);
    }

    public static String getUsername() {
        return getPreferences(context).getString(Constants.SharedPrefs.KEY_HOOHA_USERNAME, null);
    }

    public static void saveVersionCode(int versionCode) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_VERSION_CODE, versionCode);
        commitEditor(editor);
    }

    public static int getVersionCode() {
        // Returns 0 when no version code has been saved.
        return getPreferences(context).getInt(Constants.SharedPrefs.KEY_VERSION_CODE, 0);
    }

    public static void saveMobyToken(String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(Constants.SharedPrefs.KEY_MOBY_TOKEN, token);
        commitEditor(editor);
    }

    public static void saveImglyToken(String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(Constants.SharedPrefs.KEY_IMGLY_TOKEN, token);
        commitEditor(editor);
    }

    /**
     * Overwrites the stored count; it does not add to it.
     */
    public static void saveNotificationCount(int notficationCount) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_NOT_COUNT, notficationCount);
        commitEditor(editor);
    }

    public static int getNotificationCount() {
        return getPreferences(context).getInt(Constants.SharedPrefs.KEY_NOT_COUNT, 0);
    }

    public static void saveNotificationText(String notficationText) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(Constants.SharedPrefs.KEY_NOT_TEXT, notficationText);
        commitEditor(editor);
    }

    public static String getNotificationText() {
        // Falls back to NO_TEXT when no text has been saved.
        return getPreferences(context).getString(Constants.SharedPrefs.KEY_NOT_TEXT, Constants.SharedPrefs.NO_TEXT);
    }

    /**
     * Reads the stored value, then writes the sum. For example, a stored 3 with incBy 2 becomes 5,
     * and a negative incBy lowers the count. Because apply updates the in-memory values at once, a
     * read right after this sees the new count.
     */
    public static void incrementNewStreamCount(int incBy) {
        int streamCount = getNewStreamCount();
        Logger.debug(TAG, "incrementNewStreamCount old : %d increment : %d", streamCount, incBy);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_S_NEW_COUNT, streamCount + incBy);
        commitEditor(editor);
    }
    
    /**
     * Writes 0 rather than removing the key. Reads give 0 either way.
     */
    public static void resetNewStreamCount() {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_S_NEW_COUNT, 0);
        commitEditor(editor);
    }

    public static int getNewStreamCount() {
        return getPreferences(context).getInt(Constants.SharedPrefs.KEY_S_NEW_COUNT, 0);
    }
    
    /**
     * Same read-then-add pattern as the stream counter, under the mentions key.
     */
    public static void incrementNewMentionsCount(int incBy) {
        int mentionsCount = getNewMentionsCount();
        Logger.debug(TAG, "incrementNewMentionsCount old : %d increment : %d", mentionsCount, incBy);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_M_NEW_COUNT, mentionsCount + incBy);
        commitEditor(editor);
    }
    
    public static void resetNewMentionsCount() {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_M_NEW_COUNT, 0);
        commitEditor(editor);
    }

    public static int getNewMentionsCount() {
        return getPreferences(context).getInt(Constants.SharedPrefs.KEY_M_NEW_COUNT, 0);
    }
    
    /**
     * Same read-then-add pattern as the stream counter, under the globals key.
     */
    public static void incrementNewGlobalsCount(int incBy) {
        int globalsCount = getNewGlobalsCount();
        Logger.debug(TAG, "incrementNewGlobalsCount old : %d increment : %d", globalsCount, incBy);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_G_NEW_COUNT, globalsCount + incBy);
        commitEditor(editor);
    }
    
    public static void resetNewGlobalsCount() {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constants.SharedPrefs.KEY_G_NEW_COUNT, 0);
        commitEditor(editor);
    }

    public static int getNewGlobalsCount() {
        return getPreferences(context).getInt(Constants.SharedPrefs.KEY_G_NEW_COUNT, 0);
    }
    
    public static boolean isPaid() {
        // everyone gets the paid features
        return true;
    }
    
    public static boolean isDirectMentionsEnabled() {
        // Reads false until the user turns the option on.
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_direct_mentions), false);
    }
    
    public static boolean isUnifiedEnabled() {
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_unified), false);
    }
    
    public static boolean isNotificationMentionsEnabled() {
        // Reads true until the user turns notifications off, so new installs get notifications.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_notification_mentions), true);
    }

    public static int getTextSize() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default comes from an integer resource, and the stored value must be an int under
        // this key.
        int defaultValue = context.getResources().getInteger(R.integer.default_text_size); 
        
        return sharedPreferences.getInt(context.getString(R.string.pref_key_text_size), defaultValue);

    }
    
    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.SharedPrefs.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * On Gingerbread and later, apply updates memory at once and writes to disk in the background.
     * On older versions, commit writes synchronously, and its success result is ignored.
     */
    private static void commitEditor(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            applyEditor(editor);
        } else {
            editor.commit();
        }
    }

    /**
     * The annotation marks apply as a Gingerbread call. It is reached only through the version
     * check in commitEditor.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static boolean isBackgroundUpdateEnabled() {
        // Defaults to true when the option was never set.
        return  PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_bg_update),
                        true);
    }

    public static int getBackgroundUpdateInterval() {
        // The value is stored as a string. A stored "15" gives 15, and a non-numeric value such as
        // "abc" leaves the fallback of 60.
        String interval = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_bg_update_interval), "60");
        int i = 60;
        try {
            i = Integer.parseInt(interval);
        } catch (NumberFormatException ex) {
        }
        return i;
    }
}
