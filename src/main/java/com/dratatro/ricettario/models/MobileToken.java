package com.dratatro.ricettario.models;

/**
 * A push token as the server stored it: JSON keys id and token.
 */
public class MobileToken {
    private Long id;
    private String token;

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
