/*
 * Tests the game screens against the game API that call() reaches. Helpers create two users, send
 * invites and play whole turns straight through the API, so each test can put a game in a known
 * state before it opens GameScoreBoard, TopicSelection or QuizRound as the signed-in user. Screen
 * helpers find question fragments by their container ids, tap only views that are shown, and
 * advance the main looper's clock by hand. The choreographer is paused first, so animated progress
 * bars cannot race the answer timers. Assertions compare what the screens show with the game the
 * server returns, including the scores it computed for submitted answers.
 */
package com.pellarel.genifejden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobeta.android.dslv.DragSortListView;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.Option;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.questionfragments.BaseQuestionFragment;
import com.pellarel.genifejden.services.GameService;
import com.pellarel.genifejden.util.TopicManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import roboguice.RoboGuice;
import standin.GameServer;

/** The score board, choosing a topic, playing a round, cancelling and a rematch. */
public class GameTest extends AppTestCase {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own pair of fresh
     * users; me is the inviter in finished() and the signed-in user in the screen tests.
     */
    private final JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo"));

    static String key(JsonObject u) { return u.get("authKey").getAsString(); }

    /**
     * Posts an invite from `from` to the user id of `to`, and returns the id of the game that the
     * reply names.
     */
    static String invite(JsonObject from, JsonObject to) {
        return call("POST", "api/games/invite_v2/" + to.get("userId").getAsString(), key(from), null).get("gameId").getAsString();
    }

    /**
     * Fetches the game with the key of `as`, so the reply is the game as that player sees it.
     */
    static JsonObject game(String gameId, JsonObject as) { return call("GET", "api/games/" + gameId, key(as), null); }

    static JsonObject o(JsonElement e) { return e.getAsJsonObject(); }

    /**
     * Returns the first round whose state is "1", the round the turn helpers play in, or null when
     * no round has that state.
     */
    static JsonObject openRound(JsonObject game) {
        for (JsonElement r : game.getAsJsonArray("rounds")) if (o(r).get("state").getAsString().equals("1")) return o(r);
        return null;
    }

    /** One turn on the player's own device: the first topic if none is chosen, then all answers right or all wrong. */
    static void turn(String gameId, JsonObject player, boolean right) {
        // The game is read afresh as this player, so the open round and its topic id include every
        // earlier turn.
        JsonObject g = game(gameId, player), r = openRound(g), set = new JsonObject();
        String round = "api/games/" + gameId + "/rounds/" + r.get("roundId").getAsString() + "/selecttopic/";
        // A topic id of 0 means no topic is chosen yet: the player selects the game's first topic,
        // and the open round is read again from that call's reply, so its topic and questions are
        // current.
        if (r.get("topicId").getAsInt() == 0) r = openRound(call("GET", round + o(g.getAsJsonArray("topics").get(0)).get("topicId"), key(player), null));
        set.add("answers", new JsonArray());
        for (JsonElement q : r.getAsJsonArray("questions")) {
            JsonObject a = new JsonObject();
            a.add("questionId", o(q).get("questionId"));
            // A right answer sends back the server's own correctAnswers list for the question; a
            // wrong one sends an empty list.
            a.add("answer", right ? o(q).get("correctAnswers") : new JsonArray());
            set.getAsJsonArray("answers").add(a);
        }
        // The answer set goes to the open round's id; the reply is read as a String and not used.
        call("POST", "api/games/" + gameId + "/answers/" + r.get("roundId").getAsString(), key(player), set.toString(), String.class);
    }

    /**
     * Plays a whole game between me (the inviter) and bo through the API and returns its id; every
     * answer by me is right or wrong by meRight, and every answer by bo by boRight.
     */
    String finished(boolean meRight, boolean boRight) {
        String gameId = invite(me, bo);
        // Each pass fetches the game again and loops while its state is "1"; whichever player the
        // open round's currentTurnPlayerId names plays one turn.
        for (JsonObject g; (g = game(gameId, me)).get("state").getAsString().equals("1"); ) {
            boolean mine = openRound(g).get("currentTurnPlayerId").equals(me.get("userId"));
            turn(gameId, mine ? me : bo, mine ? meRight : boRight);
        }
        return gameId;
    }

    /**
     * Opens the board for the game and waits until it has loaded, so callers can read its views at
     * once.
     */
    GameScoreBoard board(String gameId) {
        GameScoreBoard board = open(GameScoreBoard.class, new Intent(app, GameScoreBoard.class).putExtra("GAME_ID", gameId));
        waitFor("the board", () -> board.game != null);
        return board;
    }

    /**
     * Moves the paused main looper's clock on by ms and runs every task that falls due in that
     * span, answer time-outs included.
     */
    static void pass(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Progress bars animate all the answer time, and each frame would move the host's clock past the timers at once. */
    static void holdClock() { ShadowChoreographer.setPaused(true); }

    /** A wait in which time passes frame by frame, as for a user. */
    static BooleanSupplier ticking(BooleanSupplier condition) {
        // Each poll of waitFor first lets 16 ms pass, about one frame, so timers and posted work
        // go on while the condition is awaited.
        return () -> {
            pass(16);
            return condition.getAsBoolean();
        };
    }

    /**
     * The three questions of a round sit in the containers question_1_fragment to
     * question_3_fragment of the round's fragment manager.
     */
    static BaseQuestionFragment q(QuizRound quiz, int id) { return (BaseQuestionFragment) quiz.getSupportFragmentManager().findFragmentById(id); }

    /**
     * isShown is true only when the view and all of its ancestors are visible, so a question in a
     * hidden container reports false.
     */
    static boolean shown(BaseQuestionFragment q, int id) { return q.getView().findViewById(id).isShown(); }

    static String text(BaseQuestionFragment q, int id) { return ((TextView) q.getView().findViewById(id)).getText().toString(); }

    /**
     * The assertion makes a tap on a hidden view fail the test rather than pass unseen; the 50 ms
     * afterwards let the click's posted work run.
     */
    static void tapIn(BaseQuestionFragment q, int id) {
        assertTrue(shown(q, id));
        q.getView().findViewById(id).performClick();
        pass(50);
    }

    /** The option buttons carry their options' ids: taps the right one, then next. */
    static void answerFirstTwo(QuizRound quiz) {
        // Only questions 1 and 2 are answered here; each test handles question 3, the sort
        // question, itself.
        for (int id : new int[] {R.id.question_1_fragment, R.id.question_2_fragment}) {
            tapIn(q(quiz, id), q(quiz, id).question.getCorrectAnswers().get(0));
            tapIn(q(quiz, id), R.id.next_button);
        }
    }

    /** Puts the sort list in this order of option ids as a drop does: remove, then insert. */
    @SuppressWarnings("unchecked")
    static void sort(BaseQuestionFragment q3, List<Integer> ids) {
        // The input adapter is the list the DragSortListView shows, so moving items in it reorders
        // the screen.
        ArrayAdapter<Option> adapter = (ArrayAdapter<Option>) ((DragSortListView) q3.getView().findViewById(R.id.listview)).getInputAdapter();
        // For each target slot the wanted id is searched from that slot on and moved there; slots
        // before it already hold their ids. Example: items [7,5,9] and ids [5,9,7]: to=0 finds 5
        // at 1, giving [5,7,9]; to=1 finds 9 at 2, giving [5,9,7]; to=2 finds 7 in place.
        for (int to = 0; to < ids.size(); to++)
            for (int from = to; from < adapter.getCount(); from++)
                if (adapter.getItem(from).getId() == ids.get(to)) {
                    Option item = adapter.getItem(from);
                    adapter.remove(item);
                    adapter.insert(item, to);
                }
        // The 100 ms let the adapter's change notifications and the relayout run.
        pass(100);
    }

    /** bo has played round 1, so the board's play button leads straight to the round. */
    QuizRound quiz(String gameId) {
        // After bo's wrong turn in round 1, me is in turn, so the board's play button can open the
        // round.
        turn(gameId, bo, false);
        signIn(me);
        GameScoreBoard board = board(gameId);
        // The clock is held before the round opens, so its question timers advance only when
        // pass() moves time.
        holdClock();
        tap(board, R.id.dummy_button);
        // follow picks up the activity the board started on the tap and returns it as a QuizRound.
        return follow(board, QuizRound.class);
    }

    /** My scores in the closed round 1 as the server computed them (I am the second player). */
    List<Integer> myScores(String gameId) {
        JsonObject round = o(game(gameId, me).getAsJsonArray("rounds").get(0));
        // Asserting state "2" first makes the test fail plainly if round 1 is still open.
        assertEquals("2", round.get("state").getAsString());
        List<Integer> out = new ArrayList<>();
        // answerSets index 1 is the second player's set; the scores are gathered in question
        // order.
        for (JsonElement a : o(round.getAsJsonArray("answerSets").get(1)).getAsJsonArray("answers")) out.add(o(a).get("score").getAsInt());
        return out;
    }

    @Test
    public void scoreBoardShowsTheGameAndReloadsOnRefresh() throws Exception {
        // bo is given a location, so the board has one to show for player 2.
        call("GET", "api/location?lon=18.07&lat=59.33", key(bo), null);
        String gameId = invite(me, bo);
        // All-right answers score 1, 2 and 4 (see playingARoundSubmitsTheAnswers), hence the total
        // "7" and the "4p" in the round's third box.
        turn(gameId, me, true);
        signIn(me);
        GameScoreBoard board = board(gameId);
        ListView rounds = board.findViewById(R.id.list);
        // Joining both names checks both of them and their order with one assertion: me, the
        // inviter, is player 1.
        assertEquals(me.get("username").getAsString() + bo.get("username").getAsString(),
                text(board, R.id.player_1_name) + text(board, R.id.player_2_name));
        assertEquals(o(game(gameId, me).getAsJsonArray("players").get(1)).get("location").getAsString(), text(board, R.id.player_2_location));
        assertEquals("7", text(board, R.id.player_1_total_score));
        assertEquals(1, rounds.getAdapter().getCount());
        View row = rounds.getAdapter().getView(0, null, rounds);
        // The box read here is child 2 of the first child of round_container_1 in the row for
        // round 1.
        TextView box = (TextView) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.round_container_1)).getChildAt(0)).getChildAt(2);
        assertEquals("4p", box.getText().toString());
        box.performClick();
        // Tapping a score box opens a dialog that lists the round's questions and options.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Frågor och alternativ"));
        // The play button is hidden while bo is in turn.
        assertEquals(View.GONE, board.findViewById(R.id.dummy_button).getVisibility());

        // Two turns by bo close round 1 and play bo's half of round 2, so the reload brings two
        // rounds with me in turn.
        turn(gameId, bo, false);
        turn(gameId, bo, false);
        // A pull's animation never ends in this host: its listener is called as that end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of SwipeRefreshLayout, so reflection is the way to reach
        // the board's refresh listener.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(board.findViewById(R.id.swipe_layout))).onRefresh();
        // The reload is awaited until two rows show, which proves that the fetched game replaced
        // the old one.
        waitFor("the reloaded rounds", () -> rounds.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, board.findViewById(R.id.dummy_button).getVisibility());
        // A row recycled from the closed round 1 shows open round 2, where I am awaited.
        View recycled = rounds.getAdapter().getView(1, rounds.getAdapter().getView(0, null, rounds), rounds);
        // The recycled row must show the marker that player 1 is awaited, not keep round 1's
        // state.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.waiting_for_player_1).getVisibility());
    }

    @Test
    public void roundAndBoardOfAGameTheOpponentCancelledLeadToTheDashboard() {
        String gameId = invite(bo, me);
        // bo cancels through the API before me ever opens the game.
        call("GET", "api/games/cancel/" + gameId, key(bo), null, String.class);
        signIn(me);
        // With the repository cleared, no cached copy of the game exists when the round screen
        // opens.
        RoboGuice.getInjector(app).getInstance(GameRepository.class).clearGames();
        holdClock();
        QuizRound quiz = open(QuizRound.class, new Intent(app, QuizRound.class).putExtra("GAME_ID", gameId));
        // The round only finishes after posted work runs, so time has to pass while the test
        // waits.
        waitFor("the round closed", ticking(quiz::isFinishing));
        assertEquals(Dashboard.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        current.pause().stop().destroy(); // as the system does with a finished screen
        GameScoreBoard board = open(GameScoreBoard.class, new Intent(app, GameScoreBoard.class).putExtra("GAME_ID", gameId));
        // Peeking leaves the intent in place for the assertion that takes it next.
        waitFor("the dashboard", ticking(() -> shadowOf(board).peekNextStartedActivity() != null));
        assertEquals(Dashboard.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheRoundStopsTheAnswerTimers() {
        String gameId = invite(bo, me);
        QuizRound quiz = quiz(gameId);
        int[] questions = {R.id.question_1_fragment, R.id.question_2_fragment};
        // Pass 0 leaves with question 1 unanswered; pass 1 reopens, answers question 1 and leaves
        // on 2; pass 2 answers 1 and 2 and leaves on 3.
        for (int answered = 0; answered <= 2; answered++) {
            if (answered > 0) {
                // From the second pass on, the round is reopened directly; `again` is a final copy
                // for the lambda, because quiz changes between passes.
                QuizRound again = quiz = open(QuizRound.class, new Intent(app, QuizRound.class).putExtra("GAME_ID", gameId));
                waitFor("the questions", ticking(() -> q(again, R.id.question_1_fragment).question != null));
            }
            for (int i = 0; i < answered; i++) {
                tapIn(q(quiz, questions[i]), q(quiz, questions[i]).question.getCorrectAnswers().get(0));
                tapIn(q(quiz, questions[i]), R.id.next_button);
            }
            // The question on screen is left unanswered: its time-out must not reach the detached fragment.
            current.pause().stop().destroy();
            // current is cleared, since this screen is already destroyed.
            current = null;
            // The 30 s cover the answer timers; the question time-outs in the time-out test fire
            // within 15 s.
            pass(30000);
        }
        // The round still waits for me, so no screen that was left sent answers to the server.
        assertEquals(me.get("userId"), openRound(game(gameId, me)).get("currentTurnPlayerId"));
    }

    @Test
    public void finishedGameShowsWinLossOrDrawAndPoints() {
        // A win, a loss and a draw for me, each played to the end through the API before anyone
        // signs in.
        String[] games = {finished(true, false), finished(false, true), finished(true, true)};
        // Each string joins the title, knowledge points, match points and ranking total: for the
        // win, +14p plus +10p gives +24 poäng; the draw keeps +14p but earns only +5p, giving +19.
        String[] shown = {"Vinst!+14p+10p+24 poäng", "Förlust!0p0p0 poäng", "Oavgjort!+14p+5p+19 poäng"};
        signIn(me);
        for (int i = 0; i < games.length; i++) {
            GameScoreBoard board = board(games[i]);
            assertEquals(shown[i], text(board, R.id.summary_title) + text(board, R.id.game_knowledge_points)
                    + text(board, R.id.game_match_points) + text(board, R.id.game_ranking_total_points));
            // A finished game lists every round of the server's game.
            assertEquals(GameServer.ROUNDS, ((ListView) board.findViewById(R.id.list)).getAdapter().getCount());
            assertEquals(View.GONE, board.findViewById(R.id.dummy_button).getVisibility());
            assertEquals(View.VISIBLE, board.findViewById(R.id.rematch_button).getVisibility());
        }
    }

    @Test
    public void choosingATopicOpensTheRoundAlsoAfterTheCacheWasCleared() {
        String gameId = invite(me, bo);
        signIn(me);
        GameScoreBoard board = board(gameId);
        // The cache is cleared after the board has loaded, so the topic screen finds no cached
        // game and is still expected to show the topics.
        RoboGuice.getInjector(app).getInstance(GameRepository.class).clearGames();
        tap(board, R.id.dummy_button);
        TopicSelection selection = follow(board, TopicSelection.class);
        ViewGroup list = selection.findViewById(R.id.topic_list);
        JsonArray topics = game(gameId, me).getAsJsonArray("topics");
        waitFor("the loaded game's topics", () -> list.getChildCount() > 0);
        // There is one row per topic the server offers, in the same order, coloured and given an
        // icon by TopicManager from its topic id.
        assertEquals(topics.size(), list.getChildCount());
        for (int i = 0; i < topics.size(); i++) {
            int topic = o(topics.get(i)).get("topicId").getAsInt();
            assertEquals(TopicManager.getColor(app, topic), ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
            ImageView icon = list.getChildAt(i).findViewById(R.id.topic_icon);
            assertEquals(TopicManager.getIcon(topic), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Choosing the second topic must set it on the server's open round, and question 1 must
        // show that round's first question.
        list.getChildAt(1).performClick();
        QuizRound quiz = follow(selection, QuizRound.class);
        JsonObject round = openRound(game(gameId, me));
        assertEquals(o(topics.get(1)).get("topicId"), round.get("topicId"));
        assertEquals(o(round.getAsJsonArray("questions").get(0)).get("text").getAsString(), text(q(quiz, R.id.question_1_fragment), R.id.question_text));
    }

    @Test
    public void playingARoundSubmitsTheAnswers() {
        String gameId = invite(bo, me);
        QuizRound quiz = quiz(gameId);
        answerFirstTwo(quiz);
        BaseQuestionFragment q2 = q(quiz, R.id.question_2_fragment);
        // The correct box shows the question's points value as "+Np".
        assertEquals("+" + q2.question.getPointsValue() + "p", text(q2, R.id.score_box_correct));
        BaseQuestionFragment q3 = q(quiz, R.id.question_3_fragment);
        // Sorting into exactly the correct order and answering scores all four points.
        sort(q3, q3.question.getCorrectAnswers());
        tapIn(q3, R.id.answer);
        assertEquals("+4p", text(q3, R.id.score_box_correct));
        waitFor("the submission", ticking(() -> shown(q3, R.id.next_button)));
        tapIn(q3, R.id.next_button);
        // Tapping next on the last question leads back to this game's board.
        assertEquals(gameId, follow(quiz, GameScoreBoard.class).gameId);
        // The server's scores for the three right answers are 1, 2 and 4.
        assertEquals(List.of(1, 2, 4), myScores(gameId));
    }

    @Test
    public void unansweredQuestionsTimeOutAsWrongAndSortingScoresOptionsInPlace() {
        String gameId = invite(bo, me);
        turn(gameId, bo, false);
        signIn(me);
        // The clock is held before the round opens, so the timers run only in the steps below.
        holdClock();
        QuizRound quiz = open(QuizRound.class, new Intent(app, QuizRound.class).putExtra("GAME_ID", gameId));
        waitFor("the questions", ticking(() -> q(quiz, R.id.question_1_fragment).question != null));
        for (int id : new int[] {R.id.question_1_fragment, R.id.question_2_fragment}) {
            // 15 s with no tap let the question's timer run out, and the question is shown as
            // wrong.
            pass(15000);
            assertTrue(shown(q(quiz, id), R.id.score_box_incorrect));
            tapIn(q(quiz, id), R.id.next_button);
        }
        BaseQuestionFragment q3 = q(quiz, R.id.question_3_fragment);
        List<Integer> twoInPlace = new ArrayList<>(q3.question.getCorrectAnswers());
        // With four options, indexes 0 and 1 keep their places while 2 and 3 swap, so two options
        // are in place, which gives the +2p below.
        Collections.swap(twoInPlace, 2, 3);
        sort(q3, twoInPlace);
        // The 30 s let the sort question's timer run out, and the order is scored as it stands.
        pass(30000);
        assertEquals("+2p", text(q3, R.id.score_box_correct));
        waitFor("the submission", ticking(() -> shown(q3, R.id.next_button)));
        // That is 0 for each timed-out question and 2 for the half-sorted one.
        assertEquals(List.of(0, 0, 2), myScores(gameId));
    }

    @Test
    public void failedSubmissionOffersRetryAndA500GoesToTheDashboard() {
        String gameId = invite(bo, me);
        QuizRound quiz = quiz(gameId);
        answerFirstTwo(quiz);
        BaseQuestionFragment q3 = q(quiz, R.id.question_3_fragment);
        // The server refuses answers from the player not in turn (HTTP 400).
        app.getSharedPreferences("QuizUser", Context.MODE_PRIVATE).edit().putString("authkey", key(bo)).commit();
        tapIn(q3, R.id.answer);
        waitFor("the retry button", ticking(() -> shown(q3, R.id.retry_button)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Dina svar kunde inte skickas"));

        // A 500 reply is built by hand and posted on the bus as an ApiErrorEvent; GameService is
        // made with null arguments only to parse the detailed error.
        String url = serverUrl + "api/games/" + gameId + "/answers/1";
        byte[] body = "{\"message\":\"m\",\"errorCode\":1,\"httpStatusCode\":500}".getBytes();
        RetrofitError error = RetrofitError.httpError(url, new Response(url, 500, "x", Collections.emptyList(),
                new TypedByteArray("application/json", body)), new GsonConverter(new Gson()), String.class);
        BusProvider.getInstance().post(new ApiErrorEvent(error, new GameService(null, null, null, null).GetDetailedError(error)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hoppsan!"));
        // On this error the round starts the Dashboard, after the toast.
        assertEquals(Dashboard.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());

        // With me's key back in place, the retry is accepted.
        app.getSharedPreferences("QuizUser", Context.MODE_PRIVATE).edit().putString("authkey", key(me)).commit();
        tapIn(q3, R.id.retry_button);
        waitFor("the submission", ticking(() -> shown(q3, R.id.next_button)));
        // The third score depends on the unsorted order, so only the first two are checked.
        assertEquals(List.of(1, 2), myScores(gameId).subList(0, 2));
    }

    @Test
    public void opponentCancelsInRoundOne() {
        String gameId = invite(bo, me);
        turn(gameId, bo, true);
        signIn(me);
        GameScoreBoard board = board(gameId);
        assertEquals("0", text(board, R.id.player_2_total_score));
        tap(board, R.id.cancel_game_button);
        // Cancelling asks for confirmation, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRepository cache = RoboGuice.getInjector(app).getInstance(GameRepository.class);
        // Confirming empties the game cache; the dashboard is followed only after that.
        waitFor("the cleared cache", () -> cache.getAll().isEmpty());
        follow(board, Dashboard.class);
        // The cancelled game is gone from me's game list on the server.
        for (JsonElement g : call("GET", "api/games", key(me), null, JsonArray.class))
            assertNotEquals(gameId, o(g).get("gameId").getAsString());
    }

    @Test
    public void rematchOpensTheNewGame() {
        String gameId = finished(true, false);
        signIn(me);
        GameScoreBoard board = board(gameId);
        tap(board, R.id.rematch_button);
        GameScoreBoard fresh = follow(board, GameScoreBoard.class);
        waitFor("the new board", () -> fresh.game != null);
        // Rematch creates a new game with bo as player 2, and me may play it at once.
        assertNotEquals(gameId, fresh.gameId);
        assertEquals(bo.get("userId").getAsString(), fresh.game.getPlayers().get(1).getId());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.dummy_button).getVisibility());
    }
}
