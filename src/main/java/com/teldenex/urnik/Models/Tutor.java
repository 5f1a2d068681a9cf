/*
 * A tutor user, listed from the remote database, whose schedule and notes are fetched by tutor_id
 * alone rather than by groups.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.JsonLoader;

import java.util.ArrayList;

public class Tutor extends User {
    public String email;
    public String code;
    public String first_name;
    public String last_name;
    public String note;

    public Integer color;

    public int tutor_id;
    public int room_id;
    public int employee_number;
    public int role;
    public int city_id;

    public static ArrayList<Tutor> getAll() {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getAllTutors");

        return new JsonLoader<>(Tutor.class).fromJsonList(response);
    }

    /**
     * Implements User's abstract getSchedule, which User.updateTimetable calls during a refresh.
     */
    public ArrayList<Schedule> getSchedule() {
        return Schedule.getForTutor(this.tutor_id);
    }

    /**
     * Pairs with getSchedule: both use tutor_id, so it must be set before a refresh.
     */
    public ArrayList<Note> getNotes() {
        return Note.getForTutor(this.tutor_id);
    }
}
