/*
 * Checks that destroying APIService lets a request it has handed to its executor finish and
 * deliver its result. Then the executor terminates.
 */
package com.selrotix.hooha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selrotix.hooha.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class APIServiceTest extends AppTestBase {

    /** Android destroys the service once its queue is empty, while the request it handed on runs. */
    @Test
    public void destroyedServiceFinishesItsRequestAndEndsItsThreads() throws Exception {
        signIn("alice", "1001");
        int[] code = new int[1];
        ServiceRequests.fetchTimelinePage(RuntimeEnvironment.getApplication(), resultCodeIn(code), null, null);
        // The intent is taken off the queue here, so waitFor cannot deliver it to a second
        // instance.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<APIService> service = Robolectric.buildService(APIService.class).create();
        service.get().onStartCommand(request, 0, 1);
        // The first result ends the wait; the final code is checked only after the executor has
        // stopped.
        waitFor(() -> code[0] != 0);
        ExecutorService executor = ReflectionHelpers.getField(service.get(), "executor");
        // Destroy comes while the request may still be running on the executor.
        service.destroy();

        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // The idle delivers any result posted to the main looper during shutdown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, code[0]);
    }
}
