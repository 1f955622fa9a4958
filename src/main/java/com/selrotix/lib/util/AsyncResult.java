/*
 * A result or an error in one object; a caller checks getException() first, since a null result is
 * also a valid value.
 */
package com.selrotix.lib.util;

/**
 * Holds either the value a background call produced or the exception it failed with.
 */
public class AsyncResult<T> {

  private final T result;
  private final Exception exception;

  public AsyncResult(T value) {
    result = value;
    exception = null;
  }

  public AsyncResult(Exception e) {
    result = null;
    exception = e;
  }

  public T getResult() {
    return result;
  }

  public Exception getException() {
    return exception;
  }
}
