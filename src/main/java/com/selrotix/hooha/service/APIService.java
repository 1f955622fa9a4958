/*
 * Runs API requests that arrive as intents. The EXTRA_MATCH code of each intent picks an
 * IntentHandler from a map built in onCreate, and the handler runs on a two-thread pool rather
 * than the IntentService worker. Progress goes back through an optional ResultReceiver in the
 * intent: code 1 before the handler runs, then 3 on success or 2 with the error text on failure.
 * Connection and HTTP status errors are also broadcast through ConnectionErrorBroadcaster.
 * onCreate must run before any intent is handled, since it sets the context, pool, reporter and
 * map that handleRequest uses.
 */
package com.selrotix.hooha.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.selrotix.hooha.IntentExtras;
import com.selrotix.hooha.api.IntentHandler;
import com.selrotix.hooha.api.processor.ChannelMessagesProcessor;
import com.selrotix.hooha.api.processor.ChannelsProcessor;
import com.selrotix.hooha.api.processor.PostDeleteProcessor;
import com.selrotix.hooha.api.processor.PostRepostProcessor;
import com.selrotix.hooha.api.processor.PostStarProcessor;
import com.selrotix.hooha.api.processor.PostStarProcessor.StarAction;
import com.selrotix.hooha.api.processor.PostsGlobalProcessor;
import com.selrotix.hooha.api.processor.PostsMentionsProcessor;
import com.selrotix.hooha.api.processor.PostsStreamProcessor;
import com.selrotix.hooha.api.processor.SyncAllProcessor;
import com.selrotix.hooha.api.processor.TagPostsProcessor;
import com.selrotix.hooha.api.processor.ThreadPostProcessor;
import com.selrotix.hooha.api.processor.ThreadProcessor;
import com.selrotix.hooha.api.processor.TopHashtagsProcessor;
import com.selrotix.hooha.api.processor.UserFollowProcessor;
import com.selrotix.hooha.api.processor.UserFollowProcessor.FollowType;
import com.selrotix.hooha.api.processor.UserLinkedProcessor;
import com.selrotix.hooha.api.processor.UserLinkedProcessor.UserLinkType;
import com.selrotix.hooha.api.processor.UserMuteProcessor;
import com.selrotix.hooha.api.processor.UserMuteProcessor.MuteType;
import com.selrotix.hooha.api.processor.UserPostsProcessor;
import com.selrotix.hooha.api.processor.UserProcessor;
import com.selrotix.hooha.api.processor.UserStarsProcessor;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;
import com.selrotix.lib.util.PriorityThreadFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles requests to the API service
 */
public class APIService extends IntentService {

    private static final String TAG = Logger.makeTag("APIService");
    private Context context;
    /**
     * Keyed by the request code read from EXTRA_MATCH. It is filled once in onCreate and only read
     * after that, from the pool threads, so two requests running at once share the same handler
     * instances.
     */
    private HashMap<Integer, IntentHandler> processors;
    /**
     * Two worker threads, so at most two requests run at the same time, and a request may finish
     * before one submitted earlier.
     */
    private ExecutorService executor;
    private ConnectionErrorBroadcaster errorReporter;

    /**
     * IntentService takes a name for its worker thread, and the class's toString is passed as that
     * name.
     */
    public APIService() {
        super(APIService.class.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        executor = Executors.newFixedThreadPool(2,
                new PriorityThreadFactory(4));
        errorReporter = new ConnectionErrorBroadcaster(context);
        processors = createProcessors();
    }

    @Override
    public void onDestroy() {
        // Requests already handed to the pool still finish; its threads then end.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Maps each request code to its handler. Several codes share a class with a different mode
     * argument, such as follow and unfollow. A code with no entry is only logged in handleRequest
     * and then reported as finished.
     */
    private HashMap<Integer, IntentHandler> createProcessors() {
        HashMap<Integer, IntentHandler> processors = new HashMap<Integer, IntentHandler>();
        processors.put(100, new PostsStreamProcessor(false));
        processors.put(101, new PostsGlobalProcessor(false));
        processors.put(102, new PostsMentionsProcessor(false));
        processors.put(104, new ThreadProcessor());
        processors.put(130, new ThreadPostProcessor());
        processors.put(109, new UserProcessor());
        // Codes 109 and 105 each get their own UserProcessor instance.
        processors.put(105, new UserProcessor());
        processors.put(106, new UserFollowProcessor(FollowType.FOLLOW));
        processors.put(107, new UserFollowProcessor(FollowType.UNFOLLOW));
        processors.put(119, new UserMuteProcessor(MuteType.MUTE));
        processors.put(120, new UserMuteProcessor(MuteType.UNMUTE));
        processors.put(116, new PostStarProcessor(StarAction.STAR));
        processors.put(117, new PostStarProcessor(StarAction.UNSTAR));
        processors.put(112, new UserLinkedProcessor(UserLinkType.FOLLOWERS));
        processors.put(113, new UserLinkedProcessor(UserLinkType.FOLLOWING));
        processors.put(126, new UserLinkedProcessor(UserLinkType.STARRERS));
        processors.put(127, new UserLinkedProcessor(UserLinkType.REPOSTERS));
        processors.put(118, new UserLinkedProcessor(UserLinkType.MUTED));
        processors.put(125, new UserLinkedProcessor(UserLinkType.SEARCH));
        processors.put(129, new UserLinkedProcessor(UserLinkType.TRENDING));
        processors.put(128, new TopHashtagsProcessor());
        processors.put(111, new UserPostsProcessor());
        processors.put(115, new UserStarsProcessor());
        processors.put(114, new TagPostsProcessor());
        processors.put(124, new PostDeleteProcessor());
        processors.put(121, new PostRepostProcessor());
        processors.put(90, new SyncAllProcessor());
        processors.put(131, new ChannelsProcessor());
        processors.put(132, new ChannelMessagesProcessor());
        return processors;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Logger.debug(TAG, "onHandleIntent(intent=" + intent.toString() + ")");
        // The request is handed to the pool, so onHandleIntent returns at once and the
        // IntentService worker does not wait for the API call.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                handleRequest(intent);
            }
        });
    }

    /**
     * Runs on a pool thread. The outer try catches anything thrown outside the handler call as
     * well, such as from extractBundle or receiver.send, so such a failure is only logged and the
     * thread goes on to later requests.
     */
    final void handleRequest(Intent intent) {
        try {
            Logger.debug(TAG, "APIService run() (intent=" + intent.toString() + ")");
            // Defaults to -1 when the extra is missing. createProcessors registers nothing under
            // -1, so such an intent is logged as unknown and still gets status 3.
            int match = intent.getIntExtra(ServiceRequests.EXTRA_MATCH, -1);
            // This one bundle is passed to the handler and included in every status message, so
            // each reply carries the request's own extras.
            Bundle extras = IntentExtras.extractBundle(intent);

            ResultReceiver receiver = intent.getParcelableExtra(ServiceRequests.EXTRA_STATUS_RECEIVER);
            // Status 1 goes out before the handler runs, so the receiver learns the request has
            // started.
            if (receiver != null) {
                receiver.send(1, extras);
            }

            // Each catch below sets this, which keeps status 3 from following a status 2 for the
            // same request.
            boolean sendFailed = false;

            try {
                IntentHandler command = processors.get(match);
                if (command != null) {
                    command.handle(context, intent, extras);
                } else {
                    Logger.warn(TAG, "onHandleIntent - Logged In - unknown match : "
                            + match);
                }
            } catch (IOException e) {
                Logger.error(TAG, "APIService call - Connection error", e);
                // An IOException is broadcast as a connection error with no status code, and the
                // receiver then gets the exception text with status 2.
                errorReporter.broadcastConnErrorNoStatus();
                sendFailed = true;
                sendException(extras, receiver, e);

            } catch (HttpStatusException e) {
                Logger.error(TAG,
                        "APIService call - HttpStatusException status: " + e.getStatusCode(), e);
                // The HTTP status code from the exception is passed on to the broadcaster.
                errorReporter.broadcastConnError(e.getStatusCode());
                sendFailed = true;
                sendException(extras, receiver, e);

            } catch (Exception e) {
                // Any other exception is only logged and sent to the receiver, and no connection
                // error is broadcast.
                Logger.error(TAG, "APIService processing error", e);
                sendFailed = true;
                sendException(extras, receiver, e);
            }
            if (!sendFailed) {
                Logger.debug(TAG, "API call finished");

                if (receiver != null) {
                    // Status 3 with the same extras marks success, and it is also sent when no
                    // handler matched the code.
                    receiver.send(3, extras);
                }
            }

        } catch (Exception e) {
            // Reached when something fails outside the inner try or inside sendException. The
            // receiver then hears nothing more about this request.
            Logger.error(TAG, "APIService run() error", e);
        }
    }

    /**
     * Only the exception's toString, its class name and message, goes to the receiver. The stack
     * trace appears only in the log.
     */
    private void sendException(Bundle extras, ResultReceiver receiver, Exception e) {
        sendErrorToReceiver(extras, receiver, e.toString());
    }

    private void sendErrorToReceiver(Bundle bundle, ResultReceiver receiver, String error) {
        if (receiver != null) {
            // The error goes in first under Intent.EXTRA_TEXT, and the request extras are copied
            // in after it. A request extra with that same key would therefore replace the error
            // text.
            Bundle extras = new Bundle();
            extras.putString(android.content.Intent.EXTRA_TEXT, error);
            extras.putAll(bundle);
            // Status 2 marks failure.
            receiver.send(2, extras);
        } else {
            Logger.warn(TAG, "sendErrorToReceiver : receiver null : no message sent");
        }
    }

}
