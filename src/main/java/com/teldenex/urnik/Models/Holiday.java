package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.JsonLoader;

import java.util.ArrayList;

public class Holiday extends Model {
    public String value;

    public int d;
    public int m;
    public int begins_at;
    public int duration;

    // Given a date, return an integer representing the date.
    public static int dateToId(DateTimeWrapper dt) {
        return (dt.getMonth() * 100) + dt.getDayOfMonth();
    }

    // Get all holidays.
    public static ArrayList<Holiday> getAll() {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getHolidays");
        return new JsonLoader<>(Holiday.class).fromJsonList(response);
    }

    // Get the integer representation of the holiday date.
    public int getDateId() {
        return (m * 100) + d;
    }
}
