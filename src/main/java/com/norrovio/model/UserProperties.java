package com.norrovio.model;

/**
 * One user property row; the id stays null until persisted, so a new row gets its own id.
 */
public class UserProperties {
    private Long id;
    private String key;
    private String value;
    private String type;
    private boolean send;

    public UserProperties(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public boolean isSend() {
        return send;
    }
}
