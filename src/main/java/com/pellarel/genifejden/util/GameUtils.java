/*
 * Lookup and filter operations over lists of games, with DefaultGameUtils as the implementation.
 */
package com.pellarel.genifejden.util;

import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.types.GameStateType;

import java.util.ArrayList;

public interface GameUtils {
	/**
	 * Gives the round that is currently open in the game.
	 */
	Round getCurrentRound(Game inGame);
	Game getGame(ArrayList<Game> games, String findGameId);
	ArrayList<Game> getGames(ArrayList<Game> games, GameStateType gameTypeToFind);
	ArrayList<Game> getTurnGames(ArrayList<Game> games, GameStateType gameTypeToFind, String playerId);
	ArrayList<Game> getWaitingGames(ArrayList<Game> games, GameStateType gameTypeToFind, String playerId);
}
