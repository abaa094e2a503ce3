/*
 * Response that adds no fields of its own to BaseResponse.
 */
package com.dratatro.ricettario.api.responses;

public class DeleteMobileTokenResponse extends BaseResponse {
    public DeleteMobileTokenResponse() {
    }
}
