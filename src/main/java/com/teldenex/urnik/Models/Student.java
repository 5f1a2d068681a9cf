/*
 * A student user whose schedule and notes are fetched for all groups in its list, which starts
 * empty rather than null.
 */
package com.teldenex.urnik.Models;

import java.util.ArrayList;

public class Student extends User {
    public ArrayList<Group> groups;

    public Program program;
    public Branch branch;

    public Student() {
        super();
        this.groups = new ArrayList<>();
    }

    public ArrayList<Schedule> getSchedule() {
        return Schedule.getForGroupObjects(this.groups);
    }
    public ArrayList<Note> getNotes() {
        return Note.getForGroupObjects(this.groups);
    }
}
