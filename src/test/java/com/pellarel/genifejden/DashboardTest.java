/*
 * Builds game states by calling the server directly as two or three players, then signs one of
 * them in and opens Dashboard. The checks cover how games are sorted into the ready, waiting and
 * finished lists, the empty text, pull to refresh, the ranking score, the limit on starting games,
 * and the submission of a round CheatPolice stored earlier. Each check polls with waitFor, because
 * the dashboard loads on callbacks that run on the main looper.
 */
package com.pellarel.genifejden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.genifejden.core.engine.DefaultAnswerSet;
import com.pellarel.genifejden.core.models.Answer;
import com.pellarel.genifejden.util.CheatPolice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The dashboard's game lists, empty text, pull to refresh, ranking score, game limit and CheatPolice. */
public class DashboardTest extends AppTestCase {

    static String id(JsonObject user) { return user.get("userId").getAsString(); }
    static String key(JsonObject user) { return user.get("authKey").getAsString(); }

    static JsonObject invite(JsonObject from, JsonObject to) {
        // The inviter's key sends the request, and the reply is the new game's JSON with its
        // gameId, rounds and topics.
        return call("POST", "api/games/invite_v2/" + id(to), key(from), null);
    }

    static JsonObject lastRound(JsonObject game) {
        JsonArray rounds = game.getAsJsonArray("rounds");
        // The last element of rounds is taken as the round now in play.
        return rounds.get(rounds.size() - 1).getAsJsonObject();
    }

    /** Both players pick a topic where it is theirs to pick and answer, round after round, until the game ends. */
    static void playThrough(String gameId, JsonObject a, JsonObject b) {
        // The loop count is fixed at four rather than read from the server. Each pass reloads the
        // game and lets whichever player the server names as currentTurnPlayerId play.
        for (int turn = 0; turn < 4; turn++) {
            JsonObject round = lastRound(call("GET", "api/games/" + gameId, key(a), null));
            play(gameId, id(a).equals(round.get("currentTurnPlayerId").getAsString()) ? a : b);
        }
    }

    /** The player in turn picks the first topic and answers nothing. */
    static void play(String gameId, JsonObject player) {
        JsonObject game = call("GET", "api/games/" + gameId, key(player), null);
        String roundId = lastRound(game).get("roundId").getAsString(), k = key(player);
        int topic = game.getAsJsonArray("topics").get(0).getAsJsonObject().get("topicId").getAsInt();
        call("GET", "api/games/" + gameId + "/rounds/" + roundId + "/selecttopic/" + topic, k, null);
        // An empty JSON object counts as answering nothing. The reply is read as a String rather
        // than parsed as an object.
        call("POST", "api/games/" + gameId + "/answers/" + roundId, k, "{}", String.class);
    }

    static int count(Dashboard dashboard, int list) {
        ListView view = dashboard.findViewById(list);
        // A list with no adapter yet counts as 0, so conditions can be polled before the first
        // load ends.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** Pull to refresh: SwipeRefreshLayout lets its listener be set but not read, and its pull animation never ends here. */
    static void pullToRefresh(Dashboard dashboard) {
        try {
            // Reading the private field and calling onRefresh directly avoids the pull gesture. A
            // renamed field becomes an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.findViewById(R.id.swipe_layout))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gamesAreSplitIntoMyTurnWaitingAndFinished() {
        JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo")), cy = createUser(uniqueName("cy"));
        // Expected split: me invites bo (me to play, so ready), cy invites me (cy to play, so
        // waiting), and a third game is played to its end (finished), one in each list.
        invite(me, bo);
        invite(cy, me);
        playThrough(invite(me, bo).get("gameId").getAsString(), me, bo);
        // The score is fetched directly first, so the number the dashboard shows and stores can be
        // compared with it.
        int points = call("GET", "api/location?lon=18.07&lat=59.33", key(me), null).get("rankingPoints").getAsInt();
        signIn(me);

        Dashboard dashboard = open(Dashboard.class);
        waitFor("three lists", () -> count(dashboard, R.id.game_list_finished) > 0 && count(dashboard, R.id.game_list_ready) > 0
                && count(dashboard, R.id.game_list_waiting) > 0);
        assertEquals(1, count(dashboard, R.id.game_list_ready));
        assertEquals(1, count(dashboard, R.id.game_list_waiting));
        assertEquals(1, count(dashboard, R.id.game_list_finished));
        assertEquals(View.GONE, dashboard.findViewById(R.id.text_no_active_games).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.finished_games_container).getVisibility());

        // The ranking score comes from GET /api/location, and the stored position is remembered.
        waitFor("the ranking score", () -> dashboard.findViewById(R.id.ranking_puff_container).getVisibility() == View.VISIBLE);
        // A non-zero score keeps the text and stored-value checks from passing on a default.
        assertFalse(points == 0);
        assertEquals(String.valueOf(points), text(dashboard, R.id.ranking_score_box));
        SharedPreferences prefs = app.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
        assertEquals(points, prefs.getInt("userscore", -1));
        assertTrue(prefs.getBoolean("haslocationSet", false));
    }

    @Test
    public void emptyTextPullToRefreshAndTheSixGameLimit() {
        JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo"));
        signIn(me);
        Dashboard dashboard = open(Dashboard.class);
        View empty = dashboard.findViewById(R.id.text_no_active_games);
        waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);

        // With six games, all of them me to play, the button still opens Invite. After bo's
        // invitation adds a seventh game, it shows the "Max antal matcher" dialog and starts
        // nothing.
        for (int i = 0; i < 6; i++) invite(me, bo);
        pullToRefresh(dashboard);
        waitFor("six games after refresh", () -> count(dashboard, R.id.game_list_ready) == 6);
        assertEquals(View.GONE, empty.getVisibility());
        tap(dashboard, R.id.create_new_game_button);
        // getNextStartedActivity consumes the intent, so the later assertNull sees only what the
        // second tap started.
        assertEquals(Invite.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        invite(bo, me);
        pullToRefresh(dashboard);
        waitFor("the seventh game", () -> count(dashboard, R.id.game_list_waiting) == 1);
        tap(dashboard, R.id.create_new_game_button);
        assertEquals("Max antal matcher", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void rowsShowTheirOwnGameAndAReloadEmptiesAGroupThatLostItsGames() {
        JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo")), cy = createUser(uniqueName("cy"));
        String[] games = {invite(me, bo).get("gameId").getAsString(), invite(me, cy).get("gameId").getAsString()};
        signIn(me);
        Dashboard dashboard = open(Dashboard.class);
        waitFor("my two turns", () -> count(dashboard, R.id.game_list_ready) == 2);
        ListView ready = dashboard.findViewById(R.id.game_list_ready);
        // Row 1 is drawn into row 0's recycled view. It must show the same opponent name as a
        // freshly drawn row 1.
        View recycled = ready.getAdapter().getView(1, ready.getAdapter().getView(0, null, ready), ready);
        assertEquals(((TextView) ready.getAdapter().getView(1, null, ready).findViewById(R.id.player_2_username)).getText(),
                ((TextView) recycled.findViewById(R.id.player_2_username)).getText());

        // After me plays both games they are bo's turn, so a reload must move both to waiting and
        // leave ready empty.
        for (String game : games) play(game, me);
        pullToRefresh(dashboard);
        waitFor("both games waiting", () -> count(dashboard, R.id.game_list_waiting) == 2);
        assertEquals(0, count(dashboard, R.id.game_list_ready));
    }

    @Test
    public void storedUnfinishedRoundIsSubmittedWhenDashboardOpens() {
        JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo"));
        JsonObject game = invite(me, bo);
        String gameId = game.get("gameId").getAsString(), roundId = lastRound(game).get("roundId").getAsString();
        int topic = game.getAsJsonArray("topics").get(0).getAsJsonObject().get("topicId").getAsInt();
        JsonObject chosen = call("GET", "api/games/" + gameId + "/rounds/" + roundId + "/selecttopic/" + topic, key(me), null);
        // Builds one Answer for each question of the chosen round, each holding -1 as its single
        // value.
        DefaultAnswerSet answers = new DefaultAnswerSet();
        for (JsonElement q : lastRound(chosen).getAsJsonArray("questions")) {
            String questionId = q.getAsJsonObject().get("questionId").getAsString();
            answers.addAnswer(new Answer(questionId, new ArrayList<>(List.of(-1)), false, id(me), true, 0));
        }
        signIn(me);
        // The round is stored before Dashboard opens. Opening it must then submit the round to the
        // server and remove all three started_round keys.
        new CheatPolice().setStartedRound(app, gameId, roundId, answers);

        open(Dashboard.class);
        // Submission is confirmed from the server's side, by bo becoming the player in turn.
        waitFor("the round submitted", () -> id(bo).equals(
                lastRound(call("GET", "api/games/" + gameId, key(me), null)).get("currentTurnPlayerId").getAsString()));
        SharedPreferences prefs = app.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("started_round_gameId") || prefs.contains("started_round_roundId")
                || prefs.contains("started_round_answerset"));
    }
}
