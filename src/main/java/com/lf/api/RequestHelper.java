/*
 * Sends one HTTP request to the ENVIRONMENT's base URL plus a relative path and returns the body
 * parsed as a JSONObject. The params are encoded once and go after the URL for a GET or in the
 * body for a POST. Each failure becomes an SDK exception: no network, a 401, a server error, any
 * other non-success status, an I/O failure or unparsable JSON.
 */
package com.lf.api;

import android.content.Context;
import android.net.Uri;

import com.lf.api.exceptions.CannotParseResponse;
import com.lf.api.exceptions.NoInternetException;
import com.lf.api.exceptions.ServerDownException;
import com.lf.api.exceptions.UnAuthorizedException;
import com.lf.api.exceptions.WebserviceException;
import com.lf.api.utils.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's requests to the LF cloud: a URL relative to the ENVIRONMENT's base, answered with JSON. */
public class RequestHelper {
    /**
     * Used as both the connect and the read timeout, in milliseconds (20 s). A timeout surfaces as
     * an IOException, so the caller sees ServerDownException.
     */
    private static final int TIMEOUT = 20000;

    /**
     * GET (or POST when post is set) relativeUrl under the environment's base, with params as the
     * query (or form) and, when jsonBody is set, body as a JSON POST body.
     */
    public static JSONObject makeRequestJsonResponse(Context context, boolean post, String relativeUrl, Map<String, String> params,
                                                     String authorization, boolean jsonBody, ENVIRONMENT environment, String body)
            throws NoInternetException, WebserviceException, UnAuthorizedException, ServerDownException, CannotParseResponse {
        // Checked before anything is built, so an offline caller gets NoInternetException without
        // any connection attempt.
        if (!HttpHelper.isOnline(context)) {
            throw new NoInternetException();
        }
        // Uri.Builder encodes each key and value. getEncodedQuery gives null when params is null
        // or empty, and both the GET branch and the POST branch handle that.
        Uri.Builder form = new Uri.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        String query = form.build().getEncodedQuery();
        String url = environment.baseUrl + relativeUrl;
        // For a GET, the query is joined with ? or, when relativeUrl already holds one, with &. A
        // relative path "user?id=1" with params {a=b} gives base + "user?id=1&a=b".
        if (!post && query != null) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", jsonBody ? "application/json" : "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // The body is the caller's JSON when jsonBody is set, otherwise the encoded
                // params, or an empty body when there are none.
                out.write((jsonBody ? body : query == null ? "" : query).getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request. 401 is tested first, then 5xx, then any other 3xx
            // or 4xx, so only codes below 300 reach the body.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new UnAuthorizedException("Not authorized: " + url);
            } else if (status >= 500) {
                throw new ServerDownException();
            } else if (status >= 300) {
                throw new WebserviceException("HTTP " + status + " from " + url);
            }
            String text = read(connection.getInputStream());
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new CannotParseResponse();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServerDownException();
        } finally {
            // Runs on success and on every exception path, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 4 KB blocks until read reports no more bytes, closes it, and decodes
     * everything as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
