/*
 * Represents a reservation note fetched per group list or per tutor, and turns it into a gray
 * Event on a given day. Its time of day comes from begins_at, falling back to 21:00 when that
 * string fails to parse, and its length is stored in half-hour units.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.JsonLoader;
import com.teldenex.urnik.util.TimeOfDay;

import java.util.ArrayList;
import java.util.Arrays;

public class Note extends Model {
    // Start time used when begins_at can't be parsed.
    public static final TimeOfDay NOTE_TIME = new TimeOfDay(21, 00);

    public int reservation_id;
    public String note;

    public String group_name;
    public String tutors;
    public String room_name;

    public String start_week;
    public String end_week;
    public String begins_at;

    public int duration;
    public int from_day;
    public int to_day;

    /**
     * Sends the whole ID list as one getReservationsForGroups request and decodes the JSON reply
     * into Notes.
     */
    public static ArrayList<Note> getForGroups(ArrayList<Integer> groupIds) {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getReservationsForGroups", groupIds);

        return new JsonLoader<>(Note.class).fromJsonList(response);
    }

    public static ArrayList<Note> getForGroups(Integer... groupIds) {
        return getForGroups(new ArrayList<>(Arrays.asList(groupIds)));
    }

    /**
     * Collects each group's groups_id, not branch_id, so the request uses the same IDs as
     * Schedule.getForGroupObjects.
     */
    public static ArrayList<Note> getForGroupObjects(ArrayList<Group> groups) {
        ArrayList<Integer> groupIds = new ArrayList<>();

        for (Group group : groups) {
            groupIds.add(group.groups_id);
        }

        return getForGroups(groupIds);
    }

    /**
     * Same decoding as getForGroups, with one tutor ID instead of a group list.
     */
    public static ArrayList<Note> getForTutor(int tutorId) {
            RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getReservationsForTutor", tutorId);

        return new JsonLoader<>(Note.class).fromJsonList(response);
    }

    // Convert this note to an Event object.
    public Event createEvent(DateTimeWrapper dt) {
        // The time of day on this clone is replaced by getStartTime(), and the end is then
        // computed on a further clone.
        DateTimeWrapper startDate = dt.clone();
        startDate.setTimeOfDay(getStartTime());

        Event event = new Event();
        event.color = Event.Color.GRAY;
        event.description = note;
        event.startDateTs = startDate.getMillis();
        event.location = room_name;
        event.tutorName = tutors;
        event.groupName = group_name;

        DateTimeWrapper end = startDate.clone();
        end.addMinutes(getDurationInMinutes());
        event.endDateTs = end.getMillis();

        return event;
    }

    // Convert the amount of half-hours to minutes.
    public int getDurationInMinutes() {
        // For example, duration 3 gives 90 minutes.
        return duration * 30;
    }

    // Get the note's end date as a DateTime instance
    public DateTimeWrapper getEndDate() {
        return DateTimeWrapper.parse(end_week);
    }

    // Get the note's start date as a DateTime instance
    public DateTimeWrapper getStartDate() {
        TimeOfDay startTime = getStartTime();

        DateTimeWrapper start = DateTimeWrapper.parse(start_week);
        // Moves the parsed start week to from_day before the start hour and minute are applied.
        start.setDayOfWeek(from_day);
        start.setHour(startTime.getHours());
        start.setMinute(startTime.getMinutes());

        return start;
    }

    // Get the note's start time.
    public TimeOfDay getStartTime() {
        TimeOfDay noteTime = NOTE_TIME;
        // Any exception thrown while parsing begins_at is swallowed, leaving NOTE_TIME as the
        // result.
        try {
            noteTime = new TimeOfDay(begins_at);
        } catch (Exception ignore) {}
        return noteTime;
    }
}
