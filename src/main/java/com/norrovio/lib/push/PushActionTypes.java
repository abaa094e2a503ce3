/*
 * Maps each push action to the single lowercase letter that identifies it in payloads. An
 * uppercase string form of that letter serves as the key in PushActionExecutor's handler map.
 */
package com.norrovio.lib.push;

public enum PushActionTypes {
    IN_APP('i'),
    URL('u'),
    DIALOG('d'),
    NOTIFICATION('n'),
    ADVANCED_IN_APP('a');

    private final char pushTypeLetter;

    PushActionTypes(char pushTypeLetter) {
        this.pushTypeLetter = pushTypeLetter;
    }

    public char getPushTypeLetter() {
        return pushTypeLetter;
    }

    public String getPushTypeLetterToUpper() {
        return String.valueOf(Character.toUpperCase(pushTypeLetter));
    }

    /**
     * Only the lowercase letters match; an uppercase letter such as 'U' or any unknown char throws
     * IllegalArgumentException.
     */
    public static PushActionTypes byChar(char typeChar) {
        if (typeChar == URL.pushTypeLetter) {
            return URL;
        }
        if (typeChar == DIALOG.pushTypeLetter) {
            return DIALOG;
        }
        if (typeChar == NOTIFICATION.pushTypeLetter) {
            return NOTIFICATION;
        }
        if (typeChar == IN_APP.pushTypeLetter) {
            return IN_APP;
        }
        if (typeChar == ADVANCED_IN_APP.pushTypeLetter) {
            return ADVANCED_IN_APP;
        } else {
            throw new IllegalArgumentException("Pushtype for char not found" + typeChar);
        }
    }

}
