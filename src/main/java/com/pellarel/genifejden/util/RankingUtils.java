/*
 * Finds entries in ranking data by linear search: a user's highscore item by user id, and a
 * ranking list by its type string.
 */
package com.pellarel.genifejden.util;

import com.pellarel.genifejden.core.models.HighscoreItem;
import com.pellarel.genifejden.core.models.RankingList;

import java.util.ArrayList;
import java.util.Iterator;

public class RankingUtils {
	public HighscoreItem getUserRanking(ArrayList<HighscoreItem> items, String userId) {
		Iterator<HighscoreItem> itr = items.iterator();
		while (itr.hasNext()){
			HighscoreItem item = itr.next();
			// The first item whose user id matches is returned, and null is returned if none
			// matches or the list is empty.
			if (item.getUserId().equals(userId)){
				return item;
			}
		}	
		return null;
	}
	
	public RankingList getRankingList(ArrayList<RankingList> items, String rankingListType) {
		Iterator<RankingList> itr = items.iterator();
		while (itr.hasNext()){
			RankingList item = itr.next();
			// The type is compared by string equality, and the first matching list wins.
			if (item.getType().equals(rankingListType)){
				return item;
			}
		}	
		return null;
	}
}
