/*
 * Feeds the course picker list: one text row per course with its name, and the course id as the
 * row id. updateData replaces the list and redraws. CourseSpinnerAdapter inherits all of this
 * unchanged.
 */
package com.dratatro.ricettario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.models.Course;

import java.util.ArrayList;

/**
 * Course names for the single course picker; row i is courses.get(i).
 */
public class CourseListAdapter extends BaseAdapter {
    /**
     * May be null until updateData supplies a list. getCount treats null as empty, while the
     * position methods expect a list.
     */
    private ArrayList<Course> courses;
    private LayoutInflater inflater;

    public CourseListAdapter(Context context, ArrayList<Course> courses) {
        this.courses = courses;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(ArrayList<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the courses, so an item click listener's id argument is the course id
        // rather than the position.
        return courses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent. Recycled rows keep their view and only get new text.
            convertView = inflater.inflate(R.layout.row_picker_item, null);
        }
        ((TextView) convertView.findViewById(R.id.row_picker_item_name)).setText(courses.get(position).getName());
        return convertView;
    }
}
