/*
 * Builds a GET for one page of recipes whose URL carries a query string assembled from optional
 * filters. Each filter that is present appends an &key=value pair, and the leading & is stripped
 * before the string is formatted into the URL.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.RecipesResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RecipesListRequest extends BaseRequest {
    public RecipesListRequest(int page, boolean[] coursesChecked, String query, Integer maxPreparationTime,
                              long[] coursesIds, long[] productsIds, Boolean video) {
        super();

        StringBuilder paramsList = new StringBuilder();

        // coursesChecked must have at least seven entries. Index i maps to course id i + 1, so a
        // true at index 2 appends course_ids[]=3.
        for (int i = 0; i < 7; i++) {
            if (coursesChecked[i]) {
                paramsList.append("&" + "course_ids[]=" + (i + 1));
            }
        }

        if (query != null && !query.isEmpty()) {
            // The query is URL-encoded first. If encoding fails, the stack trace is printed and
            // the search term is simply left out.
            try {
                paramsList.append("&" + "q=" + URLEncoder.encode(query, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (maxPreparationTime != null) {
            paramsList.append("&" + "preparation_time=" + maxPreparationTime);
        }

        // These ids go under the same course_ids[] key as the checkboxes above, so one course id
        // can appear twice in the query string.
        if (coursesIds != null && coursesIds.length > 0) {
            for (int i = 0; i < coursesIds.length; i++) {
                paramsList.append("&" + "course_ids[]=" + coursesIds[i]);
            }
        }

        if (productsIds != null && productsIds.length > 0) {
            for (int i = 0; i < productsIds.length; i++) {
                paramsList.append("&" + "product_ids[]=" + productsIds[i]);
            }
        }

        // The video switch: null leaves the filter out.
        if (video != null) {
            paramsList.append("&" + "video=" + video);
        }

        // Drop the leading '&'
        String params = paramsList.toString().length() == 0 ? "" : paramsList.toString().substring(1);

        // page + "" hands the template the page as a string, alongside the joined filter string.
        setUrl(String.format(Urls.RECIPT_BY_PAGE, page + "", params));
        setBodyJson(false);
        setMethod("GET");
        setReturnType(RecipesResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
