/*
 * Defines the operations of the game store: a fetch that takes a JSON callback, plus replace,
 * clear and read access.
 */
package com.pellarel.genifejden.core.repositories;

import com.pellarel.genifejden.core.models.Game;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

public interface GameRepository {
    void fetchAll(JsonHttpResponseHandler callback);
    void setGames(ArrayList<Game> games);
    void clearGames();
    ArrayList<Game> getAll();
    Game get(int id);
}
