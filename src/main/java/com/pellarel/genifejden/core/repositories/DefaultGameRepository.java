/*
 * Holds the app's Game list in memory behind GameRepository, and the Guice @Singleton scope makes
 * injected users share one instance. setGames stores the caller's list by reference and getAll
 * returns that same list, so changes made through either side are seen by every holder. clearGames
 * swaps in a new empty list, so lists already handed out keep their contents.
 */
package com.pellarel.genifejden.core.repositories;

import android.util.Log;

import com.pellarel.genifejden.core.models.Game;
import com.google.inject.Singleton;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class DefaultGameRepository implements GameRepository {
    private ArrayList<Game> games;

    public DefaultGameRepository() {
        games = new ArrayList<Game>();
    }
    public void fetchAll(JsonHttpResponseHandler callback){
        Log.d("Make call", "now");

        new RestAdapter.Builder()
            .setEndpoint("http://192.168.1.207")
            .setErrorHandler(new MyErrorHandler())
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .build();
    }

    public void setGames(ArrayList<Game> games) {
        this.games = games;
    }

    public void clearGames() {
        this.games = new ArrayList<Game>();
    }

    public ArrayList<Game> getAll() {
        return games;
    }

    /**
     * The id is used as a list position, not matched against any Game field, so a value outside 0
     * to size-1 throws IndexOutOfBoundsException.
     */
    public Game get(int id) {
        return games.get(id);
    }

    /**
     * A 401 response is passed on as a plain Exception wrapping the RetrofitError; any other
     * status, or a failure with no response, returns the original error unchanged.
     */
    class MyErrorHandler implements ErrorHandler {
        @Override public Throwable handleError(RetrofitError cause) {
            Response r = cause.getResponse();
            if (r != null && r.getStatus() == 401) {
                return new Exception(cause);
            }
            return cause;
        }
    }
}
