/*
 * Holds an hour and minute pair built from a count of minutes, an "H:mm" string or a date-time,
 * and prints it as zero-padded "HH:mm". Only the string constructor checks ranges.
 */
package com.teldenex.urnik.util;

/**
 * Hours and minutes of one day, without a date.
 */
public class TimeOfDay {
    private int hours;
    private int minutes;

    public TimeOfDay() {
        // Takes the current time.
        this(new DateTimeWrapper());
    }

    public TimeOfDay(int hours, int minutes) {
        setTime(hours, minutes);
    }

    /**
     * totalMinutes counts from midnight, e.g. 570 gives 9:30.
     */
    public TimeOfDay(int totalMinutes) {
        // Values do not wrap past a day, so 1500 gives 25:00.
        setTime(totalMinutes / 60, totalMinutes % 60);
    }

    /**
     * Reads "H:mm" or "H:mm:ss"; the seconds are dropped. Anything else throws.
     */
    public TimeOfDay(String time) {
        // "9:30:15" gives three parts and keeps 9:30, and "9" gives one part and throws. A part
        // that is not a number makes parseInt throw NumberFormatException.
        String[] parts = time.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("Bad time: " + time);
        }
        int h = Integer.parseInt(parts[0]);
        int m = Integer.parseInt(parts[1]);
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            throw new IllegalArgumentException("Bad time: " + time);
        }
        setTime(h, m);
    }

    public TimeOfDay(DateTimeWrapper dateTime) {
        setTime(dateTime.getHour(), dateTime.getMinute());
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getTotalMinutes() {
        // This is the inverse of the minutes constructor for in-range values: 9:30 gives 570.
        return hours * 60 + minutes;
    }

    public void setTime(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    public TimeOfDay clone() {
        return new TimeOfDay(hours, minutes);
    }

    /**
     * Zero-padded, e.g. 9:05 gives "09:05".
     */
    @Override
    public String toString() {
        return String.format("%02d:%02d", hours, minutes);
    }
}
