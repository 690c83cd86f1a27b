/*
 * Result message carrying a batch of RankingList objects, as the caller's own list reference, not
 * a copy.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.RankingList;

import java.util.ArrayList;

public class RankingBatchFetchedEvent {
     public RankingBatchFetchedEvent(ArrayList<RankingList> list) {
         this.list = list;
    }

    private ArrayList<RankingList> list;

    public ArrayList<RankingList> getList() {
        return list;
    }
}
