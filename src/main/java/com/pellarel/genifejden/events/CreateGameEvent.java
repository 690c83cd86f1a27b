/*
 * Request message naming, by string id, the opponent for a new game.
 */
package com.pellarel.genifejden.events;

public class CreateGameEvent {
    private String opponentId;

    public CreateGameEvent(String opponentId) {
        this.opponentId = opponentId;
    }

    public String getOpponentId() {
        return opponentId;
    }
}
