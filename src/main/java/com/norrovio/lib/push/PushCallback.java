package com.norrovio.lib.push;

/**
 * What the user did with a push, reported to the backend.
 */
public enum PushCallback {
    ACTION_TAKEN, DISMISSED
}
