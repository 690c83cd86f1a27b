package com.pellarel.genifejden.events;

/**
 * Carries the device's coordinates as strings, longitude first.
 */
public class SetLocationDataEvent {
    private String lon;
    private String lat;

    public SetLocationDataEvent(String lon, String lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }
}
