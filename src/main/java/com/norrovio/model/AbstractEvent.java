package com.norrovio.model;

/**
 * A stored event; the id is the database row id, null until persisted.
 */
public abstract class AbstractEvent {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
