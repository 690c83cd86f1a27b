/*
 * Looks up games and rounds in in-memory lists by id, by game state and by whose turn it is in the
 * open round. Each lookup walks the list in order. The turn filters rely on getCurrentRound to
 * find the round whose current player is compared.
 */
package com.pellarel.genifejden.util;

import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.types.GameStateType;
import com.pellarel.genifejden.core.types.RoundStateType;

import java.util.ArrayList;
import java.util.Iterator;

public class DefaultGameUtils implements GameUtils {
	@Override
	public Round getCurrentRound(Game inGame){
		Iterator<Round> rounds = inGame.getRounds().iterator();
		while (rounds.hasNext()){
			Round round = rounds.next();
			// The first Open round in list order wins, and null is returned when none is open.
			if (round.getState() == RoundStateType.Open){
				return round;
			}
		}		
		return null;
	}
	
	@Override
	public Game getGame(ArrayList<Game> games, String findGameId){
		Iterator<Game> it = games.iterator();
		while (it.hasNext()){
			Game game = it.next();
			// Returns the first game whose id equals findGameId, or null if none does.
			if (game.getGameId().equals(findGameId)){ 
				return game;
			}
		}
		
		return null;
	}
	
	@Override
	public ArrayList<Game> getGames(ArrayList<Game> games, GameStateType gameTypeToFind){
		ArrayList<Game> gameList = new ArrayList<Game>();
		for (Game g : games) {
			if (g.getState() == gameTypeToFind)
				gameList.add(g);
		}
		return gameList;
	}

	@Override
	public ArrayList<Game> getTurnGames(ArrayList<Game> games, GameStateType gameTypeToFind, String playerId){
		ArrayList<Game> gameList = new ArrayList<Game>();
		for (Game g : games) {
			// Each game in the requested state must have an open round here, since
			// getCurrentRound's null result is dereferenced without a check.
			if (g.getState() == gameTypeToFind && getCurrentRound(g).currentTurnPlayerId.equals(playerId))
				gameList.add(g);
		}
		return gameList;
	}

	@Override
	public ArrayList<Game> getWaitingGames(ArrayList<Game> games, GameStateType gameTypeToFind, String playerId){
		ArrayList<Game> gameList = new ArrayList<Game>();
		for (Game g : games) {
			// The negated test makes this the complement of getTurnGames within the same state:
			// games where someone other than playerId is to move.
			if (g.getState() == gameTypeToFind && !getCurrentRound(g).currentTurnPlayerId.equals(playerId))
				gameList.add(g);
		}
		return gameList;
	}
}
