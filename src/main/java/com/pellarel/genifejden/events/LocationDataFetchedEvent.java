/*
 * Result message carrying one fetched Location, stored and returned as the same reference.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.Location;

public class LocationDataFetchedEvent {
     public LocationDataFetchedEvent(Location location) {
         this.location = location;
    }

    private Location location;

    public Location getLocation() {
        return location;
    }
}
