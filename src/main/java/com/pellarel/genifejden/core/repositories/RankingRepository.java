/*
 * Defines the ranking store: replace, clear and read the whole collection of ranking lists.
 */
package com.pellarel.genifejden.core.repositories;

import com.pellarel.genifejden.core.models.RankingList;

import java.util.ArrayList;

public interface RankingRepository {
    void setRanking(ArrayList<RankingList> rankingList);
    void clearRankingLists();
    ArrayList<RankingList> getAll();
}
