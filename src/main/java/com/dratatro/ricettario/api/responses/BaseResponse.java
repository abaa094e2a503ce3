package com.dratatro.ricettario.api.responses;

/**
 * What every API reply holds besides its payload: the HTTP status (999 when the network failed),
 * the server's error text (JSON key "error") and the paging and session data (JSON key "meta").
 */
public class BaseResponse {

    private int responseCode;
    private String error;
    private Meta meta;

    public BaseResponse() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * True for a network failure (999) and for every HTTP status outside 2xx.
     */
    public boolean hasError() {
        return responseCode < 200 || responseCode >= 300;
    }

    public String getError() {
        return error;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * JSON "meta": {"authentication_token": ..., "current_page": ..., "total_pages": ...}.
     */
    public static class Meta {
        private String authenticationToken;
        private int currentPage;
        private int totalPages;

        public String getAuthenticationToken() {
            return authenticationToken;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }
}
