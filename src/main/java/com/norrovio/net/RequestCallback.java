package com.norrovio.net;

/**
 * Result of AmNetUtils.asyncGet, delivered on the main thread. handleError gets null when the
 * request failed without a reply.
 */
public interface RequestCallback {
    void handleSuccess(Response response);

    void handleError(Response response);
}
