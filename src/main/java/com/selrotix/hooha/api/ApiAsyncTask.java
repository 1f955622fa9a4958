/*
 * Runs one GET or POST against the API off the UI thread and wraps the parsed JSON, or the
 * failure, in an AsyncResult for the subclass's onPostExecute. The constructor fixes the request,
 * but the bearer token is read from AppSettings only when the request runs.
 */
package com.selrotix.hooha.api;

import android.os.AsyncTask;

import com.selrotix.hooha.AppSettings;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.AsyncResult;
import com.selrotix.lib.util.Logger;

import java.io.IOException;

public abstract class ApiAsyncTask<T> extends AsyncTask<Void,Void,AsyncResult<T>> {
    private static final String TAG = Logger.makeTag("ApiAsyncTask");

    private final String uri;
    private final String body;
    private final ApiRequestVerb verb;
    private final HttpRequestExecutor<T> executor;
    private JsonResponseParser<T> parser;
    
    public ApiAsyncTask(String uri, String body, ApiRequestVerb verb, Class<T> cls){
        this.uri = uri;
        this.body = body;
        this.verb = verb;
        this.executor = new HttpRequestExecutor<T>();
        this.parser = new JsonResponseParser<T>(cls);

        Logger.debug(TAG, "ApiAsyncTask() URI %s BODY %s", this.uri, this.body);
    }
    
    @Override
    protected AsyncResult<T> doInBackground(Void... none) {
        // the return value of this call is the first argument of onPostExecute()
        // this work happens on its own thread, so do not update any UI elements here
        return executeRequest(none);
    }
    
    /**
     * Returns a result holding either the parsed value or the IOException or HttpStatusException,
     * and Jackson parse errors arrive as IOException. Other runtime exceptions are not caught and
     * escape doInBackground. The value is null when the response had no body.
     */
    protected AsyncResult<T> executeRequest(Void... params) {
        AsyncResult<T> result = null;
        try {
            T val = null;
            switch (verb) {
                case GET:
                    val = executor.executeGet(this.parser, this.uri, AppSettings.getToken());
                    result = new AsyncResult<T>(val);
                    break;
                case POST:
                    val =
                        executor
                            .executePost(this.parser, this.uri, this.body, AppSettings.getToken());
                    result = new AsyncResult<T>(val);
                    break;
            }
        }
        catch (IOException e) {
            result = new AsyncResult<T>(e);
        }
        catch (HttpStatusException e) {
            result = new AsyncResult<T>(e);
        }
        return result;
    }
}
