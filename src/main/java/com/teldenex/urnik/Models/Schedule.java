/*
 * Represents one recurring timetable slot fetched per group list or per tutor, with helpers to
 * drop excluded courses and turn a slot into an Event. The weekly start comes from start_week plus
 * day and start_time, and length is stored in half-hour units.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.JsonLoader;
import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Schedule extends Model {
    public String name;
    public String course_type;
    public String room_name;
    public String start_time;
    public String tutors;
    public String group_name;
    public String start_week;
    public String end_week;

    public int day;
    public int schedule_id;
    public int course_id;
    public int group_id;
    public int duration;

    // Given a list of schedules, filter away all courses which should be excluded according to 'exceptions'.
    public static ArrayList<Schedule> filterWithExceptions(ArrayList<Schedule> schedule, HashMap<Integer, Boolean> exceptions) {
        if (exceptions == null || exceptions.size() == 0) {
            return (ArrayList<Schedule>) schedule.clone();
        }

        ArrayList<Schedule> filteredSchedule = new ArrayList<>();

        for (Schedule s : schedule) {
            if (exceptions.get(s.course_id) == null) {
                filteredSchedule.add(s);
            }
        }

        return filteredSchedule;
    }

    /**
     * Sends the whole ID list as one getScheduleForGroups request and decodes the JSON reply.
     */
    public static ArrayList<Schedule> getForGroups(ArrayList<Integer> groupIds) {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getScheduleForGroups", groupIds);

        return new JsonLoader<>(Schedule.class).fromJsonList(response);
    }

    public static ArrayList<Schedule> getForGroups(Integer... groupIds) {
        return getForGroups(new ArrayList<>(Arrays.asList(groupIds)));
    }

    /**
     * Uses groups_id from each Group, matching Note.getForGroupObjects.
     */
    public static ArrayList<Schedule> getForGroupObjects(ArrayList<Group> groups) {
        ArrayList<Integer> groupIds = new ArrayList<>();

        for (Group group : groups) {
            groupIds.add(group.groups_id);
        }

        return getForGroups(groupIds);
    }

    public static ArrayList<Schedule> getForTutor(int tutorId) {
            RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getScheduleForTutor", tutorId);

        return new JsonLoader<>(Schedule.class).fromJsonList(response);
    }

    /**
     * Builds a new Schedule through Utils.fromJson from this instance.
     */
    public Schedule clone() {
        return (Schedule) Utils.fromJson(this, Schedule.class);
    }

    // Convert this schedule to an Event object starting at the given date.
    public Event createEvent(DateTimeWrapper dt) {
        // No colour is set here, so Event.getColorResource falls back to WHITE.
        Event event = new Event();
        event.description = name;
        event.tutorName = tutors;
        event.location = room_name;
        event.courseType = course_type;
        // Unlike Note.createEvent, dt is used as given, including its time of day, so the caller
        // must pass the exact start.
        event.startDateTs = dt.getMillis();
        event.groupName = group_name;

        // The minutes are added to a clone, not to dt; duration 4 ends 120 minutes after the
        // start.
        DateTimeWrapper end = dt.clone();
        end.addMinutes(getDurationInMinutes());
        event.endDateTs = end.getMillis();

        return event;
    }

    // Convert the amount of half-hours to minutes.
    public int getDurationInMinutes() {
        return duration * 30;
    }

    // Get the event's end date as a DateTime instance
    public DateTimeWrapper getEndDate() {
        return DateTimeWrapper.parse(end_week);
    }

    // Get the events start date as a DateTime instance
    public DateTimeWrapper getStartDate() {
        TimeOfDay startTime = getStartTime();

        DateTimeWrapper start = DateTimeWrapper.parse(start_week);
        start.setDayOfWeek(day);
        start.setHour(startTime.getHours());
        start.setMinute(startTime.getMinutes());

        return start;
    }

    // Get the events start hour and minute.
    public TimeOfDay getStartTime() {
        // Unlike Note.getStartTime there is no fallback, so whatever the TimeOfDay constructor
        // does with a bad string reaches the caller.
        return new TimeOfDay(start_time);
    }
}
