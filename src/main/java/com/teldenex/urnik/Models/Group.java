/*
 * Describes one student group and loads a branch's groups from the remote database as JSON decoded
 * into Group objects.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.JsonLoader;

import java.util.ArrayList;

public class Group extends Model {
    public String name;
    public String note;
    public String email;
    public String push_note;

    public Integer color;

    public int branch_id;
    public int parent_group_id;
    public int city_id;
    /**
     * This ID, not branch_id, is the one Schedule and Note send when fetching per-group data.
     */
    public int groups_id;
    public int group_class;
    public int students_num;

    // Get all of a branch's groups.
    public static ArrayList<Group> getBranchGroups(int branchId) {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        String response = remoteDatabase.request("getBranchGroups", branchId);

        return new JsonLoader<>(Group.class).fromJsonList(response);
    }
}
