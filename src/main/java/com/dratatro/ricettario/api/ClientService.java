/*
 * Runs each network request on the IntentService worker thread, one intent at a time.
 * onHandleIntent takes the serialized BaseRequest from the "request" extra and sends it either as
 * a JSON body through makeRequest or as form parts through makeMultipartRequest. It then turns the
 * reply into the request's return type with Gson, sets the status code and posts the object on the
 * application's HTTP bus, so callers learn the outcome only from that bus. The credentials read in
 * onCreate are sent as headers with each JSON request and handed to MultipartUtility for multipart
 * ones.
 */
package com.dratatro.ricettario.api;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.api.requests.BaseRequest;
import com.dratatro.ricettario.api.responses.BaseResponse;
import com.dratatro.ricettario.api.responses.MultipartModel;
import com.dratatro.ricettario.tools.PersistentPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ClientService extends IntentService {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_DELETE = "DELETE";

    // model request param for api request
    public static final String PARAMS_REQUEST = "request";

    private HttpURLConnection urlConnection;
    private Gson gson;
    /**
     * Read once when the service is created, so a token saved while the service is alive reaches
     * requests only after the service is created anew.
     */
    private String authToken;
    private String authEmail;

    public ClientService() {
        super("ClientService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (gson == null) {
            gson = KenwoodApp.gson;
        }

        if (authToken == null || authToken.isEmpty())
            authToken = PersistentPreferences.getPreference("authToken");

        if (authEmail == null || authEmail.isEmpty())
            authEmail = PersistentPreferences.getPreference("auth_email");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        BaseRequest request = (BaseRequest) intent.getSerializableExtra(PARAMS_REQUEST);

        HttpResponse response;

        String requestMethod = request.getMethod();
        String url = request.getUrl();
        String jsonRequest = request.getBody();

        Class returnClazz = request.getReturnType();

        try {
            // multipart requests
            if (request.isMultipartBody()) {
                response = makeMultipartRequest(url, request.getParams(), requestMethod);
            } else {
                response = makeRequest(url, jsonRequest, requestMethod);
            }

            BaseResponse returningObject = null;

            try {
                // Gson returns null for a null or empty body, which is what makeRequest leaves
                // when the server sends none; a parse error is printed and also leaves null.
                returningObject = (BaseResponse) gson.fromJson(response.getJsonResponse(), returnClazz);
            }catch (Error | JsonParseException error) {
                error.printStackTrace();
            }

            // Example: a 204 reply with no body yields a fresh instance from the return type's
            // no-argument constructor, with response code 204, so receivers still get an object of
            // the type they wait for.
            if (returningObject == null) {
                try {
                    returningObject = (BaseResponse) returnClazz.newInstance();
                    returningObject.setResponseCode(response.getStatusLine());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                returningObject.setResponseCode(response.getStatusLine());
            }

            KenwoodApp.getInstance().getHttpBus().post(returningObject);
        } catch (IOException e) {
            // Connection failures are reported with code 999 on an object that Gson builds from an
            // empty JSON object, so its fields keep their defaults.
            BaseResponse errorResponse = (BaseResponse) gson.fromJson("{}", returnClazz);
            errorResponse.setResponseCode(999);
            KenwoodApp.getInstance().getHttpBus().post(errorResponse);
            return;
        }
    }

    private HttpResponse makeRequest(String url, String request, String method) throws IOException {

        HttpResponse response = null;

        URL httpurl = new URL(url);
        urlConnection = (HttpURLConnection) httpurl.openConnection();

        // Both headers are set on every JSON request, including methods that send no body.
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");

        if (!authToken.isEmpty()) {
            urlConnection.setRequestProperty("X-User-Token", authToken);
        }

        if (!authEmail.isEmpty()) {
            urlConnection.setRequestProperty("X-User-Email", authEmail);
        }

        String appVersion = KenwoodApp.getInstance().getVersionName();
        // This header's value is the fixed prefix followed by the app's version name.
        urlConnection.setRequestProperty("X-KEN-MOBILE", "and-ken-" + appVersion);

        urlConnection.setRequestMethod(method);

        // The body is written only for POST, and setDoOutput has to come before getOutputStream.
        if (method.equals(METHOD_POST)) {
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(request);
            writer.flush();
            writer.close();
            os.close();
        }

        response = new HttpResponse();
        // getResponseCode sends the request and waits for the reply before any stream is read.
        response.setStatusLine(urlConnection.getResponseCode());

        InputStream in = null;
        try {
            in = urlConnection.getInputStream();
        } catch (IOException e) {
            in = urlConnection.getErrorStream();
        }
        // An error status may come with no body: the status alone is then passed on.
        if (in != null) {
            response.setJsonResponse(convertInputStreamToString(in));
            in.close();
        }
        urlConnection.disconnect();

        return response;
    }

    private HttpResponse makeMultipartRequest(String url, HashMap<String, Object> params, String method) throws IOException {
        MultipartUtility multipart = new MultipartUtility(url, "UTF-8", authToken, authEmail, method);

        // Each parameter becomes zero or more parts. Null values and empty lists send nothing, a
        // File becomes one file part, a list sends one part per element, and anything else is sent
        // as its toString.
        for (String param : params.keySet()) {

            if (params.get(param) == null) {
                continue;
            }

            // files are sent as file parts
            if (params.get(param) instanceof File) {
                multipart.addFilePart(param, (File) params.get(param));
            } else if (params.get(param) instanceof ArrayList) {

                // in case of empty array, we should ignore sending any data
                if (((ArrayList) params.get(param)).size() == 0)
                    continue;

                for (Object stage : (ArrayList) params.get(param)) {
                    if (stage instanceof MultipartModel) {
                        MultipartModel model = (MultipartModel) stage;

                        // Example: under param "steps", a model holding a String under
                        // "description" and a File under "image" adds a field "steps[description]"
                        // and a file part "steps[image]". A list of three such models repeats
                        // these names three times, in list order.
                        for (String key : model.getKeys()) {
                            if (model.getValue(key) instanceof File) {
                                multipart.addFilePart(param + "[" + key + "]", (File) model.getValue(key));
                            } else {
                                multipart.addFormField(param + "[" + key + "]", (String) model.getValue(key));
                            }
                        }
                    } else if (stage != null) {
                        multipart.addFormField(param, stage.toString());
                    }
                }
            } else {
                if (params.get(param) != null)
                    multipart.addFormField(param, params.get(param).toString());
                else
                    multipart.addFormField(param, null);
            }
        }
        // The HttpResponse from finish is handled by onHandleIntent exactly like one from
        // makeRequest.
        return multipart.finish();
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line;

        // readLine drops line breaks, so a multi-line reply is joined into one line. JSON
        // tolerates this, since breaks between its tokens are only whitespace.
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        if (inputStream != null) {
            inputStream.close();
        }
        bufferedReader.close();
        return result;
    }
}
