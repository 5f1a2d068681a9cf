/*
 * Collects the overlap clusters (EventColumns) that start on one calendar day and keeps a running
 * total of their events; ScheduleEvents.layout() creates one per day and asks canFit before each
 * addColumn.
 */
package com.teldenex.urnik.layout;

import com.teldenex.urnik.util.DateTimeWrapper;

import java.util.ArrayList;

public class DayGroup {
    private DateTimeWrapper date;
    public int eventCount = 0;
    public ArrayList<EventColumns> columns = new ArrayList<>();

    public DateTimeWrapper getDate() {
        return date;
    }

    public DayGroup() {
        date = new DateTimeWrapper();
    }

    public DayGroup(long startDateTs) {
        date = new DateTimeWrapper(startDateTs);
        date.truncateToDay();
    }

    public void addColumn(EventColumns cols) {
        if(date == null) {
            date = new DateTimeWrapper(cols.getStartDate().getMillis());
            date.truncateToDay();
        }

        eventCount += cols.getEventCount();
        columns.add(cols);
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Accepts any cluster while no date is set; otherwise it accepts only a cluster whose start
     * falls on the same local day.
     */
    public boolean canFit(EventColumns eventColumns) {
        return (date == null || date.isSameDay(eventColumns.getStartDate()));
    }

    public ArrayList<EventColumns> getColumns() {
        return columns;
    }
}
