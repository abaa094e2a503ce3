package com.norrovio.lib;

/**
 * What the app tracks through the SDK.
 */
public interface AmMonitoring {
    void eventStarted(String name, AmProperties properties);

    void eventEnded(String name, AmProperties properties);

    void clicked(String name, AmProperties properties);

    void eventCustom(String name, AmProperties properties);

    void syncEmail(String email);
}
