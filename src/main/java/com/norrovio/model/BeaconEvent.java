/*
 * Holds one beacon sighting: the beacon's uuid with its major and minor numbers, an event label,
 * an optional distance and a time-sync string, with a getter and setter for each. equals and
 * hashCode look only at uuid, major, minor and event, so sightings that differ just in distance or
 * timeSync are equal and act as one key in hash-based collections.
 */
package com.norrovio.model;

public class BeaconEvent {
    private String uuid;
    /**
     * The minor value is the minor value in the beacon signal, which is used to in conjunction with the major value, to identify beacons within the same region.
     */
    private int minor;
    /**
     * The major value is the major value in the beacon signal
     */
    private int major;
    /**
     * Boxed so it can stay null: only the five-argument constructor sets it, boxing its int
     * argument, and otherwise toString prints "distance=null".
     */
    private Integer distance;
    private String event;
    /**
     * No constructor sets this; it is filled only by setTimeSynch or setTimeSync, which both write
     * it the same way.
     */
    private String timeSync;


    public BeaconEvent(String uuid, int minor, int major, int distance, String event) {
        this.uuid = uuid;
        this.minor = minor;
        this.major = major;
        this.distance = distance;
        this.event = event;
    }

    /**
     * Leaves distance and timeSync null.
     */
    public BeaconEvent(String uuid, int minor, int major, String event) {
        this.uuid = uuid;
        this.minor = minor;
        this.major = major;
        this.event = event;
    }

    public BeaconEvent() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getTimeSync() {
        return timeSync;
    }

    public void setTimeSynch(String timeSync) {
        this.timeSync = timeSync;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTimeSync(String timeSync) {
        this.timeSync = timeSync;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconEvent that = (BeaconEvent) o;

        // distance and timeSync are left out of the comparison, matching the four fields that
        // hashCode mixes.
        if (minor != that.minor) return false;
        if (major != that.major) return false;
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        return event != null ? event.equals(that.event) : that.event == null;

    }

    @Override
    public int hashCode() {
        // A null uuid or event contributes 0, and each step multiplies by 31 before adding the
        // next field, so equal events always hash alike.
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + minor;
        result = 31 * result + major;
        result = 31 * result + (event != null ? event.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BeaconEvent{" +
                "uuid='" + uuid + '\'' +
                ", minor=" + minor +
                ", major=" + major +
                ", distance=" + distance +
                ", event=" + event +
                ", timeSynch='" + timeSync + '\'' +
                '}';
    }
}
