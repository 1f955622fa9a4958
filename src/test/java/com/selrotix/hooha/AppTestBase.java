package com.selrotix.hooha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.selrotix.standin.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in, which is reset to its seed before
 * each test. Services the app starts are run as Android would run them: each started intent goes
 * to one live instance of its service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    private final Map<String, Service> services = new HashMap<>();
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
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Static state that outlives a test under Robolectric: the database helper singleton keeps the
     * previous test's database, and a screen left resumed keeps the app suspended.
     */
    @Before
    public void resetAppStatics() throws Exception {
        java.lang.reflect.Field db = com.selrotix.hooha.data.ContentDatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        App.resume();
    }
}
