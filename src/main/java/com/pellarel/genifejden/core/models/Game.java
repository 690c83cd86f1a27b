/*
 * Snapshot of one game as the server returns it: its id, players, rounds, current state and
 * available topics. The getters return the stored lists directly, not copies.
 */
package com.pellarel.genifejden.core.models;

import com.pellarel.genifejden.core.types.GameStateType;

import java.util.ArrayList;

public class Game {
    private String gameId;
    private ArrayList<Player> players;
    private ArrayList<Round> rounds;
    /**
     * state is public, so code can read or replace it directly without the getter.
     */
    public GameStateType state;
    private ArrayList<Topic> topics;

    public Game(String aGameId, ArrayList<Player> aPlayers, ArrayList<Round> aRounds, GameStateType aGameState, ArrayList<Topic> aTopics) {
        gameId = aGameId;
        players = aPlayers;
        rounds = aRounds;
        state = aGameState;
        topics = aTopics;
    }

    public String getGameId() { return gameId; }
    public GameStateType getState() {
        return state;
    }
    public ArrayList<Player> getPlayers() { return players; }
    public ArrayList<Round> getRounds() { return rounds; }
    public ArrayList<Topic> getTopics() { return topics; }
}
