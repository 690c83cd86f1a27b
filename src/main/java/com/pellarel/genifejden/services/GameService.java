/*
 * Connects an Otto event bus to a Retrofit REST endpoint for the game's server calls. Each
 * @Subscribe handler reacts to one request event, makes one asynchronous endpoint call, and posts
 * a result event when it succeeds. When a call fails, the handler posts an ApiErrorEvent holding
 * the raw RetrofitError and the user-facing ErrorResponse built by GetDetailedError. Two handlers,
 * for the game list and the ranking batch, also store their results in a repository before
 * posting. Otto calls the handlers only after this instance has been registered with the bus.
 */
package com.pellarel.genifejden.services;

import android.util.Log;

import com.pellarel.genifejden.core.endpoints.GameEndpoint;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Location;
import com.pellarel.genifejden.core.models.RankingList;
import com.pellarel.genifejden.core.models.User;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.repositories.RankingRepository;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.CancelGameEvent;
import com.pellarel.genifejden.events.CreateGameEvent;
import com.pellarel.genifejden.events.CreateUserEvent;
import com.pellarel.genifejden.events.CreatedGameEvent;
import com.pellarel.genifejden.events.FetchLocationDataEvent;
import com.pellarel.genifejden.events.FetchRankingBatchEvent;
import com.pellarel.genifejden.events.FetchRankingDataEvent;
import com.pellarel.genifejden.events.FetchShareUrlEvent;
import com.pellarel.genifejden.events.ForgotPasswordEmailSentEvent;
import com.pellarel.genifejden.events.FriendsLoadEvent;
import com.pellarel.genifejden.events.FriendsLoadedEvent;
import com.pellarel.genifejden.events.GameCanceledEvent;
import com.pellarel.genifejden.events.GameLoadedEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGameEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.events.LocationDataFetchedEvent;
import com.pellarel.genifejden.events.RankingBatchFetchedEvent;
import com.pellarel.genifejden.events.RankingDataFetchedEvent;
import com.pellarel.genifejden.events.SearchFriendLoadEvent;
import com.pellarel.genifejden.events.SearchFriendLoadedEvent;
import com.pellarel.genifejden.events.SelectTopicEvent;
import com.pellarel.genifejden.events.SelectedTopicEvent;
import com.pellarel.genifejden.events.SendForgotPasswordEmailEvent;
import com.pellarel.genifejden.events.SetLocationDataEvent;
import com.pellarel.genifejden.events.ShareUrlFetchedEvent;
import com.pellarel.genifejden.events.SignInEvent;
import com.pellarel.genifejden.events.SignedInEvent;
import com.pellarel.genifejden.events.SubmitAnswersEvent;
import com.pellarel.genifejden.events.SubmittedAnswersEvent;
import com.pellarel.genifejden.events.UserCreatedEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Keeps no request state of its own, so several requests of the same kind can be in flight at
 * once, and their result events arrive in whatever order the server answers.
 */
public class GameService {
    /**
     * Endpoint that makes the HTTP calls; each of its methods here takes a Callback that receives
     * either success or failure.
     */
    private GameEndpoint mApi;
    /**
     * Bus that receives every result event and ApiErrorEvent.
     */
    private Bus mBus;
    /**
     * Receives the full game list on each successful onLoadGames, replacing what a repository
     * keeps only if its setGames does so.
     */
    private GameRepository gameRepository;
    /**
     * Receives the ranking batch from onFetchRankingBatch; no other handler writes to it.
     */
    private RankingRepository rankingRepository;

    /**
     * Takes all collaborators from the caller; none is checked for null, so a missing one fails
     * only when a handler first uses it.
     */
    public GameService(GameEndpoint api, Bus bus, GameRepository gameRepository, RankingRepository rankingRepository)
    {
        mApi = api;
        mBus = bus;
        this.gameRepository = gameRepository;
        this.rankingRepository = rankingRepository;
    }

    /**
     * Fetches every game for the current session; the LoadGamesEvent payload is not read.
     */
    @Subscribe
    public void onLoadGames(LoadGamesEvent event) {
        mApi.games(new Callback<ArrayList<Game>>() {
            @Override
            public void success(ArrayList<Game> games, Response response) {
                Log.d("API games", "start");
                Log.d("API games", Integer.toString(games.size()));
                // Stored before posting, so a GamesLoadedEvent subscriber that reads the
                // repository sees this list rather than an older one.
                gameRepository.setGames(games);
                mBus.post(new GamesLoadedEvent(games));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                // Same failure path as every other handler: the detailed error is worked out at
                // once, and it may be null when the body cannot be parsed as expected.
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Loads one game by the id in the event and posts it wrapped in GameLoadedEvent, without
     * caching it.
     */
    @Subscribe
    public void onLoadGame(LoadGameEvent event) {
        mApi.game(event.getGameId(), new Callback<Game>() {
            @Override
            public void success(Game game, Response response) {
                mBus.post(new GameLoadedEvent(game));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Sends the answers for one round of one game; all three values come straight from the event.
     */
    @Subscribe
    public void onSubmitAnswers(SubmitAnswersEvent event) {
        mApi.submitAnswer(event.getGameId(), event.getRoundId(), event.getAnswers(), new Callback<String>() {
            @Override
            public void success(String nothing, Response response) {
                // The String body is ignored, so SubmittedAnswersEvent signals only that the
                // request completed.
                mBus.post(new SubmittedAnswersEvent());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Picks a topic for a round; the server replies with a Game, which this handler drops.
     */
    @Subscribe
    public void onSelectTopic(SelectTopicEvent event) {
        mApi.selectTopic(event.getGameId(), event.getRoundId(), event.getTopicId(), new Callback<Game>() {
            @Override
            public void success(Game nothing, Response response) {
                // SelectedTopicEvent carries no data, so a subscriber that needs the updated game
                // has to obtain it some other way.
                mBus.post(new SelectedTopicEvent());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Cancels the game with the event's id; success posts an empty GameCanceledEvent.
     */
    @Subscribe
    public void onCancelGame(CancelGameEvent event) {
        mApi.cancelGame(event.getGameId(), new Callback<String>() {
            @Override
            public void success(String nothing, Response response) {
                mBus.post(new GameCanceledEvent());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Starts a game against the opponent id in the event and passes the created Game on in
     * CreatedGameEvent.
     */
    @Subscribe
    public void onCreateGame(CreateGameEvent event) {
        mApi.createGame(event.getOpponentId(), new Callback<Game>() {
            @Override
            public void success(Game game, Response response) {
                mBus.post(new CreatedGameEvent(game));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Sends coordinates with longitude first, then latitude, which is the order setLocation takes
     * them.
     */
    @Subscribe
    public void onSetLocationGame(SetLocationDataEvent event) {
        mApi.setLocation(event.getLon(), event.getLat(), new Callback<Location>() {
            @Override
            public void success(Location location, Response response) {
                // Posts the same event type as onFetchLocationGame, so subscribers cannot tell
                // whether a Location came from setting or from fetching.
                mBus.post(new LocationDataFetchedEvent(location));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Reads the current location ranking without sending any coordinates; the event payload is not
     * used.
     */
    @Subscribe
    public void onFetchLocationGame(FetchLocationDataEvent event) {
        mApi.fetchLocationRanking(new Callback<Location>() {
            @Override
            public void success(Location location, Response response) {
                mBus.post(new LocationDataFetchedEvent(location));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Passes the list selector and value from the event unchanged and posts the returned locations
     * as ranking data.
     */
    @Subscribe
    public void onFetchRankingList(FetchRankingDataEvent event) {
        mApi.getRanking(event.getList(), event.getValue(), new Callback<ArrayList<Location>>() {
            @Override
            public void success(ArrayList<Location> locationList, Response response) {
                mBus.post(new RankingDataFetchedEvent(locationList));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Asks the server to send the reset email for the given address; the User returned on success
     * is forwarded in ForgotPasswordEmailSentEvent.
     */
    @Subscribe
    public void onSendForgotPasswordEmail(SendForgotPasswordEmailEvent event) {
        mApi.sendForgotPasswordEmail(event.getEmail(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mBus.post(new ForgotPasswordEmailSentEvent(user));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }


    /**
     * Fetches all ranking lists in one call.
     */
    @Subscribe
    public void onFetchRankingBatch(FetchRankingBatchEvent event) {
        mApi.getRankingBatch(new Callback<ArrayList<RankingList>>() {
            @Override
            public void success(ArrayList<RankingList> rankingLists, Response response) {
                // Cached before posting, for the same reason as the game list in onLoadGames.
                rankingRepository.setRanking(rankingLists);
                mBus.post(new RankingBatchFetchedEvent(rankingLists));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }


    /**
     * Requests a shareable URL for the ranking list type in the event and posts the string as the
     * server returned it.
     */
    @Subscribe
    public void onFetchShareUrl(FetchShareUrlEvent event) {
        mApi.getRankingShareUrl(event.getListType(), new Callback<String>() {
            @Override
            public void success(String url, Response response) {
                mBus.post(new ShareUrlFetchedEvent(url));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }


    /**
     * Registers the User from the event and posts the User the server sends back, not the one that
     * was submitted.
     */
    @Subscribe
    public void onCreateUser(CreateUserEvent event) {
        mApi.createUser(event.getUser(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mBus.post(new UserCreatedEvent(user));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Sends the event's User as sign-in credentials; the User returned on success goes into
     * SignedInEvent.
     */
    @Subscribe
    public void onSignIn(SignInEvent event) {

        mApi.signInUser(event.getUser(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mBus.post(new SignedInEvent(user));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Loads the friend list; the event payload is not read.
     */
    @Subscribe
    public void onFriendsLoad(FriendsLoadEvent event) {
        mApi.getFriends(new Callback<ArrayList<User>>() {
            @Override
            public void success(ArrayList<User> users, Response response) {
                mBus.post(new FriendsLoadedEvent(users));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Runs a friend search with the event's query string and posts the matching users.
     */
    @Subscribe
    public void onSearchFriendLoad(SearchFriendLoadEvent event) {
        mApi.searchFriend(event.getQuery(), new Callback<ArrayList<User>>() {
            @Override
            public void success(ArrayList<User> users, Response response) {
                mBus.post(new SearchFriendLoadedEvent(users));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("API", "FAIL");
                mBus.post(new ApiErrorEvent(retrofitError, GetDetailedError(retrofitError)));
            }
        });
    }

    /**
     * Turns a RetrofitError into an ErrorResponse by the kind of failure: network and unexpected
     * errors get fixed messages with both codes set to 0, and other kinds (HTTP or conversion) are
     * read from the response body when one exists.
     */
    public ErrorResponse GetDetailedError(RetrofitError error) {

        if (error.getKind() == RetrofitError.Kind.NETWORK) {
           return new ErrorResponse("Nätverksfel, vänligen försök igen!", 0, 0);
        }
        else {
            // Checked only after NETWORK has been ruled out, so each kind matches at most one
            // branch.
            if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
                return new ErrorResponse("Hoppsan, ett fel inträffade. Vänligen försök igen!", 0, 0);
            }
            else {
                // Reached for HTTP and CONVERSION failures; when there is no response or no body,
                // a third fixed message with codes 0 and 0 is returned.
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    // The body is cast to TypedByteArray and its raw bytes are decoded with the
                    // platform's default charset.
                    String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(json);
                        // Expects a body shaped like
                        // {"message":"X","errorCode":12,"httpStatusCode":400}, which gives
                        // ErrorResponse("X", 12, 400); a body that parses but lacks any of the
                        // three keys also throws JSONException.
                        return new ErrorResponse(obj.getString("message"), obj.getInt("errorCode"), obj.getInt("httpStatusCode"));
                    } catch (JSONException e) {
                        // The exception is only printed, so control leaves the try and ends at the
                        // final return of null.
                        e.printStackTrace();
                    }
                }
                else
                    return new ErrorResponse("Hoppsan, något gick snett. Vänligen försök igen!", 0, 0);
            }
        }
        // Reached only when the error body is not valid JSON
        return null;
    }
}
