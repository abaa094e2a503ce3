package com.dratatro.ricettario.adapters;

import android.content.Context;

import com.dratatro.ricettario.models.Course;

import java.util.ArrayList;

/**
 * The search screen's course adapter type: courses listed as CourseListAdapter lists them.
 */
public class CourseSpinnerAdapter extends CourseListAdapter {

    public CourseSpinnerAdapter(Context context, ArrayList<Course> courses) {
        super(context, courses);
    }
}
