/*
 * Wraps one shared Jackson ObjectMapper, configured once when the class loads, for reading JSON
 * into T and writing T back out. Creating a JsonMapper does not create a new mapper.
 */
package com.selrotix.hooha.api;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.SerializationConfig;

public class JsonMapper<T> {

    private static final ObjectMapper MAPPER = createMapper();

    private static ObjectMapper createMapper() {
        final ObjectMapper mapper = new ObjectMapper();
        // A field named embedImageUrl maps to the JSON key embed_image_url and back.
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        // Map entries whose value is null are left out when writing JSON.
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
        mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY); // fields of any visibility
        return mapper;
    }

    public T readValue(final InputStream inputStream, final Class<T> type) throws IOException {
        return MAPPER.readValue(inputStream, type);
    }

    public T readValue(final String json, final Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public String toJson(final T node) throws IOException {
        return MAPPER.writeValueAsString(node);
    }
}
