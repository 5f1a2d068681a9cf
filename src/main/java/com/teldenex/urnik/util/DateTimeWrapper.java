/*
 * Wraps a Joda LocalDateTime in a mutable object. Each setter or add replaces the immutable inner
 * value, so every holder of one wrapper sees the change, and clone() gives an independent copy.
 * Timestamps go in and out as epoch millis through the device's default time zone. Localized day
 * and month names are loaded once from Android string arrays and indexed by Joda's 1-based
 * numbers.
 */
package com.teldenex.urnik.util;

import android.content.res.Resources;

import com.teldenex.urnik.R;

import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DateTimeWrapper  {
    private static String[] fullDayNames;
    private static String[] shortDayNames;
    private static String[] shortMonthNames;

    static {
        // Runs on the first use of the class, so the Settings context must already be available at
        // that point.
        Resources res = Settings.getInstance().getContext().getResources();
        fullDayNames = res.getStringArray(R.array.days_full);
        shortDayNames = res.getStringArray(R.array.days_short);
        res.getStringArray(R.array.months_full);
        shortMonthNames = res.getStringArray(R.array.months_short);
    }

    private LocalDateTime dateTime;

    public DateTimeWrapper() {
        dateTime = LocalDateTime.now();
    }

    /**
     * Reads ts as an instant in the default time zone and keeps its local date and time.
     */
    public DateTimeWrapper(long ts) {
        dateTime = new LocalDateTime(ts);
    }

    public static DateTimeWrapper parse(String stringRepresentation) {
        DateTimeWrapper dt = new DateTimeWrapper();
        dt.dateTime = LocalDateTime.parse(stringRepresentation);
        return dt;
    }

    public static String shortMonthName(int month) {
        // Joda months run 1 to 12, so month 1 reads element 0; days of the week run from Monday 1
        // to Sunday 7 in the same way.
        return shortMonthNames[month - 1];
    }

    public static String fullDayName(int day) {
        return fullDayNames[day - 1];
    }

    public static String shortDayName(int day) {
        return shortDayNames[day - 1];
    }

    public String format(String format) {
        return dateTime.toString(format);
    }

    public void truncateToDay() {
        // Keeps the date and sets the time to 00:00:00.000.
        dateTime = dateTime.toLocalDate().toLocalDateTime(LocalTime.MIDNIGHT);
    }

    public void addDays(int days) {
        dateTime = dateTime.plusDays(days);
    }

    /**
     * Sets only the hour and minute; seconds and millis stay as they were.
     */
    public void setTimeOfDay(TimeOfDay timeOfDay) {
        setHour(timeOfDay.getHours());
        setMinute(timeOfDay.getMinutes());
    }

    public Date getDate() {
        return dateTime.toDate();
    }

    public boolean isSameDay(DateTimeWrapper other) {
        // Compares the two local dates by their midnight millis, ignoring the time of day.
        return getDateTime().toLocalDate().toDate().getTime() ==
                other.getDateTime().toLocalDate().toDate().getTime();
    }

    public boolean isBetween(DateTimeWrapper firstDate, DateTimeWrapper lastDate) {
        // Both bounds are inclusive.
        return getMillis() >= firstDate.getMillis() && getMillis() <= lastDate.getMillis();
    }

    public DateTimeWrapper startOfDay() {
        return new DateTimeWrapper(dateTime.toLocalDate().toDate().getTime());
    }

    public void addMinutes(int minutes) {
        dateTime = dateTime.plusMinutes(minutes);
    }

    public void setDayOfMonth(int dayOfMonth) {
        dateTime = dateTime.withDayOfMonth(dayOfMonth);
    }

    @Override
    public DateTimeWrapper clone() {
        // Copies through millis, so the copy shares no state with this wrapper.
        return new DateTimeWrapper(getMillis());
    }

    public int getDayOfMonth() {
        return dateTime.getDayOfMonth();
    }

    public void setDayOfWeek(int dayOfWeek) {
        // Joda keeps the same Monday-to-Sunday week, so the date may move backward or forward by
        // up to six days.
        dateTime = dateTime.withDayOfWeek(dayOfWeek);
    }

    public int getDayOfWeek() {
        return dateTime.getDayOfWeek();
    }

    public void setHour(int hour) {
        dateTime = dateTime.withHourOfDay(hour);
    }

    public TimeOfDay getTimeOfDay() {
        return new TimeOfDay(this);
    }

    public void setMinute(int minute) {
        dateTime = dateTime.withMinuteOfHour(minute);
    }

    public int getHour() {
        return dateTime.getHourOfDay();
    }

    public void setMonth(int month) {
        dateTime = dateTime.withMonthOfYear(month);
    }

    public String formatHour() {
        int hour = dateTime.getHourOfDay();
        // Pads to two digits, e.g. 7 gives "07" and 14 gives "14".
        return (hour < 10) ? ("0" + hour) : (hour + "");
    }

    public void setYear(int year) {
        dateTime = dateTime.withYear(year);
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public int getMinute() {
        return dateTime.getMinuteOfHour();
    }

    public String formatMinute() {
        int minute = dateTime.getMinuteOfHour();
        return (minute < 10) ? ("0" + minute) : (minute + "");
    }

    public String getMonthName() {
        return shortMonthName(dateTime.getMonthOfYear());
    }

    public int getMonth() {
        return dateTime.getMonthOfYear();
    }

    public long getMillis() {
        // Converts the local value to an instant in the default time zone.
        return dateTime.toDateTime().getMillis();
    }

    public String getFullDayName() {
        return fullDayName(dateTime.getDayOfWeek());
    }

    public String getShortDayName() {
        return shortDayName(dateTime.getDayOfWeek());
    }

    public int getYear() {
        return dateTime.getYear();
    }

    public boolean isNewYearPeriod() {
        // True for all of December and for 1 and 2 January.
        return (getMonth() == 12 || (getMonth() == 1 && getDayOfMonth() <= 2));
    }

    @Override
    public String toString() {
        return dateTime.toString();
    }
}
