/*
 * Holds one displayable timetable entry whose start and end are millisecond timestamps, plus a
 * colour that maps to Android resource IDs. Note.createEvent and Schedule.createEvent fill these
 * fields, and views then read the duration, the DateTimeWrapper dates and the colour resources.
 */
package com.teldenex.urnik.Models;

import com.google.gson.Gson;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Utils;

import java.util.HashMap;

import org.joda.time.DateTimeConstants;

public class Event extends Model {
    /**
     * Each constant is keyed in all three static maps below, so the getters never return null for
     * a real constant.
     */
    public static enum Color {
        WHITE, YELLOW, GRAY, RED, GREEN, BLUE, PURPLE;


        private static HashMap<Color, Integer> darkColors = new HashMap<>();
        private static HashMap<Color, Integer> lightColors = new HashMap<>();
        private static HashMap<Color, Integer> bgShapes = new HashMap<>();

        static {
            darkColors.put(WHITE, R.color.eventWhiteDark);
            darkColors.put(YELLOW, R.color.eventYellowDark);
            darkColors.put(GRAY, R.color.eventGrayDark);
            darkColors.put(RED, R.color.eventRedDark);
            darkColors.put(GREEN, R.color.eventGreenDark);
            darkColors.put(BLUE, R.color.eventBlueDark);
            darkColors.put(PURPLE, R.color.eventPurpleDark);

            lightColors.put(WHITE, R.color.eventWhite);
            lightColors.put(YELLOW, R.color.eventYellow);
            lightColors.put(GRAY, R.color.eventGray);
            lightColors.put(RED, R.color.eventRed);
            lightColors.put(GREEN, R.color.eventGreen);
            lightColors.put(BLUE, R.color.eventBlue);
            lightColors.put(PURPLE, R.color.eventPurple);

            bgShapes.put(WHITE, R.drawable.day_event_white);
            bgShapes.put(YELLOW, R.drawable.day_event_yellow);
            bgShapes.put(GRAY, R.drawable.day_event_gray);
            bgShapes.put(RED, R.drawable.day_event_red);
            bgShapes.put(GREEN, R.drawable.day_event_green);
            bgShapes.put(BLUE, R.drawable.day_event_blue);
            bgShapes.put(PURPLE, R.drawable.day_event_purple);
        }

        public Integer getDarkColorResource() {
            return darkColors.get(this);
        }
        public Integer getLightColorResource() {
            return lightColors.get(this);
        }
        public Integer getBgShapeResource() {
            return bgShapes.get(this);
        }
    }


    public String description;
    public String location;
    public String tutorName;
    public String groupName;
    public long startDateTs;
    public long endDateTs;
    public String courseType;
    public Color color;

    /**
     * Builds a new Event through Utils.fromJson from this instance rather than through
     * Object.clone.
     */
    public Event clone() {
        return (Event) Utils.fromJson(this, Event.class);
    }

    // Get the colour property as a Android color resource ID
    public int getColorResource() {
        return (color == null ? Color.WHITE : color).getDarkColorResource();
    }
    /**
     * Same WHITE fallback, but returns the light shade instead of the dark one.
     */
    public int getBackgroundColorResource() {
        return (color == null ? Color.WHITE : color).getLightColorResource();
    }

    // Get the event duration in minutes.
    public int getDurationInMinutes() {
        return (int) ((endDateTs - startDateTs) / DateTimeConstants.MILLIS_PER_MINUTE);
    }

    // Get the event's end date as a DateTime instance
    public DateTimeWrapper getEndDate() {
        return new DateTimeWrapper(endDateTs);
    }

    // Get the event's start date as a DateTime instance
    public DateTimeWrapper getStartDate() {
        return new DateTimeWrapper(startDateTs);
    }

    /**
     * Serialises with a fresh Gson directly instead of Model's Utils.toJson.
     */
    public String toString() {
        return new Gson().toJson(this);
    }
}
