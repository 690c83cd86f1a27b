/*
 * Request message naming, by string id, the game to load.
 */
package com.pellarel.genifejden.events;

public class LoadGameEvent {
    private String gameId;

    public LoadGameEvent(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
