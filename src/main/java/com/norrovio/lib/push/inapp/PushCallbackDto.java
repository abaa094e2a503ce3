/*
 * Copies the push's three ids out of its extras at construction, and any missing key leaves its
 * field null. Dialog, notification and dismissal callbacks use it to report the push.
 */
package com.norrovio.lib.push.inapp;

import android.os.Bundle;

import com.norrovio.model.Constants;

/**
 * The push's ids that a callback reports.
 */
public class PushCallbackDto {
    private String pushId;
    private String conversationId;
    private String messageId;

    public PushCallbackDto(Bundle extras) {
        this.pushId = extras.getString(Constants.PUSH_ID);
        this.conversationId = extras.getString(Constants.CONVERSATION_ID_KEY);
        this.messageId = extras.getString(Constants.MESSAGE_ID_KEY);
    }

    public String getPushId() {
        return pushId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }
}
