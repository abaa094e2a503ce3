/*
 * Response carrying a list of courses, readable through getCourses and null until populated.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.Course;

import java.util.ArrayList;

public class CoursesResponse extends BaseResponse {

    private ArrayList<Course> courses;

    public CoursesResponse() {
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }
}
