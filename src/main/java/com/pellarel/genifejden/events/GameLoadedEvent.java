/*
 * Result message carrying one loaded Game, as a reference to the same object.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.Game;

public class GameLoadedEvent {
     public GameLoadedEvent(Game game) {
         this.game = game;
    }

    private Game game;

    public Game getGame() {
        return game;
    }
}
