package com.norrovio.lib.push.inapp.components;

/**
 * What an in-app button does: close, copy its voucher code, open its deep link, or report a
 * custom action.
 */
public enum ButtonAction {
    CLOSE, VOUCHER, DEEP_LINK, CUSTOM_ACTION
}
