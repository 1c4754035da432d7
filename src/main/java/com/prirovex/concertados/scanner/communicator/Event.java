package com.prirovex.concertados.scanner.communicator;

/**
 * Item of the events endpoint. Gson fills the fields by name. Sorted by name.
 */
public class Event implements Comparable<Event> {

    private final String id;
    private final String name;

    public Event(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int compareTo(Event e) {
        return this.name.compareTo(e.name);
    }
}
