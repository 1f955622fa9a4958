/*
 * Wraps a Tape TaskQueue around a FileObjectQueue that stores each PostTask as Gson output in the
 * app's files directory. create is the only way to build one. enqueue writes the task to the file
 * first and then starts PostTaskService, so the service finds the task when it reads the queue.
 */
package com.selrotix.hooha.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selrotix.hooha.a.GsonConverter;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

/**
 * File-backed queue of PostTasks, kept across restarts. PostTaskService runs them in order.
 */
public class PostTaskQueue extends TaskQueue<PostTask> {

    private static final String FILENAME = "post_task_queue";
    private final Context context;

    private PostTaskQueue(ObjectQueue<PostTask> delegate, Context context) {
        super(delegate);
        this.context = context;
    }

    public static PostTaskQueue create(Context context, Gson gson) {
        FileObjectQueue.Converter<PostTask> converter = new GsonConverter<PostTask>(gson, PostTask.class);
        // A fixed file name, so a new queue reopens tasks left from an earlier run; they are read
        // back through the same converter, so PostTask must stay Gson-readable.
        File queueFile = new File(context.getFilesDir(), FILENAME);
        try {
            return new PostTaskQueue(new FileObjectQueue<PostTask>(queueFile, converter), context);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create post task queue", e);
        }
    }

    /**
     * Adds the task and starts PostTaskService to run it.
     */
    public void enqueue(PostTask task) {
        add(task);
        context.startService(new Intent(context, PostTaskService.class));
    }
}
