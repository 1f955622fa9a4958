/*
 * Adapts Gson to the tape queue converter interface, turning queue entries to and from JSON of the
 * fixed class given at construction. Neither the reader nor the writer names a charset, so both
 * use the platform default.
 */
package com.selrotix.hooha.a;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class GsonConverter<T> implements FileObjectQueue.Converter<T> {
  private final Gson gson;
  private final Class<T> type;

  public GsonConverter(Gson gson, Class<T> type) {
    this.gson = gson;
    this.type = type;
  }

  @Override
  public T from(byte[] bytes) {
    InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
    return gson.fromJson(reader, type);
  }

  @Override
  public void toStream(T instance, OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out);
    gson.toJson(instance, writer);
    // Closing flushes the buffered JSON into out and also closes out itself.
    writer.close();
  }
}
