/*
 * Turns a response body stream into T for HttpRequestExecutor.
 */
package com.selrotix.hooha.api;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser<T> {

    T parse(InputStream inputStream) throws IOException;
}
