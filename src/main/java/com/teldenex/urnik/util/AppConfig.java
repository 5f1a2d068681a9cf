package com.teldenex.urnik.util;

/**
 * The app's settings, read from res/raw/config.json. Field names are the JSON keys.
 */
public class AppConfig {
    public String serverUrl;
    public String remoteKey;
    public String organization;

    public boolean tutorsEnabled;
    public boolean exceptionsEnabled;
    public boolean myCalendarEnabled;
    public boolean pinnedEventsEnabled;
    public boolean showPinnedEvents;
    public boolean allPinnedEvents;
}
