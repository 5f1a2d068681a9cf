/*
 * Holds a pinned announcement with a validity window stored as epoch seconds, fetched from the
 * remote database as a JSON list.
 */
package com.teldenex.urnik.Models;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.JsonLoader;
import com.teldenex.urnik.util.Settings;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class PinnedEvent extends Model {
    public int id;
    public int from;
    public int to;

    public String content;
    public String title;

    public static ArrayList<PinnedEvent> getAll() {
        RemoteDatabase remoteDatabase = RemoteDatabase.getInstance();
        // The allPinnedEvents setting is sent as the request argument, 1 when true and 0 when
        // false.
        String response = remoteDatabase.request("getAllPinnedEvents", Settings.config.allPinnedEvents ? 1 : 0);
        return new JsonLoader<>(PinnedEvent.class).fromJsonList(response);
    }

    // Get the date from which the pinned event starts at.
    public DateTimeWrapper getDateFrom() {
        // The long cast keeps seconds times 1000 from overflowing int. Reading the UTC wall-clock
        // fields and rebuilding a Date in the default zone keeps the clock time, so 12:00 UTC
        // shows as 12:00 locally.
        return new DateTimeWrapper(new DateTime((long)from * DateTimeConstants.MILLIS_PER_SECOND, DateTimeZone.UTC).toLocalDateTime().toDate().getTime());
    }

    // Get the date from which the pinned event expires at.
    public DateTimeWrapper getDateTo() {
        return new DateTimeWrapper(new DateTime((long)to * DateTimeConstants.MILLIS_PER_SECOND, DateTimeZone.UTC).toLocalDateTime().toDate().getTime());
    }
}
