/*
 * Request message naming, by its string id, the game to cancel.
 */
package com.pellarel.genifejden.events;

public class CancelGameEvent {
    private String gameId;

    public CancelGameEvent(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
