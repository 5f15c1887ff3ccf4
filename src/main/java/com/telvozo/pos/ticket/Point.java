package com.telvozo.pos.ticket;

/**
 * A latitude and longitude, one step of a route drawn on the delivery map.
 */
public class Point {

    private double lat;
    private double lon;

    /**
     * Latitude comes first; swapped arguments place the point elsewhere on the map.
     */
    public Point(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
