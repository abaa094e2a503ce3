/*
 * Carries one reply from the server: the numeric status code and the body text, which stays null
 * when the reply had none.
 */
package com.dratatro.ricettario.api;

public class HttpResponse {

    private String jsonResponse;

    /**
     * Holds the numeric code, such as 200, not the text of a status line.
     */
    private int statusLine;

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public int getStatusLine() {
        return statusLine;
    }

    public void setStatusLine(int statusLine) {
        this.statusLine = statusLine;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "statusLine=" + statusLine +
                ", jsonResponse=" + jsonResponse +
                '}';
    }
}
