/*
 * Result message carrying the loaded games; the list reference is stored and returned as given,
 * not copied.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.Game;

import java.util.ArrayList;

public class GamesLoadedEvent {
     public GamesLoadedEvent(ArrayList<Game> games) {
         this.games = games;
    }

    private ArrayList<Game> games;

    public ArrayList<Game> getGames() {
        return games;
    }
}
