package com.selrotix.hooha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.standin.StandInServer;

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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in, which is reset to its seed before
 * each test. Services the app starts are run as Android would run them: each started intent goes
 * to one live instance of its service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.HandlerResultReceiver.class)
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

    /** The database helper is a process-wide singleton: each test starts on a fresh database. */
    @Before
    public void freshDatabase() throws Exception {
        Field instance = ContentDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ContentDatabaseHelper old = (ContentDatabaseHelper) instance.get(null);
        if (old != null) {
            old.close();
            instance.set(null, null);
        }
    }

    /** A ResultReceiver made with a Handler gets its results on that Handler's thread, as on Android. */
    @Implements(ResultReceiver.class)
    public static class HandlerResultReceiver {
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            if (handler != null) {
                handler.post(deliver);
            } else {
                deliver.run();
            }
        }
    }
}
