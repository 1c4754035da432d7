package com.prirovex.concertados.scanner.communicator;

/**
 * Item of an event's dates endpoint. Gson fills the fields by name.
 */
public class EventDate {

    private final String id;
    private final String start;

    public EventDate(String id, String start) {
        this.id = id;
        this.start = start;
    }

    public String getId() {
        return id;
    }

    public String getStart() {
        return start;
    }
}
