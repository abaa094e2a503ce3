/*
 * Lets the user pick a single course from an AlertDialog list and reports it to the listener set
 * through setOnCourseSelectedListener before dismissing. Each creation requests the courses from
 * Bridge without looking at any cache. The reply arrives as a CoursesResponse on the HTTP bus,
 * which the dialog listens to only between onResume and onPause. A successful reply replaces the
 * adapter's list.
 */
package com.dratatro.ricettario.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.CourseListAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.CoursesResponse;
import com.dratatro.ricettario.models.Course;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SingleCoursePickerDialog extends DialogFragment {
    private ListView list;
    private CourseListAdapter adapter;
    private ArrayList<Course> courses;
    private OnCourseSelectedListener onCourseSelectedListener;

    public interface OnCourseSelectedListener {
        public void onCourseSelected(Course course);
    }

    @Override public void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on every creation. The reply is received only once onResume has registered the
        // dialog.
        Bridge.getCourses();
    }

    @Override public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_picker, null);
        list = view.findViewById(R.id.dialog_product_picker_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(onCourseSelectedListener != null) {
                    // i indexes the list last passed to the adapter, so the reported course
                    // matches the tapped row.
                    onCourseSelectedListener.onCourseSelected(courses.get(i));
                }
                dismiss();
            }
        });

        // courses is still null here, since responses are handled only after onResume. The adapter
        // is built with null and filled by onCoursesResponse.
        adapter = new CourseListAdapter(getActivity(), courses);
        list.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.select_a_course));
        return builder.create();
    }

    @Subscribe
    public void onCoursesResponse(CoursesResponse response) {
        if(!response.hasError()) {
            // The whole list is replaced with the response's courses. An error response keeps
            // whatever was shown.
            courses = response.getCourses();
            adapter.updateData(courses);
        }
    }

    /**
     * Plain field, not kept in the saved state, so it has to be set on each instance to receive
     * the selection.
     */
    public void setOnCourseSelectedListener(OnCourseSelectedListener onCourseSelectedListener) {
        this.onCourseSelectedListener = onCourseSelectedListener;
    }
}
