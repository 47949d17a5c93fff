package com.mellavo.eesylib.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls over one shared OkHttpClient; call them off the main thread.
 */
public class HttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    /** Returns the body of a GET; a non-2xx answer throws. */
    public static String getData(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }

    /**
     * POSTs the body, sent as JSON when it is a JSON object or array and as form data
     * ("a=1&b=2") otherwise. The body of the returned response is read into memory and the
     * connection closed.
     */
    public static Response postData(String url, String body) throws IOException {
        String trimmed = body.trim();
        MediaType type = trimmed.startsWith("{") || trimmed.startsWith("[") ? JSON : FORM;
        Request request = new Request.Builder().url(url).post(RequestBody.create(type, body)).build();
        Response response = client.newCall(request).execute();
        ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
        response.close();
        return response.newBuilder().body(responseBody).build();
    }

    /** Follows the redirects of a short URL and returns the URL it ends at. */
    public static String expandUrl(String shortUrl) throws IOException {
        Request request = new Request.Builder().url(shortUrl).build();
        try (Response response = client.newCall(request).execute()) {
            return response.request().url().toString();
        }
    }
}
