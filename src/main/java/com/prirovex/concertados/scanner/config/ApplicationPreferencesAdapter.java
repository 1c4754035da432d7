/*
 * Backs the settings interface with one SharedPreferences instance. Each getter reads its key
 * directly, and each setter writes one key through a shared helper. Missing keys read as null,
 * except the server URL, which falls back to a built-in default. The event date text is written
 * but has no getter here.
 */
package com.prirovex.concertados.scanner.config;

import android.content.SharedPreferences;

public class ApplicationPreferencesAdapter implements ApplicationPreferences {

    /**
     * Returned by isGooglePlayScan. As a compile-time constant, the flag cannot change at run
     * time.
     */
    private static final boolean GOOGLE_PLAY_SCAN = false;

    private static final String HTTPS_CONCERTADOS_COM = "https://tickets.example";
    private static final String PREFS_API_KEY = "API_KEY";
    private static final String PREFS_EVENT_NAME = "EVENT_NAME";
    private static final String PREFS_EVENT_ID = "EVENT_ID";
    private static final String PREFS_EVENT_DATE_ID = "EVENT_DATE_ID";
    private static final String PREFS_EVENT_DATE_STR = "PREFS_EVENT_DATE_STR";
    private static final String PREFS_SERVER_URL = "SERVER_URL";

    private final SharedPreferences sharedPreferences;

    public ApplicationPreferencesAdapter(final SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public String getApiKey() {
        return sharedPreferences.getString(PREFS_API_KEY, null);
    }

    @Override
    public String getEventName() {
        return sharedPreferences.getString(PREFS_EVENT_NAME, null);
    }

    public String getEventId() {
        return sharedPreferences.getString(PREFS_EVENT_ID, null);
    }

    @Override
    public String getEventDateId() {
        return sharedPreferences.getString(PREFS_EVENT_DATE_ID, null);
    }

    @Override
    public boolean isGooglePlayScan() {
        return GOOGLE_PLAY_SCAN;
    }

    @Override
    public String getServerUrl() {
        // Without a stored URL the built-in default address is returned, so the API helpers have a
        // base URL before one is saved.
        return sharedPreferences.getString(PREFS_SERVER_URL, HTTPS_CONCERTADOS_COM);
    }

    public void setServerUrl(String serverUrl) {
        putString(PREFS_SERVER_URL, serverUrl);
    }
    public void setApiKey(final String apiKey) {
        putString(PREFS_API_KEY, apiKey);
    }

    public void setEventName(final String eventName) {
        putString(PREFS_EVENT_NAME, eventName);
    }

    public void setEventId(final String eventId) {
        putString(PREFS_EVENT_ID, eventId);
    }

    public void setEventDateId(String eventDateId) {
        putString(PREFS_EVENT_DATE_ID, eventDateId);
    }

    public void setEventDateStr(String eventDateStr) {
        putString(PREFS_EVENT_DATE_STR, eventDateStr);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a getter called right
     * afterwards sees the new value. A null value removes the key, and the matching getter then
     * returns its default.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
