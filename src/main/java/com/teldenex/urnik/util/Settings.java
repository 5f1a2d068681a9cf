/*
 * Holds process-wide state behind getInstance: the JSON config, the saved user and two lookup maps
 * derived from that user. getInstance rebuilds everything when the application context changes.
 * loadSettings and saveSettings both end by rebuilding the holiday and pinned-event maps, so after
 * either call the maps follow the user object. Code that edits user must call saveSettings, or a
 * build method, before the maps reflect the change.
 */
package com.teldenex.urnik.util;

import android.app.Activity;
import android.content.Context;

import com.teldenex.urnik.AppContextProvider;
import com.teldenex.urnik.Factory.Database.PostRequest;
import com.teldenex.urnik.Models.Holiday;
import com.teldenex.urnik.Models.PinnedEvent;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Models.Tutor;
import com.teldenex.urnik.Models.User;
import com.teldenex.urnik.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * App-wide state: the config, the saved user and the maps built from its data. One instance per
 * application context.
 */
public class Settings {

    public static class AppConstants {
        public static final String APP_NAME = "Urnik";
        public static final String APP_VERSION = "1.0";
        public static final boolean DEBUG_MODE = false;
        public static final String FEEDBACK_EMAIL = "feedback@developer.example";
        // null hides the donate row
        public static final String DONATE_URL = null;
        public static final int LOGO_NORMAL = R.drawable.logo;
        public static final int LOGO_NEW_YEAR = R.drawable.logo_new_year;
    }

    private static final String USER_FILE = "user.json";
    /**
     * The same limit is used both for connecting and for reading.
     */
    private static final int SERVER_TIMEOUT = 5000;

    private static Settings instance;
    public static AppConfig config;

    public User user;
    public Activity activity;
    // Keyed by Holiday.getDateId()
    public HashMap<Integer, Holiday> holidays = new HashMap<>();
    // Keyed by the local start of every day the pinned event covers, in milliseconds
    public HashMap<Long, PinnedEvent> pinnedEvents = new HashMap<>();

    private Context context;

    private Settings(Context context) {
        this.context = context;
    }

    public static Settings getInstance() {
        Context appContext = AppContextProvider.getContext();
        // A different application context replaces the instance, which discards the previous user
        // and maps.
        if (instance == null || instance.context != appContext) {
            // Set before loading, so code reached while loading finds this instance.
            instance = new Settings(appContext);
            // The static config is replaced together with the instance, so every caller sees the
            // config read for the current context.
            config = new JsonLoader<>(AppConfig.class).fromJson(Utils.readRawResource(R.raw.config));
            instance.loadSettings();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public boolean isUserLoaded() {
        return user != null;
    }

    /**
     * Any failure, including a bad serverUrl, counts as the server being down.
     */
    public boolean isServerAlive() {
        try {
            PostRequest request = new PostRequest(config.serverUrl);
            request.setConnectTimeout(SERVER_TIMEOUT);
            request.setReadTimeout(SERVER_TIMEOUT);
            // Only completing the request counts; the response is never read.
            request.execute();
            request.disconnect();
            return true;
        } catch (Exception ex) {
            new DebugLog().logError(ex.toString());
            return false;
        }
    }

    public void saveSettings() {
        try {
            JsonStorage.writeJson(context, USER_FILE, user);
        } catch (IOException ex) {
            new DebugLog().logError(ex.toString());
        }
        // The maps are rebuilt even when the write failed, so they match the in-memory user, not
        // the file.
        buildHolidayMap();
        buildPinnedEventMap();
    }

    /**
     * The file is read as a Student first; its type tells whether to read it again as a Tutor.
     */
    public void loadSettings() {
        // User is cleared first so that a missing or unreadable file leaves no earlier user
        // behind.
        user = null;
        try {
            Student stored = JsonStorage.readJson(context, USER_FILE, Student.class);
            // When readJson gives null, user ends up null.
            if (stored != null && stored.type == User.Type.TUTOR) {
                user = JsonStorage.readJson(context, USER_FILE, Tutor.class);
            } else {
                user = stored;
            }
        } catch (IOException ex) {
            new DebugLog().logDebug("No saved user.");
        }
        buildHolidayMap();
        buildPinnedEventMap();
    }

    public void buildHolidayMap() {
        holidays.clear();
        if (user == null || user.holidays == null) return;
        for (Holiday holiday : user.holidays) {
            // If two holidays share a date id, only the later one in the list is kept.
            holidays.put(holiday.getDateId(), holiday);
        }
    }

    public void buildPinnedEventMap() {
        pinnedEvents.clear();
        if (user == null || user.pinnedEvents == null) return;
        for (PinnedEvent event : user.pinnedEvents) {
            // An event from Monday 10:00 to Wednesday 12:00 adds the starts of Monday, Tuesday and
            // Wednesday. A day covered by two events keeps the one that comes later in the list.
            DateTimeWrapper day = event.getDateFrom().startOfDay();
            long end = event.getDateTo().getMillis();
            // Comparing against the exact end time includes the last day whenever the event ends
            // at or after that day's start, even exactly at midnight.
            while (day.getMillis() <= end) {
                pinnedEvents.put(day.getMillis(), event);
                day.addDays(1);
            }
        }
    }
}
