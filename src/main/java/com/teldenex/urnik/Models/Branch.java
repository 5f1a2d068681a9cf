package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.JsonLoader;

import java.util.ArrayList;

/**
 * Branch rows fetched with "getBranches" for a program, optionally narrowed to one year of study.
 */
public class Branch extends Model {
    public String code;
    public String name;
    public String translation;

    public Integer color;

    public int branch_id;
    public int program_id;
    public int year;
    public int seq_num;
    public int students_num;

    // Get all branches for a given program ID.
    public static ArrayList<Branch> get(int programId) {
        return get(programId, -1);
    }

    // Get all branches for a given program ID and year.
    public static ArrayList<Branch> get(int programId, int year) {
        // A year of zero or less sends no year argument, so the request covers all years;
        // get(programId) passes -1 for this.
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = (year <= 0) ? remoteDatabase.request("getBranches", programId) : remoteDatabase.request("getBranches", programId, year);

        return new JsonLoader<>(Branch.class).fromJsonList(response);
    }

    // Get all groups for this branch
    public ArrayList<Group> getGroups() {
        return Group.getBranchGroups(branch_id);
    }
}
