package com.teldenex.urnik.Models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A course is identified only by its ID and name, both taken from Schedule rows.
 */
public class Course extends Model {
    public int course_id;
    public String name;

    // Extract course info from a Schedule instance.
    public static Course fromSchedule(Schedule s) {
        Course c = new Course();
        c.course_id = s.course_id;
        c.name = s.name;
        return c;
    }

    // Convert a list of Schedules to a list of courses.
    public static ArrayList<Course> fromScheduleList(ArrayList<Schedule> schedule) {
        ArrayList<Course> courses = new ArrayList<>();
        HashMap<Integer, Boolean> map = new HashMap<>();

        // Keeps the first Schedule seen for each course_id, in input order; later rows with the
        // same ID are skipped.
        for(Schedule s : schedule) {
            if(map.get(s.course_id) == null) {
                courses.add(fromSchedule(s));
                map.put(s.course_id, true);
            }
        }

        return courses;
    }
}
