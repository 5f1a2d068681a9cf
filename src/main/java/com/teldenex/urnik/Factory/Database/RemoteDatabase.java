/*
 * Lazily created singleton that calls a named server function. The function name and arguments are
 * packed with the configured remote key and organization into a RequestObject, turned into JSON,
 * URL-encoded into the r query parameter of the configured server URL and sent through
 * PostRequest, whose response text is returned.
 */
package com.teldenex.urnik.Factory.Database;

import com.teldenex.urnik.util.AppConfig;
import com.teldenex.urnik.util.DebugLog;
import com.teldenex.urnik.util.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RemoteDatabase {

    private static RemoteDatabase _instance;

    private RemoteDatabase() { }

    public static RemoteDatabase getInstance() {
        if (_instance == null) {
            _instance = new RemoteDatabase();
        }
        return _instance;
    }

    /**
     * The varargs are copied into an ArrayList so Gson writes them as a JSON array; for example
     * request(func, 5, "a") gives p = [5,"a"], and no arguments give an empty array.
     */
    private String buildRequestStr(String func, Object... params) throws UnsupportedEncodingException {

        ArrayList<Object> parameters = new ArrayList<>();
        for (Object param : params) {
            parameters.add(param);
        }

        RequestObject request = new RequestObject();
        AppConfig config = Settings.config;
        request.t = config.remoteKey;
        request.f = func;
        request.p = parameters;
        request.o = config.organization;

        String jsonRequest = request.toJson();

        // URL-encoding lets the JSON, with its quotes, braces and spaces, travel inside the query
        // string without breaking it.
        return URLEncoder.encode(jsonRequest, "UTF-8");

    }

    /**
     * Returns the trimmed response body, or null when encoding, connecting or reading fails; such
     * failures are only printed and logged.
     */
    public String request(String func, Object... params) {

        String result = null;

        try {

            String queryString = buildRequestStr(func, params);

            PostRequest postrequest = new PostRequest(Settings.config.serverUrl + "?r=" + queryString + "&c=0");
            result = postrequest.execute();

        } catch (Exception e) {
            e.printStackTrace();
            new DebugLog().logError(e.toString());
        }

        return result;

    }

}
