/*
 * Holds one server call: the remote key, function name, argument list and organization, and
 * serializes itself to JSON with Gson.
 */
package com.teldenex.urnik.Factory.Database;

import com.google.gson.Gson;

import java.util.ArrayList;

public class RequestObject {
    // Field names are the JSON keys sent to the server
    public String t;
    public String f;
    public ArrayList<Object> p;
    public String o;

    public RequestObject() {
    }

    /**
     * Assigns the four arguments in the same pairing that RemoteDatabase uses when it fills an
     * empty instance.
     */
    public RequestObject(String remoteKey, String function, ArrayList<Object> params, String organization) {
        this.t = remoteKey;
        this.f = function;
        this.p = params;
        this.o = organization;
    }

    /**
     * Gson leaves null fields out by default, so an unset field is missing from the JSON rather
     * than sent as null.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
