/*
 * Builds one Apache DefaultHttpClient with HTTP/1.1, UTF-8 content, fixed timeouts and a
 * thread-safe pool for http and https, then lets callers run requests through it and wipe its
 * login state. init must run before execute or clear.
 */
package com.selrotix.lib.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * One HttpClient shared by all threads, built in init. Callers must consume each response's entity
 * so its connection goes back to the pool.
 */
public class HttpClientSetup {

  /**
   * 20 s to open a connection; 30 s is the longest a read may wait between packets.
   */
  private static final int CONNECT_TIMEOUT_MS = 20000;
  private static final int SOCKET_TIMEOUT_MS = 30000;

  /**
   * Null until init, so execute and clear throw NullPointerException before it; a second init
   * replaces the client and drops its cookies.
   */
  private static DefaultHttpClient client;

  public static void init(Context context) {
    HttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
    HttpProtocolParams.setUserAgent(params, context.getPackageName());
    HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
    HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);

    SchemeRegistry registry = new SchemeRegistry();
    // Only these two schemes on their default ports are registered.
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

    // The thread-safe manager lets several threads execute on this one client at once.
    client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
  }

  public static HttpResponse execute(HttpUriRequest request) throws IOException {
    return client.execute(request);
  }

  /**
   * Forgets cookies and credentials, e.g. on logout; the client and its pool stay.
   */
  public static void clear() {
    client.getCookieStore().clear();
    client.getCredentialsProvider().clear();
  }
}
