/*
 * Describes a GET for the course list from a fixed URL with no page, flags the body as JSON, maps
 * replies to CoursesResponse and gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.CoursesResponse;

public class CoursesRequest extends BaseRequest {
    public CoursesRequest() {
        super();
        setUrl(Urls.COURSES);
        setMethod("GET");
        setBodyJson(true);
        setReturnType(CoursesResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
