package com.norrovio.lib.push;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * What a push type does when it is shown in the app or its notification is tapped.
 */
public interface PushActionHandler {
    boolean validate(Map<String, String> extras);

    void execute(Context context, Bundle extras);
}
