package com.teldenex.urnik.Models;

import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTimeConstants;

public abstract class User extends Model {
    /**
     * Both intervals are in hours and are compared with elapsed hours below.
     */
    protected static final int UPDATE_INTERVAL = 24; // 24 hours
    protected static final int PINNED_EVENTS_UPDATE_INTERVAL = 1; // 1 hour

    public static enum Type {
        STUDENT, TUTOR
    }

    public Type type = Type.STUDENT;

    public int widgetStyle;

    public long timetableUpdated = 0;
    public long pinnedEventsUpdated = 0;

    public ArrayList<Schedule> schedule = new ArrayList<>();
    public HashMap<Integer, Boolean> courseExceptions = new HashMap<>();

    public HashMap<String, WeeklyEvent> customWeeklyEvents = new HashMap<>();
    public HashMap<String, Event> customOneTimeEvents = new HashMap<>();

    public ArrayList<PinnedEvent> pinnedEvents = new ArrayList<>();
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<Holiday> holidays = new ArrayList<>();

    // Add a new event.
    public void addCustomEvent(Event event) {
        String uuid = Utils.randomUuid();
        customOneTimeEvents.put(uuid, event);
    }

    // Add a new weekly event.
    public void addCustomWeeklyEvent(WeeklyEvent event) {
        String uuid = Utils.randomUuid();
        customWeeklyEvents.put(uuid, event);
    }

    // Get a custom event by its UUID.
    public Event getCustomEvent(String uuid) {
        return customOneTimeEvents.get(uuid);
    }

    // Get a custom weekly event by its UUID.
    public WeeklyEvent getCustomWeeklyEvent(String uuid) {
        return customWeeklyEvents.get(uuid);
    }

    abstract protected ArrayList<Note> getNotes();
    abstract protected ArrayList<Schedule> getSchedule();

    // Remove a custom event.
    public void removeCustomEvent(String uuid) {
        customOneTimeEvents.remove(uuid);
    }

    // Remove a custom weekly event.
    public void removeCustomWeeklyEvent(String uuid) {
        customWeeklyEvents.remove(uuid);
    }

    // Check if the pinned events should be updated.
    public boolean shouldUpdatePinnedEvents() {
        if(!Settings.config.pinnedEventsEnabled) return false;

        long d = new Date().getTime() - pinnedEventsUpdated;
        double hours = (double)d / DateTimeConstants.MILLIS_PER_HOUR;

        return hours >= PINNED_EVENTS_UPDATE_INTERVAL || pinnedEvents == null;
    }

    // Check if the timetable should be updated.
    public boolean shouldUpdateTimetable() {
        long d = new Date().getTime() - timetableUpdated;

        double hours = (double)d / DateTimeConstants.MILLIS_PER_HOUR;
        return hours >= UPDATE_INTERVAL || schedule == null || schedule.size() == 0;
    }

    // Download the latest pinned events.
    public boolean updatePinnedEvents() {
        Date val = new Date();
        ArrayList<PinnedEvent> pinnedEvents = PinnedEvent.getAll();

        // A null download leaves the old list and timestamp in place. The map is rebuilt only
        // after the new list is stored.
        if(pinnedEvents != null) {
            this.pinnedEvents = pinnedEvents;
            this.pinnedEventsUpdated = val.getTime();

            // Build the pinned event map for easy access of event contents.
            Settings.getInstance().buildPinnedEventMap();

            return true;

        } else {
            return false;
        }
    }

    // Download the latest timetable.
    public boolean updateTimetable() {
        // Taken before the downloads, so the stored time is when fetching began.
        Date val = new Date();

        ArrayList<Schedule> schedule = getSchedule();
        ArrayList<Note> notes = getNotes();
        ArrayList<Holiday> holidays = Holiday.getAll();

        // Success depends only on schedule. Null notes or holidays keep the previous lists, and
        // the holiday map is rebuilt only when holidays were replaced.
        if(schedule != null) {
            // Store the timetable data.
            this.timetableUpdated = val.getTime();
            this.schedule = schedule;
            if (notes != null) {
                this.notes = notes;
            }
            if(holidays != null) {
                this.holidays = holidays;

                // Build the holiday map for easy detection of school free days.
                Settings.getInstance().buildHolidayMap();
            }

            return true;

        } else {
            return false;
        }

    }
}
