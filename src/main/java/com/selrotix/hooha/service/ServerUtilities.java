/*
 * Talks to the push server with plain HTTP POSTs. register and unregister each build a small
 * ordered parameter map; post form-encodes it and turns any status but 200 into an IOException.
 * The callers map that outcome onto GCMRegistrar's registered-on-server flag, which is the only
 * state touched here.
 */
package com.selrotix.hooha.service;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the device's GCM id with the push server and removes it again.
 */
public final class ServerUtilities {

    private static final String TAG = Logger.makeTag("ServerUtilities");
    private static final String SERVER_URL = "https://push.example";

    private ServerUtilities() {
    }

    /**
     * Marks the device registered on the server when the server accepted the request.
     */
    public static boolean register(Context ctx, String username, String regId, String token) {
        // LinkedHashMap keeps insertion order, so the body is always username, regId, token in
        // that order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", username);
        params.put("regId", regId);
        params.put("token", token);
        try {
            post(SERVER_URL + "/register", params);
            GCMRegistrar.setRegisteredOnServer(ctx, true);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "register failed", e);
            return false;
        }
    }

    /**
     * Clears the registered-on-server flag only when the server accepted the request.
     */
    public static void unregister(Context ctx, String regId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        try {
            post(SERVER_URL + "/unregister", params);
            GCMRegistrar.setRegisteredOnServer(ctx, false);
        } catch (IOException e) {
            // Failure is only logged; the flag is left unchanged and the caller gets no signal.
            Logger.error(TAG, "unregister failed", e);
        }
    }

    /**
     * Sends the params form-encoded; any status other than 200 is an IOException.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Only values are encoded, since keys are fixed literals. Example: username x and
            // regId "a b&c" give username=x&regId=a+b%26c. A null value makes URLEncoder throw,
            // and that is not an IOException.
            body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            if (iterator.hasNext()) {
                body.append('&');
            }
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Declares the exact byte length up front, so the body streams with that
            // Content-Length instead of being buffered; it must be set before the output stream is
            // opened.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Reading the status completes the request; 201 or 204 still count as failure because
            // only 200 passes.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            conn.disconnect();
        }
    }
}
