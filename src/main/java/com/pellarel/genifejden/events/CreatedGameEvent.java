/*
 * Result message carrying the Game object that was created.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.Game;

public class CreatedGameEvent {
    private Game game;

    public CreatedGameEvent(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return game;
    }
}
