/*
 * Sets up process-wide services in onCreate and keeps them in static fields for the rest of the
 * app: the image loader, the location service, the post task queue, the login flag, the suspended
 * flag and the current screen. Each static getter returns null or false until onCreate has run.
 * Login state starts from whether a token is saved. After that, login and logout keep it in step
 * with AppSettings.
 */
package com.selrotix.hooha;

import android.app.Application;
import android.os.StrictMode;

import com.google.analytics.tracking.android.EasyTracker;
import com.novoda.location.LocationConfig;
import com.novoda.location.LocationHolder;
import com.novoda.location.LocationService;
import com.selrotix.hooha.service.PostTaskQueue;
import com.selrotix.hooha.ui.MessageView;
import com.selrotix.lib.net.HttpClientSetup;
import com.selrotix.lib.util.ImageLoader;
import com.selrotix.lib.util.Logger;

public class App extends Application {

    private static ImageLoader cache;
    private static LocationService locationService;
    private static PostTaskQueue hoohaService;
    private static boolean loggedIn;
    private static boolean suspended;
    private static MessageView currentActivity;

    @Override public void onCreate() {
        super.onCreate();
        
        // init the logger
        Logger.configure(getString(R.string.app_name) + ":", false);
        
        // init app settings
        AppSettings.setContext(this);

        // Runs after AppSettings.setContext, so AppSettings is usable by the time the HTTP setup
        // and the token check further down run.
        HttpClientSetup.init(this);

        // analytics init
        EasyTracker.getInstance().setContext(this);

        // image cache init
        cache = new ImageLoader(this);

        // create the location config and snag an instance of the service
        LocationConfig config = new LocationConfig(Constants.AppDetails.APP_NAME, Constants.Location.ACTION_FRESH_LOCATION);
        // The 3000 ms interval becomes the maximum fix age in LocationLookupTask. The accuracy of
        // 5 is what it passes to the finder.
        config.setUpdateInterval(3000L);
        config.setAccuracy(5);
        locationService = LocationHolder.getLocationService();
        // The config must be set before prepare is called, because prepare receives it.
        locationService.prepare(getApplicationContext(), config);

        // the task queue
        hoohaService = PostTaskQueue.create(getApplicationContext(), new com.google.gson.Gson());

        // if we have a saved token then we're logged in
        loggedIn = AppSettings.getToken() != null;

        // The permit-all policy applies only to the thread running onCreate, which is the main
        // thread. Disk and network work there is no longer flagged.
        disableStrictMode();
    }

    public static ImageLoader getCache() {
        return cache;
    }

    public static LocationService getLocationService() {
        return locationService;
    }

    public static PostTaskQueue getHoohaService() {
        return hoohaService;
    }
    
    /**
     * The resumed screen, or null while none is; set by BaseActivity.
     */
    public static MessageView getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Callers pass null when no screen is resumed.
     */
    public static void setCurrentActivity(MessageView activity) {
        currentActivity = activity;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The in-memory flag is set first. The token is then persisted, so the next start also reads
     * as logged in.
     */
    public static void login(String token) {
        loggedIn = true;
        AppSettings.saveToken(token);
    }

    /**
     * Clears the HTTP client state and stores null for every saved credential. The counters and
     * notification text are left as they are.
     */
    public static void logout() {
        loggedIn = false;
        HttpClientSetup.clear();
        AppSettings.saveToken(null);
        AppSettings.saveUserId(null);
        AppSettings.saveUsername(null);
        AppSettings.saveMobyToken(null);
        AppSettings.saveImglyToken(null);
    }
    
    public static void disableStrictMode() {
        // permit every operation on the current thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
    
    public static boolean isSuspended() {
        return suspended;
    }
    
    /**
     * suspend and resume only toggle the flag that isSuspended reports.
     */
    public static void suspend() {
        suspended = true;
    }
    
    public static void resume() {
        suspended = false;
    }
}
