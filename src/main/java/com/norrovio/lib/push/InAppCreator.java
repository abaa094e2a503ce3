package com.norrovio.lib.push;

import android.content.Context;
import android.os.Bundle;

import com.norrovio.model.Constants;
import com.norrovio.model.Event;

/**
 * A simple in-app message, shown only while the app is in front: the push's title and message.
 */
public class InAppCreator extends PushActionDialog {

    @Override
    public void execute(Context context, Bundle extras) {
        show(context, extras, extras.getString(Constants.PUSH_TITLE), extras.getString(Constants.PUSH_MSG), Event.EventType.INAPP_CALLBACK);
    }
}
