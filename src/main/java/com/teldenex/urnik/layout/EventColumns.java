/*
 * Builds one cluster of time-overlapping events and gives each event a side-by-side column index.
 * Events arrive in start order, and each one takes the lowest of ten columns whose last end is at
 * or before its start. The cluster keeps accepting events while they start before the latest end
 * seen so far.
 */
package com.teldenex.urnik.layout;

import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.util.DateTimeWrapper;

import java.util.ArrayList;

public class EventColumns {
    private int columnCount = 1;
    private DateTimeWrapper startDate;
    private ArrayList<Event> events = new ArrayList<>();
    private ArrayList<Integer> columnIndices = new ArrayList<>();
    private long[] columnEnds = new long[10];
    private long latestEnd = 0;

    public int getEventCount() {
        return events.size();
    }

    public Event getEvent(int index) {
        return events.get(index);
    }

    // Puts the event into the first column that is free at its start time
    public void addEvent(Event evt) {
        if(startDate == null)
            startDate = evt.getStartDate();

        long start = evt.startDateTs;
        long end = evt.endDateTs;
        int columnIndex = 0;

        // An event with no positive length keeps column 0 and marks no column busy, and so does an
        // event arriving while all ten columns are still busy.
        if(end > start) {
            for (int i = 0; i < columnEnds.length; i++) {
                if (columnEnds[i] <= start) {
                    columnIndex = i;
                    if (columnIndex + 1 > columnCount)
                        columnCount = columnIndex + 1;
                    columnEnds[columnIndex] = end;
                    if (latestEnd < columnEnds[columnIndex])
                        latestEnd = columnEnds[columnIndex];
                    break;
                }
            }
        }

        events.add(evt);
        columnIndices.add(columnIndex);
    }

    public int getCount() {
        return events.size();
    }

    public int getColumnIndex(int index) {
        return columnIndices.get(index);
    }

    public boolean canFit(Event evt) {
        if(events.size() == 0)
            return true;

        // Example: 9:00-10:00 takes column 0 and 9:30-11:00 takes column 1. An event at 11:00 is
        // then refused, since it does not start before latestEnd 11:00.
        return evt.startDateTs < latestEnd;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public DateTimeWrapper getStartDate() {
        return startDate;
    }
}
