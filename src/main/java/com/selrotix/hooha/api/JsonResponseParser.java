/*
 * Parses a response body as JSON into the class given at construction, using JsonMapper's shared
 * mapper.
 */
package com.selrotix.hooha.api;

import java.io.IOException;
import java.io.InputStream;

public class JsonResponseParser<T> implements ResponseParser<T> {

    final Class<T> type;

    public JsonResponseParser(final Class<T> type) {
        this.type = type;
    }

    @Override
    public T parse(final InputStream inputStream) throws IOException {
        final JsonMapper<T> jsonMapper = new JsonMapper<T>();
        return jsonMapper.readValue(inputStream, type);
    }
}
