package com.teldenex.urnik.Models;

import com.google.gson.Gson;

import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

public class WeeklyEvent extends Model {
    public String description;
    public String location;
    public String tutorName;
    public Event.Color color;
    public int startTimeTs;
    public int endTimeTs;
    public int day;

    public WeeklyEvent clone() {
        return (WeeklyEvent) Utils.fromJson(this, WeeklyEvent.class);
    }

    // Get the event duration in minutes.
    public int getDurationInMinutes() {
        // Both fields count minutes, so their difference is the duration, e.g. 600 to 690 gives
        // 90.
        return endTimeTs - startTimeTs;
    }

    // Get the event's end time of day.
    public TimeOfDay getEndTime() {
        return new TimeOfDay(endTimeTs);
    }

    // Get the event's start time of day.
    public TimeOfDay getStartTime() {
        return new TimeOfDay(startTimeTs);
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
