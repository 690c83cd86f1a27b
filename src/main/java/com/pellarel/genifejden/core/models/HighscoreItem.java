/*
 * Read-only row of a high-score list: a user's id and name, their ranking points and their
 * placement, all set once by the constructor.
 */
package com.pellarel.genifejden.core.models;

public class HighscoreItem {
    private String userId;
    private String username;
    private int rankingPoints;
    private  int placement;

    public HighscoreItem(String aUserId, String aUsername, int aRankingPoints, int aPlacement) {
        userId = aUserId;
        username = aUsername;
        rankingPoints = aRankingPoints;
        placement = aPlacement;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getRankingPoints() {
        return rankingPoints;
    }

    public int getPlacement() {
        return placement;
    }
}
