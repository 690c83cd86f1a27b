/*
 * Location and ranking record returned by the location endpoints: address parts from route up to
 * country, ranking points, distance, coordinates and the owning user id. setLocation returns one
 * instance, and getRanking returns a list of them as a ranking.
 */
package com.pellarel.genifejden.core.models;

import com.pellarel.genifejden.core.types.PlayerStatusType;

public class Location {
    private String route;
    private String subLocality;
    private String locality;
    private String country;
    private int rankingPoints;
    /**
     * The constructor does not assign it and the class has no getter for it, so a constructed
     * Location leaves it null.
     */
    private PlayerStatusType currentRoundStatus;
    private double distance;
    private double latitude;
    private double longitude;
    private String userId;

    /**
     * Mind the parameter order: userId comes before distance, latitude and longitude, which
     * differs from the field order.
     */
    public Location(String aRoute, String aSubLocality, String aLocality, String aCountry, int aRankingPoints, String aUserId, double aDistance, double aLatitude, double aLongitude) {
        route = aRoute;
        subLocality = aSubLocality;
        locality = aLocality;
        country = aCountry;
        rankingPoints = aRankingPoints;
        userId = aUserId;
        distance = aDistance;
        latitude = aLatitude;
        longitude = aLongitude;
    }

    public String getRoute() {
        return route;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountry() {
        return country;
    }

    public int getRankingPoints() {
        return rankingPoints;
    }

    public double getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUserId() {
        return userId;
    }
}
