/*
 * Groups the app's string constants into nested holders with private constructors, so none can be
 * instantiated. They cover app identity and the GCM sender id, the preference file name and keys,
 * an intent extra key for a Uri, and the fresh-location broadcast action.
 */
package com.selrotix.hooha;

public final class Constants {

    public static final class AppDetails {
        private AppDetails() {}

        /**
         * Passed with ACTION_FRESH_LOCATION to the LocationConfig built in App.
         */
        public static final String APP_NAME = "com.selrotix.hooha";
        
        /**
         * GCMIntentService passes this to its superclass as the sender to register with.
         */
        public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    }

    public static final class SharedPrefs {
        private SharedPrefs() {}

        /**
         * File name of the private store used by AppSettings. Renaming it, or any key below,
         * leaves values saved under the old name unread.
         */
        public static final String PREFERENCE_NAME = "com.selrotix.hooha.pref";

        public static final String KEY_HOOHA_TOKEN = "hooha_token";
        public static final String KEY_HOOHA_USER_ID = "hooha_user_id";
        public static final String KEY_HOOHA_USERNAME = "hooha_username";
        
        public static final String KEY_VERSION_CODE = "VERSN_CODE";
        
        public static final String KEY_MOBY_TOKEN = "moby_token";
        
        public static final String KEY_IMGLY_TOKEN = "imgly_token";
        
        public static final String KEY_NOT_COUNT = "NOT_COUNT";
        public static final String KEY_NOT_TEXT = "NOT_TEXT";
        /**
         * Returned by getNotificationText when no text has been saved.
         */
        public static final String NO_TEXT = "";
        
        public static final String KEY_M_NEW_COUNT = "M_NEW_COUNT";
        public static final String KEY_S_NEW_COUNT = "S_NEW_COUNT";
        public static final String KEY_G_NEW_COUNT = "G_NEW_COUNT";
    }

    public static final class IntentExtras {
        private IntentExtras() {}

        /**
         * The key IntentExtras.extractBundle uses to carry a Uri into the returned bundle.
         */
        public static final String EXTRA_URI = "com.selrotix.jive.extra.URI";
    }
    
    public static final class Location {
        private Location() {}

        public static final String ACTION_FRESH_LOCATION = "com.selrotix.hooha.ACTION_FRESH_LOCATION";
    }
    
}
