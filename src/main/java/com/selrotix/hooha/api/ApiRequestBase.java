/*
 * Base for request handlers, giving each its own executor typed to its result.
 */
package com.selrotix.hooha.api;

public abstract class ApiRequestBase<T> implements IntentHandler {

    protected final HttpRequestExecutor<T> executor;

    protected ApiRequestBase() {
        executor = new HttpRequestExecutor<T>();
    }
}
