/*
 * Declares the game server's HTTP API as a Retrofit interface. Retrofit builds the implementation,
 * fills each {name} path segment from the matching @Path argument, appends @Query arguments to the
 * URL and serializes @Body objects. Every method returns void and hands its parsed response or
 * error to the Callback, so callers carry on inside the callback. The methods cover users, games
 * with their rounds and answers, and location rankings.
 */
package com.pellarel.genifejden.core.endpoints;

import com.pellarel.genifejden.core.engine.AnswerSet;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Location;
import com.pellarel.genifejden.core.models.RankingList;
import com.pellarel.genifejden.core.models.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GameEndpoint {
    @POST("/api/users")
    void createUser(@Body User user, Callback<User> callback);
    @GET("/api/users/recent-opponents")
    void getFriends(Callback<ArrayList<User>> callback);
    @GET("/api/users/search")
    void searchFriend(@Query("query") String query, Callback<ArrayList<User>> callback);
    @POST("/api/users/signin")
    void signInUser(@Body User user, Callback<User> callback);
    @POST("/api/games/invite_v2/{opponentid}")
    void createGame(@Path("opponentid") String opponentid, Callback<Game> callback);
    @GET("/api/games")
    void games(Callback<ArrayList<Game>> callback);
    @GET("/api/games/{gameid}")
    void game(@Path("gameid") String gameid, Callback<Game> callback);
    /**
     * Cancelling is a GET rather than a POST, and its response is read as a plain String.
     */
    @GET("/api/games/cancel/{gameid}")
    void cancelGame(@Path("gameid") String gameid, Callback<String> callback);
    @GET("/api/games/{gameid}/rounds/{roundid}/selecttopic/{topicid}")
    void selectTopic(@Path("gameid") String gameId, @Path("roundid") String roundId,  @Path("topicid") int topicId, Callback<Game> callback);
    @POST("/api/games/{gameid}/answers/{roundid}")
    void submitAnswer(@Path("gameid") String gameId, @Path("roundid") String roundId, @Body AnswerSet answerset, Callback<String> callback);
    /**
     * setLocation and fetchLocationRanking use the same path; the first adds lon and lat query
     * values and the second sends none.
     */
    @GET("/api/location")
    void setLocation(@Query("lon") String longitude, @Query("lat") String latitude, Callback<Location> callback);
    @GET("/api/location")
    void fetchLocationRanking(Callback<Location> callback);
    @GET("/api/location/ranking")
    void getRankingBatch(Callback<ArrayList<RankingList>> callback);
    /**
     * Uses the same path as getRankingBatch, but adds list and value query values and parses the
     * result as Location entries instead of RankingList.
     */
    @GET("/api/location/ranking")
    void getRanking(@Query("list") String listtype, @Query("value") String scopevalue, Callback<ArrayList<Location>> callback);

    @GET("/api/location/ranking/shareurl")
    void getRankingShareUrl(@Query("listType") String listtype, Callback<String> callback);

    @GET("/api/users/resetpassword")
    void sendForgotPasswordEmail(@Query("email") String email, Callback<User> callback);
}
