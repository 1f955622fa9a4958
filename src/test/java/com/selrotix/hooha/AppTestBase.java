/*
 * Test base that runs the app under Robolectric against a StandInServer reset before each test,
 * and plays the part of Android's service dispatcher. Tests start work through the app, then call
 * waitFor, which repeatedly hands queued started-service intents to one live instance per service
 * class and idles the main looper until a condition holds. Results travel back through
 * ResultReceivers whose send is reshadowed to post to the receiver's handler, so they land on the
 * main looper that waitFor idles. Before each test, static singletons the app keeps are cleared.
 * After each test, every service that was created is made to drain its looper and executor, so no
 * request outlives its test.
 */
package com.selrotix.hooha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.standin.StandInServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in, which is reset to its seed before
 * each test. Services the app starts are run as Android would run them: each started intent goes
 * to one live instance of its service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.HandlerResultReceiver.class)
public abstract class AppTestBase {
    /**
     * Started and reset fresh by startServer before every test.
     */
    protected StandInServer server;
    /**
     * Service instance per component class name; it lets later intents for the same class reach
     * the same object, and it is the set finishStartedServices shuts down.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * One counter shared by all services, so start ids run 1, 2, 3… across every delivery in a
     * test.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    /** Signs in as the given seed user the way LoginTask leaves the app. */
    protected void signIn(String username, String userId) {
        App.login(server.tokenFor(username));
        AppSettings.saveUserId(userId);
        AppSettings.saveUsername(username);
        AppSettings.saveVersionCode(20);
    }

    /** Delivers started services and idles the main looper until done holds, for at most 15 s. */
    protected void waitFor(BooleanSupplier done) {
        // A wall-clock deadline of 15 000 ms; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Services run before the idle so results they post to the main looper are handled in
            // the same pass.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives worker threads (network, executors) time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs anything posted just as the condition turned true, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void runStartedServices() {
        Intent intent;
        // Drains the queue, including intents that services start while handling earlier ones.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    // The service is built and its onCreate called only on the first intent for
                    // that class.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(name, service);
            }
            // Flags are always 0; the start id is pre-incremented, so the first delivery gets 1.
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Static state of the app that outlives a test under Robolectric: the database helper keeps
     * the previous test's database, Crouton's queue waits on the previous test's notices, and a
     * screen left resumed keeps the app suspended.
     */
    @Before
    public void resetStaticState() throws Exception {
        // The helper's singleton field is read reflectively; after it is closed and set to null,
        // the next test no longer reaches the previous test's database.
        java.lang.reflect.Field db = com.selrotix.hooha.data.ContentDatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((com.selrotix.hooha.data.ContentDatabaseHelper) db.get(null)).close();
            db.set(null, null);
        }
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        App.resume();
    }

    /** A request's receiver on the main looper that keeps the last result code in code[0]. */
    protected static ResultReceiver resultCodeIn(int[] code) {
        // The handler is on the main looper, so with HandlerResultReceiver the write happens while
        // waitFor idles, on the test thread.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                // Each result overwrites the last one; 0 stays until a first result arrives, which
                // tests use as "nothing yet".
                code[0] = resultCode;
            }
        };
    }

    /** Whether the activity's window shows a TextView with this text (e.g. a Crouton). */
    protected static boolean shows(android.app.Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the activity shows the text, letting time pass so queued Croutons take their turn. */
    protected void waitForShown(android.app.Activity activity, String text) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return shows(activity, text);
        });
    }

    /** Post ids of a post list's rows (column 1 of each cursor row), top down. */
    protected static List<String> postIds(ListView list) {
        List<String> ids = new ArrayList<>();
        // A missing adapter gives an empty list, and items that are not Cursors are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Cursor) {
                ids.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
            }
        }
        return ids;
    }

    /** Ids of the items in a server answer's data list. */
    @SuppressWarnings("unchecked")
    protected static List<String> ids(Map<String, Object> answer) {
        List<String> ids = new ArrayList<>();
        // The answer must hold a "data" list of maps; anything else fails with a
        // ClassCastException.
        for (Map<String, Object> item : (List<Map<String, Object>>) answer.get("data")) {
            ids.add((String) item.get("id"));
        }
        return ids;
    }

    /** Whether the view tree shows a TextView with that text (e.g. a crouton). */
    protected static boolean shows(View view, String text) {
        return findText(view, text) != null;
    }

    /** The TextView in the view tree with exactly that text, or null. */
    protected static TextView findText(View view, String text) {
        // Exact, whole-text match; the tree is searched depth first and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pulls the list down inside its pull-to-refresh layout. */
    protected static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // Starts at mid-width, 10 px from the top, and drags 200 dp down; at density 1.5 that is
        // 300 px.
        float x = layout.getWidth() / 2f, y = 10, down = 200 * layout.getResources().getDisplayMetrics().density;
        // Down, move and up share one down time and are spaced 50 ms apart, so they form a single
        // gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + down, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + down, 0));
    }

    /**
     * Lets the requests a test started finish before the next test begins: one still running then
     * would read no token, and its 401 would log the next test's screen out.
     */
    @After
    public void finishStartedServices() throws Exception {
        for (Service service : services.values()) {
            // The service's private looper; quitSafely lets messages already queued run before the
            // thread stops.
            Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
            looper.quitSafely();
            // Waits up to 15 s for the looper thread to end.
            looper.getThread().join(15000);
            // Only APIService hands requests on to an executor that must also be drained.
            ExecutorService executor = service instanceof com.selrotix.hooha.service.APIService
                    ? ReflectionHelpers.getField(service, "executor") : null;
            // The executor is shut down only if the looper thread has ended, since the ||
            // short-circuits.
            if (looper.getThread().isAlive() || executor != null && !shutDown(executor)) {
                fail(service.getClass().getSimpleName() + " did not finish");
            }
        }
    }

    private static boolean shutDown(ExecutorService executor) throws InterruptedException {
        // Shutdown still runs queued tasks; awaitTermination returns false if they take longer
        // than 15 s.
        executor.shutdown();
        return executor.awaitTermination(15, TimeUnit.SECONDS);
    }

    /**
     * ResultReceiver.send as Android runs it: on the receiver's handler when it has one (Robolectric's
     * own calls onReceiveResult on the sending thread, e.g. an APIService worker).
     */
    @Implements(ResultReceiver.class)
    public static class HandlerResultReceiver {
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // With no handler, the result is delivered at once on the sending thread.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            if (handler == null) {
                deliver.run();
            } else {
                handler.post(deliver);
            }
        }
    }
}
