/*
 * Describes a study program and fetches its branches, optionally for one year.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.JsonLoader;

import java.util.ArrayList;

public class Program extends Model {
    public String code;
    public String name;
    public String translation;

    public Integer color;

    public int program_id;
    public int years;
    public int city_id;

    // Get all programs
    public static ArrayList<Program> getAll() {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getAllPrograms");

        return new JsonLoader<>(Program.class).fromJsonList(response);
    }

    public ArrayList<Branch> getBranches() {
        return Branch.get(this.program_id);
    }

    /**
     * Branch.get treats a year of 0 or below as no year filter, so this then matches
     * getBranches().
     */
    public ArrayList<Branch> getBranches(int year) {
        return Branch.get(this.program_id, year);
    }

    /**
     * Numbers years 1 through years inclusive: years 4 gives [1, 2, 3, 4], and 0 or negative gives
     * an empty list.
     */
    public ArrayList<Integer> getYearList() {
        ArrayList<Integer> list = new ArrayList<>();
        for(int year = 1; year <= this.years; ++year) {
            list.add(year);
        }
        return list;
    }
}
