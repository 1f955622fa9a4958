/*
 * Works through the PostTaskQueue one task at a time. Each intent calls executeNext, which peeks
 * at the head task, gives it the application context and runs it with this service as its
 * listener. The callbacks broadcast sent or failed, clear the executing flag and remove the head
 * task. After a success the next task starts at once, but after a failure the loop stops until
 * another intent arrives.
 */
package com.selrotix.hooha.service;

import android.app.IntentService;
import android.content.Intent;

import com.selrotix.hooha.App;
import com.selrotix.lib.util.Logger;

public class PostTaskService extends IntentService implements PostTaskListener {

    private static final String TAG = Logger.makeTag("PostTaskService");
    PostTaskQueue taskQueue;

    /**
     * Keeps executeNext from starting a second task while one runs. It is set before execute and
     * cleared in each of the three callbacks.
     */
    private boolean executing;

    public PostTaskService() {
        super(PostTaskService.class.toString());

    }

    @Override
    public void onCreate() {
        super.onCreate();

        taskQueue = App.getHoohaService();
        Logger.info(TAG, "Service starting!");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "Service onHandleIntent!");
        executeNext();
    }

    private void executeNext() {
        if (!executing) {
            Logger.info(TAG, "Service executeNext!");
            // peek leaves the task in the queue. The callbacks call taskQueue.remove when the task
            // ends.
            PostTask task = taskQueue.peek();
            if (task != null) {
                // start task
                executing = true;
                // The context is set on every run, because a task read back from the queue has no
                // context.
                task.setContext(getApplicationContext());
                task.execute(this);
            } else {
                Logger.info(TAG, "Service stopping!");
            }
        }
    }

    @Override
    public void onPostSent() {
        Logger.debug(TAG, "onPostSent post sent");

        // send broadcast
        Intent intent = new Intent("com.selrotix.hooha.action.POST_SENT");
        getApplicationContext().sendOrderedBroadcast(intent, null);

        finishTask();
    }

    @Override
    public void onMessageSent(String channelId) {
        Logger.debug(TAG, "onMessageSent message sent");

        // send broadcast
        Intent intent = new Intent("com.selrotix.hooha.action.MSG_SENT");
        intent.putExtra("com.selrotix.jive.extra.CHANNEL_ID", channelId);
        getApplicationContext().sendOrderedBroadcast(intent, null);

        finishTask();
    }

    /**
     * Calls executeNext from inside the callback, so a run of successful tasks nests on the stack
     * of one onHandleIntent call.
     */
    private void finishTask() {
        executing = false;

        taskQueue.remove();

        executeNext();
    }

    @Override
    public void onFailure(PostType postType) {
        Logger.debug(TAG, "onFailure - notification to retry");
        executing = false;

        // The failed task is removed too, so this service does not run it again.
        taskQueue.remove();

        // send broadcast
        String broadcastType;
        // Any type other than POST is reported as a message failure.
        if (postType == PostType.POST) {
            broadcastType = "com.selrotix.hooha.action.POST_FAILED";
        } else {
            broadcastType = "com.selrotix.hooha.action.MSG_FAILED";
        }

        Intent intent = new Intent(broadcastType);
        getApplicationContext().sendOrderedBroadcast(intent, null);
    }
}
