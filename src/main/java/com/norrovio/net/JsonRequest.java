/*
 * Holds a POST target and its body. The URL is parsed once at construction, so a bad address fails
 * early with MalformedURLException.
 */
package com.norrovio.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A JSON body to POST to a full URL.
 */
public class JsonRequest {
    private final URL url;
    private final String json;

    public JsonRequest(String url, String json) throws MalformedURLException {
        this.url = new URL(url);
        this.json = json;
    }

    /**
     * Compares the parsed scheme, so http and any other scheme give false.
     */
    public boolean isSecure() {
        return "https".equals(url.getProtocol());
    }

    public URL getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }
}
