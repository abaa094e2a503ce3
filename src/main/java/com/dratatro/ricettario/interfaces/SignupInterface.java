/*
 * The sign-up steps report to their host here: user creation, button taps, privacy and newsletter
 * choices, step navigation by index, and the accessory and birth-date pickers.
 */
package com.dratatro.ricettario.interfaces;

import com.dratatro.ricettario.models.User;

/**
 * Callbacks from the sign-up steps to SignupActivity.
 */
public interface SignupInterface {
    void onUserCreated(User user);

    void onFBButtonTapped();

    void onPrivacy(Boolean value);

    void onPrivacyButtonTapped();

    void onNewsletter(Boolean value);

    void onRegisterButtonTapped();

    void onRegisterStep(int step);

    void onRegisterStepNext(int step);

    void onRegisterStepSkip(int step);

    void showAccessoriesPicker();

    void showBirtdatePicker();

    void onRegisterEnded();
}
