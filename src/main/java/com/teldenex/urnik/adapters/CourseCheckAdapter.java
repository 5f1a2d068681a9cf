/*
 * Lists the courses found in a set of schedules as a checklist sorted by name, where a course is
 * checked unless its id is a key in the excluded-courses map. Row clicks toggle membership in that
 * map directly, and clearSelection and selectAll reset it all at once. getExcludedCourses hands
 * back the live map so the caller can read the user's choices.
 */
package com.teldenex.urnik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldenex.urnik.Models.Course;
import com.teldenex.urnik.Models.Schedule;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.QuickSort;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseCheckAdapter
        extends ArrayAdapter {

    /**
     * Sorted once in the constructor; getView and the click listeners index into it by position,
     * so its order must stay fixed while rows are shown.
     */
    private ArrayList<Course> courses;
    // Courses present in this map are shown unchecked.
    private HashMap<Integer, Boolean> excludedCourses;

    /**
     * A null map is replaced by an empty one, so every course starts checked. Otherwise the
     * caller's map is kept and changed in place, and getExcludedCourses returns that same map.
     */
    public CourseCheckAdapter(Context context, ArrayList<Schedule> schedules,
                              HashMap<Integer, Boolean> excludedCourses) {
        super(context, android.R.layout.simple_list_item_1);

        if (excludedCourses == null)
            excludedCourses = new HashMap<>();

        this.excludedCourses = excludedCourses;
        courses = Course.fromScheduleList(schedules);

        // Sorts ignoring case, so "algebra" comes before "Biology" even though plain String order
        // would put the uppercase B first.
        if (courses != null)
            QuickSort.sortList(courses,
                    new CourseNameComparator());
    }

    /**
     * An empty map excludes nothing, so every row redraws checked.
     */
    public void clearSelection() {
        excludedCourses.clear();
        notifyDataSetChanged();
    }

    /**
     * Puts every listed course id into the map, so every row redraws unchecked; with three
     * courses, the map ends up holding exactly those three ids.
     */
    public void selectAll() {
        int size = getCount();
        excludedCourses.clear();

        for (int i = 0; i < size; i++) {

            Course course = courses.get(i);
            excludedCourses.put(course.course_id, true);
        }

        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getExcludedCourses() {
        return excludedCourses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(getContext(),
                R.layout.listviewitem_exception, null);
        view.setOnClickListener(new ItemClickListener(position));

        Course course = courses.get(position);

        CheckBox checkBox = view.findViewById(R.id.checkbox);
        TextView textView = view.findViewById(R.id.text1);

        // Only whether the key is present matters, not its Boolean value, so an id mapped even to
        // false shows unchecked.
        checkBox.setChecked(excludedCourses.get(course.course_id) == null);
        textView.setText(course.name);

        return view;
    }

    private static class CourseNameComparator
            extends QuickSort.ElementComparator<Course> {

        @Override
        public int compare(Course course1, Course course2) {
            return course1.name.compareToIgnoreCase(course2.name);
        }
    }

    private class ItemClickListener
            implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Course course = courses.get(position);
            CheckBox checkBox = v.findViewById(R.id.checkbox);

            // Toggles in place: an excluded course is removed and checked, and an included one is
            // added and unchecked, updating the clicked checkbox directly.
            if (excludedCourses.get(course.course_id) != null) {
                checkBox.setChecked(true);
                excludedCourses.remove(course.course_id);
            } else {
                checkBox.setChecked(false);
                excludedCourses.put(course.course_id, true);
            }

        }
    }

}
