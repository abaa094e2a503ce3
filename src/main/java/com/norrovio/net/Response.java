/*
 * An HTTP reply as received: status code and message, header map, raw body bytes, and the Request
 * that produced it, so callbacks can tell which call was answered.
 */
package com.norrovio.net;

import java.util.List;
import java.util.Map;

public class Response {
    public final int status;
    public final String message;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final Request request;

    public Response(int status, String message, Map<String, List<String>> headers, byte[] body, Request request) {
        this.status = status;
        this.message = message;
        this.headers = headers;
        this.body = body;
        this.request = request;
    }
}
