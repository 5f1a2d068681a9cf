/*
 * Covers the pure rules under the timetable screen: building a ScheduleEvents day list from a
 * Student's rows, exceptions, weekly events and reservations, laying overlapping events out in
 * columns, QuickSort, TimeOfDay and DateTimeWrapper parsing, and the due checks for updates. Test
 * data is built by hand through the event and row helpers and, where a build reads the user,
 * handed over through the Settings singleton. No server is used.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teldenex.urnik.Models.Course;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Note;
import com.teldenex.urnik.Models.Schedule;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Models.WeeklyEvent;
import com.teldenex.urnik.layout.DayGroup;
import com.teldenex.urnik.layout.EventColumns;
import com.teldenex.urnik.layout.ScheduleEvents;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.QuickSort;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The rules the timetable rests on: building and laying out days, sorting, times, update rules. */
@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest {

    /**
     * Only start and end millis are set, which is all that layout and day grouping read in these
     * tests.
     */
    private static Event event(String from, String to) {
        Event event = new Event();
        event.startDateTs = DateTimeWrapper.parse(from).getMillis();
        event.endDateTs = DateTimeWrapper.parse(to).getMillis();
        return event;
    }

    /**
     * A schedule row with a course id, day of week, start time text and a range of weeks given as
     * date strings; duration 2 comes out as 60 minutes in the build test, and the name "P" plus
     * the course id lets courses be told apart.
     */
    private static Schedule row(int course, int day, String time, String from, String to) {
        Schedule row = new Schedule();
        row.course_id = course;
        row.name = "P" + course;
        row.day = day;
        row.start_time = time;
        row.duration = 2;
        row.start_week = from;
        row.end_week = to;
        return row;
    }

    @Test
    public void layoutMakesADayPerDateAndColumnsForOverlaps() {
        // Events are added out of order, so layout has to sort them by start before it groups
        // them.
        ScheduleEvents days = new ScheduleEvents();
        days.addEvent(event("2027-03-03T23:00", "2027-03-04T01:00"));
        days.addEvent(event("2027-03-01T10:30", "2027-03-01T11:00"));
        days.addEvent(event("2027-03-01T10:00", "2027-03-01T10:30"));
        days.addEvent(event("2027-03-04T00:30", "2027-03-04T01:30"));
        days.addEvent(event("2027-03-01T09:30", "2027-03-01T10:30"));
        days.addEvent(event("2027-03-01T09:00", "2027-03-01T10:00"));
        days.layout();

        // One day per date from the first event's day to the last one's, including the empty
        // second day and the fourth day, which ends up holding no events.
        assertEquals(4, days.getDayCount());
        DayGroup monday = days.getDay(0);
        // Monday holds two runs: 9:00, 9:30 and 10:00, which overlap, and then 10:30 to 11:00,
        // which only touches 10:30.
        assertEquals(2, monday.getColumns().size());
        EventColumns overlap = monday.getColumns().get(0);
        // 9:00-10:00 and 9:30-10:30 side by side; 10:00-10:30 takes the first column again.
        assertEquals(3, overlap.getCount());
        assertEquals(2, overlap.getColumnCount());
        // Indices follow start order: the second event, 9:30, sits in column 1, and the third,
        // 10:00, returns to column 0 because 9:00 to 10:00 ends exactly when it starts.
        assertEquals(1, overlap.getColumnIndex(1));
        assertEquals(0, overlap.getColumnIndex(2));
        // Back to back after 10:30 is a run of its own.
        assertEquals(1, monday.getColumns().get(1).getColumnCount());
        // A date with no events still gets its own day, so day indices stay one per date.
        assertEquals(0, days.getDay(1).getEventCount());
        // The run from Wednesday night into Thursday stays with Wednesday.
        assertEquals(2, days.getDay(2).getEventCount());
        // 23:00 to 01:00 and 00:30 to 01:30 overlap, so they share one run with two columns.
        assertEquals(2, days.getDay(2).getColumns().get(0).getColumnCount());
        assertEquals(0, days.getDay(3).getEventCount());
        // Any time during a date maps to that date's day, here index 2.
        assertEquals(2, days.indexOfDate(DateTimeWrapper.parse("2027-03-03T15:00")));
    }

    @Test
    public void buildTakesSchedulesLessExceptionsOwnEventsAndWeeklyReservations() {
        // A fresh Student is built rather than loaded, so only the rows added below take part in
        // the build.
        Student user = new Student();
        user.schedule.add(row(1, 1, "08:00", "2027-03-01", "2027-03-21"));
        user.schedule.add(row(2, 2, "10:00", "2027-02-01", "2027-04-30"));
        // Course 2 is excluded entirely, so none of its Tuesday rows show in the output and its
        // wider range of weeks does not stretch the build.
        user.courseExceptions.put(2, true);
        WeeklyEvent weekly = new WeeklyEvent();
        weekly.day = 3;
        // Weekly times are minutes of the day: 600 is 10:00 and 690 is 11:30, so 90 minutes.
        weekly.startTimeTs = 600;
        weekly.endTimeTs = 690;
        user.addCustomWeeklyEvent(weekly);
        // A zero-length event outside the schedules' range; it appears at the end as "12:00 0",
        // but the weekly event is not repeated up to it.
        user.addCustomEvent(event("2027-03-25T12:00", "2027-03-25T12:00"));
        Note note = new Note();
        note.start_week = "2027-03-01";
        note.end_week = "2027-03-14";
        note.from_day = 5;
        note.begins_at = "16:00";
        // Duration 3 gives 90 minutes, and the note repeats only on the Fridays before its end
        // week, so on the 5th and 12th but not the 19th.
        note.duration = 3;
        user.notes.add(note);
        // build reads the user from the Settings singleton, so it has to be set first.
        Settings.getInstance().user = user;

        // Course 1 repeats on the 1st, 8th and 15th until its range ends on the 21st, and the
        // weekly Wednesday event follows that same range, giving the 3rd, 10th and 17th.
        ScheduleEvents days = ScheduleEvents.build();
        days.layout();
        StringBuilder shown = new StringBuilder();
        for (Event event : days.getEvents())
            shown.append(event.getStartDate().format("d.M HH:mm ")).append(event.getDurationInMinutes()).append(", ");
        // Weekly own events over the schedules' range only, reservations up to their end date.
        assertEquals("1.3 08:00 60, 3.3 10:00 90, 5.3 16:00 90, 8.3 08:00 60, 10.3 10:00 90, 12.3 16:00 90, "
                + "15.3 08:00 60, 17.3 10:00 90, 25.3 12:00 0, ", shown.toString());
        // Dates outside the range go to the first or the last day.
        assertEquals(0, days.indexOfDate(DateTimeWrapper.parse("2027-01-10T00:00")));
        // Dates before the first day or after the last are clamped to index 0 or to the last index
        // rather than giving -1.
        assertEquals(days.getDayCount() - 1, days.indexOfDate(DateTimeWrapper.parse("2027-06-01T00:00")));
    }

    @Test
    public void exceptionsFilterSchedulesAndCoursesAreListedOnce() {
        ArrayList<Schedule> rows = new ArrayList<>(Arrays.asList(row(1, 1, "08:00", "", ""),
                row(2, 2, "08:00", "", ""), row(1, 3, "08:00", "", "")));
        // With null exceptions every row is kept, in a new list, so the caller may change the
        // result without touching the input.
        ArrayList<Schedule> all = Schedule.filterWithExceptions(rows, null);
        assertEquals(rows, all);
        assertNotSame(rows, all);
        HashMap<Integer, Boolean> exceptions = new HashMap<>();
        exceptions.put(1, true);
        // Excluding course 1 drops both of its rows, on days 1 and 3, leaving only course 2.
        assertEquals(Arrays.asList(rows.get(1)), Schedule.filterWithExceptions(rows, exceptions));

        // One Course per course_id in order of first appearance: rows for courses 1, 2, 1 give P1
        // and then course 2.
        ArrayList<Course> courses = Course.fromScheduleList(rows);
        assertEquals(2, courses.size());
        assertEquals("P1", courses.get(0).name);
        assertEquals(2, courses.get(1).course_id);
    }

    @Test
    public void quickSortSortsSortedReversedAndEqualInput() {
        // QuickSort takes its own ElementComparator interface rather than java.util.Comparator.
        QuickSort.ElementComparator<Integer> order = new QuickSort.ElementComparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(a, b);
            }
        };
        // The inputs cover already sorted, reversed, all equal, mixed duplicates and empty lists.
        Integer[][] inputs = {{1, 2, 3, 4, 5, 6, 7}, {7, 6, 5, 4, 3, 2, 1}, {4, 4, 4, 4}, {3, 1, 3, 2, 1, 2}, {}};
        for (Integer[] input : inputs) {
            List<Integer> list = new ArrayList<>(Arrays.asList(input));
            // The expected order comes from List.sort with natural ordering, so QuickSort is
            // compared against the library sort.
            List<Integer> expected = new ArrayList<>(list);
            expected.sort(null);
            new QuickSort().sort(list, order);
            assertEquals(expected, list);
        }
        // A long reversed list takes a median pivot each time, so the recursion stays shallow.
        List<Integer> reversed = new ArrayList<>();
        // Only the two ends are checked afterwards; the case holds mainly because sorting 100000
        // elements completes at all.
        for (int i = 100000; i > 0; i--)
            reversed.add(i);
        new QuickSort().sort(reversed, order);
        assertEquals(1, (int) reversed.get(0));
        assertEquals(100000, (int) reversed.get(99999));
    }

    @Test
    public void timesAndDatesParseAndFormat() {
        // One-digit hours are accepted and padded to two digits.
        assertEquals("09:05", new TimeOfDay("9:05").toString());
        // Seconds are dropped rather than rounded: 08:00:59 gives 8 × 60 = 480.
        assertEquals(480, new TimeOfDay("08:00:59").getTotalMinutes());
        // The minutes constructor splits 570 into 9 hours and 30 minutes.
        assertEquals("09:30", new TimeOfDay(570).toString());
        // No colon, hour 24, minute 60 and non-digits all throw.
        for (String bad : new String[]{"8", "24:00", "8:60", "a:b"})
            assertThrows(RuntimeException.class, () -> new TimeOfDay(bad));
        Note note = new Note();
        // An unparseable begins_at does not throw in getStartTime; it falls back to 21:00.
        note.begins_at = "ob osmih";
        assertEquals("21:00", note.getStartTime().toString());
        // A reservation's event ends its duration after its start time, whatever time the day held.
        note.begins_at = "10:00";
        note.duration = 3;
        // The day is passed at midnight; 10:00 plus duration 3, which is 90 minutes, ends at
        // 11:30.
        Event reserved = note.createEvent(DateTimeWrapper.parse("2027-03-03T00:00"));
        assertEquals(DateTimeWrapper.parse("2027-03-03T11:30").getMillis(), reserved.endDateTs);

        DateTimeWrapper date = DateTimeWrapper.parse("2027-03-03T09:07");
        // The names come from the app's own strings, and hour and minute are zero-padded to two
        // digits.
        assertEquals("sreda", date.getFullDayName());
        assertEquals("mar", date.getMonthName());
        assertEquals("09:07", date.formatHour() + ":" + date.formatMinute());
        // Moves within the same week: from Wednesday the 3rd back to Monday the 1st.
        date.setDayOfWeek(1);
        assertEquals(1, date.getDayOfMonth());
        // The new-year period includes both ends: 1 December through 2 January, but not the days
        // just outside them.
        assertFalse(DateTimeWrapper.parse("2026-11-30").isNewYearPeriod());
        assertTrue(DateTimeWrapper.parse("2026-12-01").isNewYearPeriod());
        assertTrue(DateTimeWrapper.parse("2027-01-02").isNewYearPeriod());
        assertFalse(DateTimeWrapper.parse("2027-01-03").isNewYearPeriod());
    }

    @Test
    public void updatesAreDueAfterTheirIntervalsOrWithoutData() {
        Settings.getInstance();
        Student user = new Student();
        user.schedule.add(row(1, 1, "08:00", "", ""));
        long hour = 3600000, now = System.currentTimeMillis();
        // Last updated 23 hours ago is not due, while 25 hours ago is, so the limit lies between
        // the two.
        user.timetableUpdated = now - 23 * hour;
        assertFalse(user.shouldUpdateTimetable());
        user.timetableUpdated = now - 25 * hour;
        assertTrue(user.shouldUpdateTimetable());
        user.timetableUpdated = now;
        // An empty schedule is due even right after an update, since there is nothing to show.
        user.schedule.clear();
        assertTrue(user.shouldUpdateTimetable());

        // Pinned events are not due after half an hour but are after two hours.
        user.pinnedEventsUpdated = now - hour / 2;
        assertFalse(user.shouldUpdatePinnedEvents());
        user.pinnedEventsUpdated = now - 2 * hour;
        assertTrue(user.shouldUpdatePinnedEvents());
        // With the feature switched off in config, pinned events are never due, whatever their
        // age.
        Settings.config.pinnedEventsEnabled = false;
        assertFalse(user.shouldUpdatePinnedEvents());
    }
}
