package com.norrovio.lib.helper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's one worker thread: network calls and database work run on it in order.
 */
public class AmExecutor {
    public static class Wrapper {
        public static final Executor executor = Executors.newSingleThreadExecutor();
    }
}
