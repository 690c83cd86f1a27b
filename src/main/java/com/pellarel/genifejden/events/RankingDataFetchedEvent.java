/*
 * Result message carrying ranking data as a list of Location objects, stored and returned by
 * reference.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.Location;

import java.util.ArrayList;

public class RankingDataFetchedEvent {
     public RankingDataFetchedEvent(ArrayList<Location> list) {
         this.list = list;
    }

    private ArrayList<Location> list;

    public ArrayList<Location> getList() {
        return list;
    }
}
