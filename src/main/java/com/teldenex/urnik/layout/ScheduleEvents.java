/*
 * Turns the user's timetable data into a flat list of dated events and then into per-day groups
 * for display. build() reads the user from the Settings singleton, finds the overall date range of
 * the filtered schedules, and expands schedules, weekly events, one-time events and notes into
 * Event objects. layout() sorts that list by start time, walks day by day from the first event's
 * day to the last event's end day, and splits each day into overlap clusters. getDay, indexOfDate
 * and getTodayIndex see nothing until layout() has run.
 */
package com.teldenex.urnik.layout;

import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Note;
import com.teldenex.urnik.Models.Schedule;
import com.teldenex.urnik.Models.WeeklyEvent;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.QuickSort;
import com.teldenex.urnik.util.Settings;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleEvents {
    private int todayIndex;
    private ArrayList<Event> events = new ArrayList<>();
    private ArrayList<DayGroup> days = new ArrayList<>();
    private HashMap<Long, Integer> dayIndexByTs = new HashMap<>();
    private DateTimeWrapper rangeStart;
    private DateTimeWrapper rangeEnd;

    /**
     * Orders events by start timestamp only; ties return 0, so events that share a start may end
     * up in any order.
     */
    private static class EventStartComparator extends QuickSort.ElementComparator<Event> {
        @Override
        public int compare(Event a, Event b) {
            long aStart = a.startDateTs;
            long bStart = b.startDateTs;
            if(aStart == bStart) return 0;
            if(aStart < bStart) return -1;
            return 1;
        }
    }

    /**
     * Builds the event list but does not call layout(); when no user is set it returns an empty
     * instance.
     */
    public static ScheduleEvents build() {
        Settings settings = Settings.getInstance();
        ScheduleEvents scheduleEvents = new ScheduleEvents();

        if(settings.user != null) {
            ArrayList<Schedule> filteredSchedules = Schedule.filterWithExceptions(settings.user.schedule,
                    settings.user.courseExceptions);
            DateTimeWrapper startDate, endDate;

            // The range runs from the earliest start to the latest end over all filtered
            // schedules; it stays null when there are none.
            if(filteredSchedules.size() > 0) {
                scheduleEvents.rangeStart = filteredSchedules.get(0).getStartDate();
                scheduleEvents.rangeEnd = filteredSchedules.get(0).getEndDate();

                for (Schedule schedule : filteredSchedules) {
                    startDate = schedule.getStartDate();
                    endDate = schedule.getEndDate();
                    if (startDate.getMillis() < scheduleEvents.rangeStart.getMillis()) {
                        scheduleEvents.rangeStart = startDate;
                    }
                    if (endDate.getMillis() > scheduleEvents.rangeEnd.getMillis()) {
                        scheduleEvents.rangeEnd = endDate;
                    }
                }

                // Cloned so that the range fields are new wrappers, independent of the objects the
                // schedules returned.
                scheduleEvents.rangeStart = scheduleEvents.rangeStart.clone();
                scheduleEvents.rangeEnd = scheduleEvents.rangeEnd.clone();
            }

            scheduleEvents.addSchedules(filteredSchedules);

            // Weekly events repeat across the schedule range, so they are added only once that
            // range exists.
            if (settings.user.customWeeklyEvents != null
                    && scheduleEvents.rangeStart != null
                    && scheduleEvents.rangeEnd != null
                    ) {
                for (WeeklyEvent wEvt : settings.user.customWeeklyEvents.values()) {
                    scheduleEvents.addWeeklyEvents(wEvt,
                            scheduleEvents.rangeStart,
                            scheduleEvents.rangeEnd
                    );
                }
            }

            if (settings.user.customOneTimeEvents != null) {
                for (Event evt : settings.user.customOneTimeEvents.values()) {
                    scheduleEvents.addEvent(evt);
                }
            }

            scheduleEvents.addNotes(settings.user.notes);
        }

        return scheduleEvents;
    }

    public ScheduleEvents() {
    }

    public int getDayCount() {
        return days.size();
    }

    public DayGroup getDay(int index) {
        try {
            return days.get(index);
        }
        catch(Exception e) {
            return null;
        }
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    public void addNoteEvents(Note note) {
        DateTimeWrapper startDate = note.getStartDate();
        DateTimeWrapper endDate = note.getEndDate();
        if(startDate == null || endDate == null) return;

        long endDateMillis = endDate.getMillis();

        DateTimeWrapper d = startDate.clone();
        while(d.getMillis() <= endDateMillis) {
            // Each occurrence gets its own copy of the date, since d keeps moving forward by a
            // week.
            events.add(note.createEvent(d.clone()));

            d.addDays(7);
        }
    }

    public void addScheduleEvents(Schedule schedule) {
        DateTimeWrapper startDate = schedule.getStartDate();
        DateTimeWrapper endDate = schedule.getEndDate();
        if(startDate == null || endDate == null) return;

        long endDateMillis = endDate.getMillis();

        DateTimeWrapper d = startDate.clone();
        // Adds one event per week from the start date while it is not after the end date; a start
        // after the end adds nothing.
        while(d.getMillis() <= endDateMillis) {
            events.add(schedule.createEvent(d));

            d.addDays(7);
        }
    }

    public void addWeeklyEvents(WeeklyEvent weeklyEvent, DateTimeWrapper startDate, DateTimeWrapper endDate) {
        Event template = new Event();
        template.color = weeklyEvent.color;
        template.description = weeklyEvent.description;
        template.location = weeklyEvent.location;
        template.tutorName = weeklyEvent.tutorName;

        // Both ends start from the range start with the event's time, then move to its weekday
        // within the same ISO week, which can fall before startDate. For example, a Wednesday
        // start and a Monday event give the Monday two days earlier.
        DateTimeWrapper sDate = startDate.clone();
        sDate.setTimeOfDay(weeklyEvent.getStartTime());
        sDate.setDayOfWeek(weeklyEvent.day);
        DateTimeWrapper eDate = startDate.clone();
        eDate.setTimeOfDay(weeklyEvent.getEndTime());
        eDate.setDayOfWeek(weeklyEvent.day);

        Event item;
        long endDateMillis = endDate.getMillis();

        // The loop stops on the start time only; the end wrapper moves in step, 7 days each pass.
        while(sDate.getMillis() <= endDateMillis) {
            item = template.clone();
            item.startDateTs = sDate.getMillis();
            item.endDateTs = eDate.getMillis();

            events.add(item);

            sDate.addDays(7);
            eDate.addDays(7);
        }
    }

    public void removeEventsBefore(DateTimeWrapper dateTime) {
        if(dateTime == null) return;
        // Removes events from the front, so it expects the list sorted by start, as it is after
        // layout() or sortEvents().
        while(events.size() > 0 && events.get(0).getStartDate().getMillis() < dateTime.getMillis()) {
            events.remove(0);
        }
    }

    public void addNotes(ArrayList<Note> notes) {
        if(notes == null) return;
        for(Note note : notes) {
            addNoteEvents(note);
        }
    }

    public int getEventCount() {
        return events.size();
    }

    public int indexOfDate(DateTimeWrapper date) {
        DateTimeWrapper day = date.clone();
        day.truncateToDay();
        // Keys are the midnight millis that layout() stored for each day it created.
        Integer index = dayIndexByTs.get(day.getMillis());

        // Dates outside the known range map to the first or last day
        if(index == null && getDayCount() > 0) {
            if (rangeStart != null && date.getMillis() < rangeStart.getMillis())
                return 0;
            else if (rangeEnd != null && date.getMillis() > rangeEnd.getMillis())
                return getDayCount() - 1;
        }

        // A missing day inside the range, or any miss when no range or no days exist, gives -1.
        return (index == null) ? -1 : index;
    }

    public void addSchedules(ArrayList<Schedule> courses) {
        if(courses == null) return;
        for(Schedule schedule : courses) {
            addScheduleEvents(schedule);
        }
    }

    // Groups the sorted events into days, each day into sets of overlapping events
    public void layout() {
        // Rebuilt from scratch on each call, so repeated calls do not duplicate days.
        days = new ArrayList<>();
        dayIndexByTs.clear();
        sortEvents();

        // With no events, days stays empty and todayIndex keeps its previous value.
        if(events.size() == 0) return;
        Event firstEvent = events.get(0);
        Event lastEvent = events.get(events.size() - 1);

        DateTimeWrapper firstDate = new DateTimeWrapper(firstEvent.startDateTs);
        firstDate.truncateToDay();
        // The last day comes from the end of a latest-starting event, so a multi-day last event
        // adds days up to its end.
        DateTimeWrapper lastDate = new DateTimeWrapper(lastEvent.endDateTs);
        lastDate.truncateToDay();

        EventColumns cols = new EventColumns();
        int eventIndex = 0;
        int eventCount = events.size();
        DayGroup dayGroup;

        while(true) {
            // Every day between first and last gets a DayGroup and a map entry, even when it has
            // no events.
            dayGroup = new DayGroup(firstDate.getMillis());
            days.add(dayGroup);
            dayIndexByTs.put(firstDate.getMillis(), days.size() - 1);

            while(true) {
                // Pulls the next events into cols while they overlap the cluster built so far.
                while(eventIndex < eventCount && cols.canFit(events.get(eventIndex))) {
                    cols.addEvent(events.get(eventIndex));
                    eventIndex++;
                }
                // A cluster that starts on a later day stays in cols and is offered again to the
                // following day's group.
                if (cols.getEventCount() <= 0 || !dayGroup.canFit(cols))
                    break;
                dayGroup.addColumn(cols);
                cols = new EventColumns();
                if (eventIndex >= eventCount)
                    break;
            }

            // Example: events from the 3rd to the 5th create groups for the 3rd, 4th and 5th, then
            // stop.
            if(firstDate.getMillis() >= lastDate.getMillis()) break;
            firstDate.addDays(1);
        }


        this.todayIndex = indexOfDate(new DateTimeWrapper());

    }

    public int getTodayIndex() {
        return todayIndex;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public void sortEvents() {
        new QuickSort().sort(events, new EventStartComparator());
    }
}
