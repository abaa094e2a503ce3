package com.dratatro.ricettario.interfaces;

/**
 * Callback from EditProfileFragment to its host once the profile is saved.
 */
public interface EditProfileInterface {
    void onProfileEdited();
}
