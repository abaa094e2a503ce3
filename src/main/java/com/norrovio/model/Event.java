package com.norrovio.model;

/**
 * A tracking event: a screen start or end, a click, a custom event or a push callback, with its
 * properties as a JSON object string.
 */
public class Event extends AbstractEvent {

    public enum EventType {
        EVENT_STARTED, EVENT_ENDED, CLICKED, CUSTOM, PUSH_CALLBACK, INAPP_CALLBACK
    }

    private EventType type;
    private String name;
    private String properties;
    private long time;

    public Event(EventType type, String name, String properties, long time) {
        this.type = type;
        this.name = name;
        this.properties = properties;
        this.time = time;
    }

    public EventType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getProperties() {
        return properties;
    }

    public long getTime() {
        return time;
    }
}
