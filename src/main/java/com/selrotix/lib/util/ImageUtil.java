/*
 * Copies an input stream to an output stream for the image loader's disk cache, logging failures
 * instead of throwing them. Both overloads close both streams when done, whatever the outcome, so
 * callers must not reuse them.
 */
package com.selrotix.lib.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

  private static final String TAG = Logger.makeTag("ImageUtil");


  public static void copyStream(InputStream input, int size, OutputStream output) {

    BufferedInputStream in = null;

    try {

      // Reads the whole body into one array of exactly size bytes; a size of 0 or less writes
      // nothing but still closes both streams.
      if (size > 0) {

        byte[] bytes = new byte[size];
        in = new BufferedInputStream(input, 1024);

        int count;
        int total = 0;

        // Stops at size bytes or at end of stream; a short body, e.g. 800 of 1000 bytes, throws,
        // is logged, and writes nothing to the output.
        while (total < size && (count = in.read(bytes, total, bytes.length - total)) != -1) {
          total += count;
        }

        if (total != size) {
          throw new IOException("Only read " + total + " bytes; Expected " + size + " bytes");
        }

        output.write(bytes);
        output.flush();

      }

    } catch (Exception ex) {

      Logger.error(TAG, "copyStream Error!", ex);

    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException ioe) {
          /* ignore */
        }

      }

      if (output != null) {
        try {
          output.close();
        } catch (IOException ioe) {
          /* ignore */
        }
      }
    }

  }

  public static void copyStream(InputStream in, OutputStream os) {
    try {

      int count = 0;
      byte[] buffer = new byte[1024];

      // A read returning 0 ends the copy, as does -1 at end of stream.
      while ((count = in.read(buffer)) > 0) {
        os.write(buffer, 0, count);
      }

    } catch (Exception ex) {

      Logger.error(TAG, "copyStream Error!", ex);

    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) {
          /* ignore */
        }

      }

      if (os != null) {
        try {
          os.close();
        } catch (IOException ioe) {
          /* ignore */
        }
      }
    }

  }
}
