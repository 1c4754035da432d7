package com.prirovex.concertados.scanner.config;

/**
 * Settings that the API helpers read on every call. PREFS names the SharedPreferences file that
 * the fragments open.
 */
public interface ApplicationPreferences {

    String PREFS = "PREFERENCES";


    String getEventName();

    String getApiKey();

    void setApiKey(String apiKey);

    void setEventName(String eventName);

    void setEventId(String eventId);

    String getEventId();

    public String getEventDateId();

    void setEventDateId(String eventDateId);

    void setEventDateStr(String eventDateStr);

    boolean isGooglePlayScan();

    String getServerUrl();

    void setServerUrl(String serverUrl);
}
