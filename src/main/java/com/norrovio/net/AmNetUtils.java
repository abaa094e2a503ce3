/*
 * Sends HTTP and HTTPS requests through HttpURLConnection. Form-encoded POSTs and GETs return a
 * Response with status, message, headers and body; JSON POSTs either report a 200 status or parse
 * the reply with Gson; and an asynchronous GET runs on AmExecutor and reports back through a
 * RequestCallback. Each entry point picks the HTTPS or HTTP path from request.isSecure(), and
 * HTTPS connections get the platform default hostname verifier. The static CONNECTION_TIMEOUT and
 * READ_TIMEOUT are shared by every POST, while GETs use fixed 2000 ms timeouts.
 */
package com.norrovio.net;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.model.Constants;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AmNetUtils {
    private static final String CHARSET_NAME = "UTF-8";
    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * Mutable process-wide values in milliseconds, 15000 by default; a change through the setters
     * affects only connections configured afterwards.
     */
    private static int CONNECTION_TIMEOUT = 15000;
    private static int READ_TIMEOUT = 15000;

    public static Response post(Request request) throws IOException {
        if (request.isSecure()) {
            return postHttps(request);
        } else {
            return postHttp(request);
        }
    }

    /**
     * Returns true only for status 200, so a 201 or 204 reply yields false; the connection is
     * closed once the code is read.
     */
    public static Boolean postJson(JsonRequest request) throws IOException {
        HttpURLConnection connection;
        if (request.isSecure()) {
            connection = setHostnameVerifierAndGetConnection(request.getUrl());
        } else {
            connection = (HttpURLConnection) request.getUrl().openConnection();
        }
        doPostJson(request, connection);
        int responseCode = connection.getResponseCode();
        connection.disconnect();
        return responseCode == 200;
    }

    /**
     * The reply body is read with the platform default charset and mapped onto responseType by
     * Gson; for an error status, getInputStream throws IOException instead of returning a body.
     */
    public static Object postJsonForObject(JsonRequest request, Class responseType) throws IOException {
        HttpURLConnection connection;
        if (request.isSecure()) {
            connection = setHostnameVerifierAndGetConnection(request.getUrl());
        } else {
            connection = (HttpURLConnection) request.getUrl().openConnection();
        }
        doPostJson(request, connection);
        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        Object response = new Gson().fromJson(reader, responseType);
        reader.close();
        return response;
    }


    /**
     * Method and headers must be set before connect, since they cannot change once connected. The
     * body is written as UTF-8, and the exchange completes only when the caller reads the response
     * code or stream.
     */
    private static void doPostJson(JsonRequest request, HttpURLConnection connection) throws IOException {
        connection.setRequestMethod(POST);
        setConnectionsParams(connection);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.connect();
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(request.getJson().getBytes(CHARSET_NAME));
        wr.flush();
        wr.close();
    }


    private static Response postHttp(Request request) throws IOException {
        URL url = request.getUrl();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // setConnectionsParams in postResponse runs after these lines and overwrites both timeouts
        // with the static values.
        connection.setReadTimeout(2000);
        connection.setConnectTimeout(2000);
        return postResponse(request, connection);
    }

    /**
     * getOutputStream connects implicitly, so the later connect() has no effect. The
     * getResponseCode call in the log line sends the request and reads the status, and later calls
     * return that same code. For a 4xx or 5xx status getInputStream throws IOException, so no
     * Response is built.
     */
    private static Response postResponse(Request request, HttpURLConnection connection) throws IOException {
        connection.setRequestMethod(POST);
        setConnectionsParams(connection);

        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        // The body is the form-encoded pair list; for example, pairs (a,"1") and (b,"x y") give
        // "a=1&b=x+y".
        wr.write(getQuery(request.getParams()).getBytes(CHARSET_NAME));
        wr.flush();
        wr.close();
        connection.connect();
        Log.d(Constants.LOG_TAG, "Request " + request.getUrl() + " returned with code " + connection.getResponseCode());
        InputStream in = new BufferedInputStream(connection.getInputStream());
        byte[] responseBody = readStream(in);
        in.close();
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        return new Response(responseCode, responseMessage, headerFields, responseBody, request);
    }

    private static Response postHttps(Request request) throws IOException {
        HttpsURLConnection connection = setHostnameVerifierAndGetConnection(request.getUrl());
        connection.setReadTimeout(2000);
        connection.setConnectTimeout(2000);
        return postResponse(request, connection);
    }

    private static void setConnectionsParams(URLConnection connection) {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
    }


    /**
     * Perform an asynchronous GET on an HTTP / HTTPS URL.
     *
     * @param request  containing an URL to reach
     * @param callback to run on success / error of GET request
     */
    public static void asyncGet(Request request, final RequestCallback callback) {
        // doInBackground ignores its empty params array and uses the captured request.
        // onPostExecute runs on the main thread and calls handleError with null when an
        // IOException was caught, or with the Response when its status is not 200.
        new AsyncTask<Request, Void, Response>() {
            @Override
            protected Response doInBackground(Request... params) {
                try {
                    return AmNetUtils.get(request);
                } catch (IOException e) {
                    Log.d(Constants.LOG_TAG, "Failed to send get request " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Response response) {
                if (response != null && response.status == 200) {
                    callback.handleSuccess(response);
                } else {
                    callback.handleError(response);
                }
            }
        }.executeOnExecutor(AmExecutor.Wrapper.executor, new Request[0]);
    }

    /**
     * Perform an HTTP / HTTPS GET on an URL and return the result.
     * <p/>
     * This is a synchronous call, which will block if the remote endpoint is slow,
     * so it should be called from an async task.
     *
     * @param request the request to send
     * @return Response object representing all information about response of request
     * @throws IOException if the server returns an error or is unavailable
     */
    public static Response get(Request request) throws IOException {
        if (request.isSecure()) {
            return getHttps(request);
        } else {
            return getHttp(request);
        }
    }

    private static Response getHttps(Request request) throws IOException {
        URL url = prepareRequestURL(request);
        HttpsURLConnection connection = setHostnameVerifierAndGetConnection(url);
        // GET connections keep these 2000 ms timeouts because setConnectionsParams is never called
        // on this path.
        connection.setReadTimeout(2000);
        connection.setConnectTimeout(2000);
        return getResponse(request, connection);
    }

    @NonNull
    private static HttpsURLConnection setHostnameVerifierAndGetConnection(URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // The certificate is checked against the requested host by the platform's default verifier
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        return connection;
    }

    private static Response getHttp(Request request) throws IOException {
        URL url = prepareRequestURL(request);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(2000);
        connection.setConnectTimeout(2000);
        return getResponse(request, connection);
    }

    private static URL prepareRequestURL(Request request) throws MalformedURLException, UnsupportedEncodingException {
        String urlString = request.getUrl().toString() + "?";
        urlString += getQuery(request.getParams());
        Log.d(Constants.LOG_TAG, urlString);
        return new URL(urlString);
    }

    private static Response getResponse(Request request, HttpURLConnection connection) throws IOException {
        // Only the method is set here; the getResponseCode call in the log line opens the
        // connection and sends the request.
        connection.setRequestMethod(GET);
        Log.d(Constants.LOG_TAG, "Request " + request.getUrl() + " returned with code " + connection.getResponseCode());
        InputStream in = new BufferedInputStream(connection.getInputStream());
        byte[] responseBody = readStream(in);
        in.close();
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        return new Response(responseCode, responseMessage, headerFields, responseBody, request);
    }


    private static String getQuery(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // "&" goes before every pair after the first, even a pair with a null name that adds
        // nothing, so (a,1),(null,x),(b,2) give "a=1&&b=2". A null value is encoded as "", giving
        // "a=", and an empty list gives "".
        for (Pair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            if (pair.getName() != null) {
                result.append(URLEncoder.encode(pair.getName(), CHARSET_NAME));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", CHARSET_NAME));
            }
        }
        return result.toString();
    }

    /**
     * Read the given input stream completely, returning the contents as a byte array.
     *
     * @param in the input stream
     * @return the bytes read from the stream
     * @throws IOException if reading from the stream fails
     */
    public static byte[] readStream(InputStream in) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1. An empty stream gives an
        // empty array, and the stream is left open for the caller to close.
        byte[] buffer = new byte[1024];
        int count = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        while ((count = in.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        return baos.toByteArray();
    }

    /**
     * Returns null instead of throwing when the URL is malformed, so callers must check the
     * result.
     */
    public static Request createRequest(String client, String path, Request.RequestType requestType, List<Pair> params) {
        try {
            return new Request(client, path, null, requestType, params);
        } catch (MalformedURLException e) {
            Log.d(Constants.LOG_TAG, "Can't create request", e);
        }
        return null;
    }

    /**
     * Applied only through setConnectionsParams, so it affects POSTs only. A value of 0 means no
     * timeout, and a negative value makes the connection's setter throw IllegalArgumentException.
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        AmNetUtils.CONNECTION_TIMEOUT = connectionTimeout;
    }

    public static void setReadTimeout(int readTimeout) {
        AmNetUtils.READ_TIMEOUT = readTimeout;
    }

    public static int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    public static int getReadTimeout() {
        return READ_TIMEOUT;
    }
}
