package com.norrovio.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form request: the URL without query, and the parameters AmNetUtils encodes into the query
 * (GET) or the body (POST).
 */
public class Request {

    public enum RequestType {
        GET, POST
    }

    private final URL url;
    private final List<Pair> params;

    public Request(String client, String path, Map<String, String> headers, RequestType requestType, List<Pair> params) throws MalformedURLException {
        this.url = new URL(client + path);
        this.params = params != null ? params : new ArrayList<Pair>();
    }

    public Request(String method, String url, List<Pair> params) throws MalformedURLException {
        this(url, "", null, RequestType.valueOf(method), params);
    }

    public boolean isSecure() {
        return "https".equals(url.getProtocol());
    }

    public URL getUrl() {
        return url;
    }

    public List<Pair> getParams() {
        return params;
    }
}
