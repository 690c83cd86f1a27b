/*
 * Keeps ranking lists in memory as a shared Guice singleton, storing and returning the caller's
 * list by reference rather than copying it.
 */
package com.pellarel.genifejden.core.repositories;

import com.pellarel.genifejden.core.models.RankingList;
import com.google.inject.Singleton;

import java.util.ArrayList;

@Singleton
public class DefaultRankingRepository implements RankingRepository {
    private ArrayList<RankingList> rankingLists;

    public DefaultRankingRepository() {
        rankingLists = new ArrayList<RankingList>();
    }

    public void setRanking(ArrayList<RankingList> rankingLists) {
        this.rankingLists = rankingLists;
    }

    /**
     * Replaces the reference instead of emptying the old list, so lists that callers already hold
     * stay intact.
     */
    public void clearRankingLists() {
        this.rankingLists = new ArrayList<RankingList>();
    }

    public ArrayList<RankingList> getAll() {
        return rankingLists;
    }
}
