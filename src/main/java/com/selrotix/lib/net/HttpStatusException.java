/*
 * Carries an HTTP status code alongside the message, for callers that must act on which status the
 * server sent.
 */
package com.selrotix.lib.net;

/**
 * The server answered with a status code the caller does not accept. Checked, and on purpose not
 * an IOException, so callers can tell it apart from a failed connection.
 */
public class HttpStatusException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * E.g. 404 or 500.
   */
  private final int statusCode;

  public HttpStatusException(int statusCode, String message) {
    super(message);
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
