/*
 * Shows seven course toggles for a recipe filter, keeps one selected flag per toggle, and reports
 * the whole selection to a listener after each tap. The starting selection comes from the array
 * given to newInstance, or from the array saved in onSaveInstanceState when the fragment is
 * recreated. Both use the same key and the same order: index 0 for course_1 through index 6 for
 * course_7. onViewCreated copies the flags onto the image views. One shared click handler then
 * flips a flag and its view together, notifies the listener and sends an analytics event.
 */
package com.dratatro.ricettario.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;

import java.util.ArrayList;
import java.util.List;

public class FilterCourseFragment extends Fragment {

	private Tracker mTracker;

	/**
	 * Bundle key shared by the creation arguments and the saved state, so onCreate can read either
	 * one with a single lookup.
	 */
	private static final String KEY_CURRENT_SELECTED = "selected";

	private ImageView course1, course2, course3, course4, course5, course6,
			course7;
	/**
	 * The flags hold the selection. The views' selected state is only copied from them in
	 * onViewCreated and is flipped alongside them on each tap.
	 */
	private boolean course1selected = false, course2selected = false,
			course3selected = false, course4selected = false,
			course5selected = false, course6selected = false,
			course7selected = false;

	/**
	 * Receives the selection after every tap. While it is null, taps still toggle, but neither the
	 * listener nor analytics is called.
	 */
	private OnFilterSelectedListener listener;

	/**
	 * The array must hold at least seven entries, because onCreate reads indices 0 to 6 without a
	 * length check. For example, {true, false, false, false, false, false, true} starts with
	 * course_1 and course_7 selected.
	 */
	public static FilterCourseFragment newInstance(boolean[] selected) {
		FilterCourseFragment fragment = new FilterCourseFragment();
		Bundle args = new Bundle();
		args.putBooleanArray(KEY_CURRENT_SELECTED, selected);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast only succeeds if the application object is the app's own application class. The
		// tracker is used only in the click handler.
		mTracker = ((KenwoodApp) getActivity().getApplication())
				.getDefaultTracker();

		// A recreated fragment takes the selection it saved, not the one it was created with.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		if (state != null) {
			boolean[] selected = state.getBooleanArray(
					KEY_CURRENT_SELECTED);
			course1selected = selected[0];
			course2selected = selected[1];
			course3selected = selected[2];
			course4selected = selected[3];
			course5selected = selected[4];
			course6selected = selected[5];
			course7selected = selected[6];
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved in the same index order that onCreate reads, so a recreated fragment restores
		// exactly the flags it had.
		outState.putBooleanArray(KEY_CURRENT_SELECTED, new boolean[] { course1selected, course2selected,
				course3selected, course4selected, course5selected, course6selected, course7selected });
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater
				.inflate(R.layout.dialog_course_filter, null);
		return dialogView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		course1 = (ImageView) view.findViewById(R.id.course_1);
		course2 = (ImageView) view.findViewById(R.id.course_2);
		course3 = (ImageView) view.findViewById(R.id.course_3);
		course4 = (ImageView) view.findViewById(R.id.course_4);
		course5 = (ImageView) view.findViewById(R.id.course_5);
		course6 = (ImageView) view.findViewById(R.id.course_6);
		course7 = (ImageView) view.findViewById(R.id.course_7);

		// The views are built after onCreate, so they take the flags restored from the arguments
		// or the saved state.
		course1.setSelected(course1selected);
		course2.setSelected(course2selected);
		course3.setSelected(course3selected);
		course4.setSelected(course4selected);
		course5.setSelected(course5selected);
		course6.setSelected(course6selected);
		course7.setSelected(course7selected);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built fresh on each tap with all seven course names in toggle order, so removals
				// from an earlier tap never carry over.
				final List<String> courses = new ArrayList<>();
				courses.add(getString(R.string.analytics_event_action_filter_appetizers));
				courses.add(getString(R.string.analytics_event_action_filter_main));
				courses.add(getString(R.string.analytics_event_action_filter_second));
				courses.add(getString(R.string.analytics_event_action_filter_side));
				courses.add(getString(R.string.analytics_event_action_filter_leavened));
				courses.add(getString(R.string.analytics_event_action_filter_single));
				courses.add(getString(R.string.analytics_event_action_filter_desserts));
				
				// Each case flips the view's selected state and its flag together, so the two stay
				// equal.
				switch (v.getId()) {
				case R.id.course_1:
					if (course1selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course1selected = !course1selected;
					break;
				case R.id.course_2:
					if (course2selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course2selected = !course2selected;
					break;
				case R.id.course_3:
					if (course3selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course3selected = !course3selected;
					break;
				case R.id.course_4:
					if (course4selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course4selected = !course4selected;
					break;
				case R.id.course_5:
					if (course5selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course5selected = !course5selected;
					break;
				case R.id.course_6:
					if (course6selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course6selected = !course6selected;
					break;
				case R.id.course_7:
					if (course7selected) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					course7selected = !course7selected;
					break;
				}

				if (FilterCourseFragment.this.listener != null) {

					// Uses the same index order as newInstance and onSaveInstanceState, so the
					// caller can pass this array back into newInstance.
					boolean[] selected = new boolean[7];
					selected[0] = course1selected;
					selected[1] = course2selected;
					selected[2] = course3selected;
					selected[3] = course4selected;
					selected[4] = course5selected;
					selected[5] = course6selected;
					selected[6] = course7selected;
					FilterCourseFragment.this.listener.onFilterSelected(selected);

					
					// Selected courses are removed, so the analytics label lists the courses left
					// unselected. With course_1 and course_7 selected, the label joins the other
					// five names with commas.
					if(course1selected){
						courses.remove(getString(R.string.analytics_event_action_filter_appetizers));
					}
					if(course2selected){
						courses.remove(getString(R.string.analytics_event_action_filter_main));
					}
					if(course3selected){
						courses.remove(getString(R.string.analytics_event_action_filter_second));
					}
					if(course4selected){
						courses.remove(getString(R.string.analytics_event_action_filter_side));
					}
					if(course5selected){
						courses.remove(getString(R.string.analytics_event_action_filter_leavened));
					}
					if(course6selected){
						courses.remove(getString(R.string.analytics_event_action_filter_single));
					}
					if(course7selected){
						courses.remove(getString(R.string.analytics_event_action_filter_desserts));
					}
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.analytics_event_category_filter))
					.setAction(getString(R.string.analytics_event_action_filter_course))
					.setLabel(TextUtils.join(",", courses))
					.build());

				}

			}
		};
		
		// One handler serves all seven toggles and tells them apart by view id in the switch.
		course1.setOnClickListener(listener);
		course2.setOnClickListener(listener);
		course3.setOnClickListener(listener);
		course4.setOnClickListener(listener);
		course5.setOnClickListener(listener);
		course6.setOnClickListener(listener);
		course7.setOnClickListener(listener);
	}

	public interface OnFilterSelectedListener {
		public void onFilterSelected(boolean[] selectedFilters);
	}

	public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
		this.listener = listener;
	}

}
