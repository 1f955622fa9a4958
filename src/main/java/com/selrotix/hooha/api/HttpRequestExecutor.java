/*
 * Sends authenticated HTTP requests with the Apache client and turns each reply into a value of
 * type T. Each public execute method builds its request and adds a Bearer Authorization header
 * only when the token is non-empty. It then runs the request through HttpClientSetup and passes
 * the response to handleResponse. handleResponse alone decides success, throws HttpStatusException
 * on failure, hands the body to the parser and releases the entity. The class holds no fields, so
 * one instance can serve any number of calls.
 */
package com.selrotix.hooha.api;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selrotix.lib.net.HttpClientSetup;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;

public class HttpRequestExecutor<T> {
    private static final String TAG = Logger.makeTag("HttpRequestExecutor");

    /**
     * This performs a GET using the uri.
     * 
     * @param parser This parses the response body
     * @param uri This is the uri to request
     * @param token
     * @return the parsed response
     * @throws HttpStatusException This is thrown if the server reports a
     *             failure
     * @throws IOException
     */
    public T executeGet(final ResponseParser<T> parser, final String uri, final String token)
        throws HttpStatusException, IOException {

        final HttpGet get = new HttpGet(uri);
        if (!TextUtils.isEmpty(token)) {
            get.setHeader("Authorization", "Bearer " + token);
        }
        Logger.debug(TAG, "executeGet URI %s", uri);
        final HttpResponse response = HttpClientSetup.execute(get);
        Logger.debug(TAG, "executeGet URI %s Finished!", uri);

        return handleResponse(response, parser, uri);
    }

    /**
     * This performs a Post using the uri.
     * 
     * @param parser This parses the response body
     * @param uri This is the uri to request
     * @param body This is the json body to send
     * @param token
     * @return the parsed response
     * @throws HttpStatusException This is thrown if the server reports a
     *             failure
     * @throws IOException
     */
    public T executePost(ResponseParser<T> parser, String uri, String body, String token)
        throws HttpStatusException, IOException {
        
        final HttpPost request = new HttpPost(uri);
        if (!TextUtils.isEmpty(token)) {
            request.setHeader("Authorization", "Bearer " + token);
        }
        // POST bodies go out as UTF-8 JSON, and JSON is asked for in return; a null body sends the
        // POST with no entity.
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json");

        if (body != null) {
            request.setEntity(new StringEntity(body, HTTP.UTF_8));
        }
        Logger.debug(TAG, "executePost URI %s ", uri);
        HttpResponse response = HttpClientSetup.execute(request);
        Logger.debug(TAG, "executePost URI - %s Finished!", uri);

        return handleResponse(response, parser, uri);
    }

    /**
     * Sends formData URL-encoded in UTF-8. Unlike executePost it sets no Accept or Content-Type
     * header itself, so the content type comes from the form entity.
     */
    public T executeFormPost(ResponseParser<T> parser,
                             String uri,
                             List<NameValuePair> formData,
                             String token) throws HttpStatusException, IOException {

        final HttpPost request = new HttpPost(uri);
        
        if (formData != null) {
            request.setEntity(new UrlEncodedFormEntity(formData, HTTP.UTF_8));
        }
        
        if (!TextUtils.isEmpty(token)) {
            request.setHeader("Authorization", "Bearer " + token);
        }
        
        Logger.debug(TAG, "executePost URI %s ", uri);
        HttpResponse response = HttpClientSetup.execute(request);
        Logger.debug(TAG, "executePost URI - %s Finished!", uri);
    
        return handleResponse(response, parser, uri);
    }
    
    public T executeMultipartPost(ResponseParser<T> parser,
                                  String uri,
                                  List<NameValuePair> formData,
                                  String fileKey,
                                  File file,
                                  String token) throws HttpStatusException, IOException {

        final HttpPost request = new HttpPost(uri);
        if (!TextUtils.isEmpty(token)) {
            request.setHeader("Authorization", "Bearer " + token);
        }

        return executeMultipart(request, uri, parser, fileKey, file, formData);
    }

    /**
     * Builds a STRICT multipart body with one UTF-8 text part per form pair, then the file part
     * under fileKey, whose MIME type is guessed from its path. A null formData or file leaves
     * those parts out, so the body can be empty.
     */
    private T executeMultipart(HttpPost request,
                               String uri,
                               ResponseParser<T> parser,
                               String fileKey,
                               File file,
                               List<NameValuePair> formData)
                               throws HttpStatusException, IOException {

        MultipartEntity mp = new MultipartEntity(HttpMultipartMode.STRICT);
        // Note: This code only supports a single file
        if (formData != null) {
            for (NameValuePair pair : formData) {
                mp.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName(HTTP.UTF_8)));
            }
        }
        if (file != null) {
            mp.addPart(fileKey, new FileBody(file, HttpRequestExecutor.getMimeType(file.getAbsolutePath())));
        }

        request.setEntity(mp);

        Logger.debug(TAG, "executePostMultiPart URI %s ", uri);
        HttpResponse response = HttpClientSetup.execute(request);
        Logger.debug(TAG, "executePostMultiPart URI - %s Finished!", uri);

        return handleResponse(response, parser, uri);
    }
    
    public T executeDelete(final ResponseParser<T> parser, final String uri, final String token)
        throws HttpStatusException, IOException {

        final HttpDelete delete = new HttpDelete(uri);
        if (!TextUtils.isEmpty(token)) {
            delete.setHeader("Authorization", "Bearer " + token);
        }

        // Every delete carries this fixed override header in addition to the token.
        delete.setHeader("X-ADN-Migration-Overrides", "response_envelope=1");
        
        Logger.debug(TAG, "executeDelete URI %s ", uri);
        final HttpResponse response = HttpClientSetup.execute(delete);
        Logger.debug(TAG, "executeDelete URI - %s Finished!", uri);

        return handleResponse(response, parser, uri);
    }
    
    /**
     * Only 200 and 204 count as success, so any other code, including other 2xx codes such as 201,
     * makes handleResponse throw.
     */
    private boolean isSuccessStatus(int statusCode){
        boolean ok = false;
        if(statusCode == HttpStatus.SC_OK || 
           statusCode == HttpStatus.SC_NO_CONTENT){
            ok = true;
        }
        return ok;
    }
    
    /**
     * Reads the status first. On failure the error body is read only for the log, and the
     * exception carries just the code and URI, as in "Status code: 404 from " followed by the uri.
     * On success the parser reads the content stream inside the try, so consumeContent in the
     * finally block runs only after parsing and releases the entity on every path. Returns null,
     * with a warning, when there is no entity or no parser, such as for a reply with no body.
     */
    private T handleResponse(final HttpResponse response,
                             final ResponseParser<T> parser,
                             final String uri) throws HttpStatusException, IOException {
        HttpEntity entity = null;
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.debug(TAG, "StatusCode: " + statusCode);
            entity = response.getEntity();
            if (!isSuccessStatus(statusCode)) {
                Logger.error(TAG, "Throwing Error StatusCode: " + statusCode);
                final String errString = entity != null ? readStream(entity.getContent()) : "";
                Logger.error(TAG, "Error stream =%s", errString);
                throw new HttpStatusException(statusCode, "Status code: " + statusCode + " from "
                                                          + uri);
            }
            if (entity != null) {
                final InputStream inputStream = entity.getContent();
                if (parser != null) {
                    return parser.parse(inputStream);
                }
            }
        }
        finally {
            if (entity != null) {
                entity.consumeContent();
            }
        }

        Logger.warn(TAG, "Result not found for URI %s", uri);
        return null;
    }

    /**
     * Reads the whole stream as one string, because the \A delimiter matches only at the start of
     * input and so the single token is everything. An empty stream makes next() throw, which the
     * catch turns into an empty string.
     */
    public String readStream(InputStream stream) {
        String result = "";
        try {
            result = new Scanner(stream).useDelimiter("\\A").next();
        }
        catch (Exception ex) {
            // there are a lot of cases where this may fail but
            // we're throwing an error anyway, just return empty
        }
        return result;
    }
    
    
    /**
     * Guesses a MIME type from the extension of a path or URL, so photo.png gives image/png. A
     * path with no extension also keeps image/jpeg.
     */
    public static String getMimeType(String url) {
        String type = "image/jpeg"; // default
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // An extension with no known type keeps the default.
        if (!TextUtils.isEmpty(extension) && MimeTypeMap.getSingleton().hasExtension(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        Logger.debug(TAG, "Mime %s for URL %s", type, url);
        return type;
    }
    
}
