/*
 * Queues a private message to bob through the app's post service, then reads the queue anew with
 * PostTaskQueue.create and a fresh Gson. The restored task is run by hand, and the message must
 * show up in bob's channels on the server.
 */
package com.selrotix.hooha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selrotix.hooha.App;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

public class PostTaskQueueTest extends AppTestBase {

    @Test
    public void queuedMessageSurvivesRestartAndIsSent() {
        signIn("alice", "1001");
        UserModel bob = new UserModel();
        bob.setUsername("bob");
        ArrayList<UserModel> users = new ArrayList<>();
        users.add(bob);
        PostTask task = new PostTask("queued for later", PostType.MESSAGE);
        task.addMessageUsers(users);
        // The task is queued and not sent here; nothing runs services before the reopen.
        App.getHoohaService().add(task);

        // A new process reads the same queue file.
        PostTaskQueue reopened = PostTaskQueue.create(RuntimeEnvironment.getApplication(), new Gson());
        // Exactly the one queued task is read back.
        assertEquals(1, reopened.size());
        String[] sentTo = new String[1];
        PostTask restored = reopened.peek();
        // A restored task needs a context before execute.
        restored.setContext(RuntimeEnvironment.getApplication());
        restored.execute(new PostTaskListener() {
            public void onPostSent() {
            }

            public void onMessageSent(String channelId) {
                sentTo[0] = channelId;
            }

            public void onFailure(PostType type) {
            }
        });

        // Only the message callback writes the array, so pm here means it reported the channel id
        // pm.
        assertEquals("pm", sentTo[0]);
        // Asks as bob, so the message must have reached its recipient.
        Map<String, Object> channels = server.call("bob", "GET",
                "channels?include_recent_message=1&count=20", null);
        assertTrue(channels.toString().contains("queued for later"));
    }
}
