/*
 * Per-game view of a participant: id, name, avatar, status in the current round, location text and
 * point totals.
 */
package com.pellarel.genifejden.core.models;

import com.pellarel.genifejden.core.types.PlayerStatusType;

public class Player {
    /**
     * The constructor does not set it, so a Player built through the constructor reports a score
     * of 0.
     */
    private int score;
    private String userId;
    private PlayerStatusType currentRoundStatus;
    private String username;
    private Avatar avatar;
    private int wlPoints;
    private int totalPoints;
    private String location;

    /**
     * The first argument is the user id, which getId returns; wlPoints and totalPoints are
     * separate tallies, each read through its own getter.
     */
    public Player(String aUserId, PlayerStatusType aCurrentRoundStatus, String aUsername, Avatar anAvatar, int aWLPoints, int aTotalPoints, String aLocation) {
        userId = aUserId;
        currentRoundStatus = aCurrentRoundStatus;
        username = aUsername;
        avatar = anAvatar;
        wlPoints = aWLPoints;
        totalPoints = aTotalPoints;
        location = aLocation;
    }

    public PlayerStatusType getCurrentRoundStatus() {
        return currentRoundStatus;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getLocation() {
        return location;
    }

    public int getScore() {
        return score;
    }

    public int getWLPoints() {
        return wlPoints;
    }

    public int getTotalPoints() {
        return totalPoints;
    }


}
