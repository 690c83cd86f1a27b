/*
 * Tests the Invite screen and its search screen against the game API. In each test a user is
 * created and signed in, the screen is opened, and a tap on a listed opponent, the random button
 * or a search result is followed to the new game's score board. The game id that board was started
 * with is then fetched from the server to check who was invited. The share button is checked only
 * by the chooser intent it starts.
 */
package com.pellarel.genifejden;

import static com.pellarel.genifejden.DashboardTest.id;
import static com.pellarel.genifejden.DashboardTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Inviting a recent opponent, a random one, friends by share, and a searched user. */
public class InviteTest extends AppTestCase {

    /**
     * getChildAt counts laid-out rows, so the row must be on screen before its username text is
     * read.
     */
    static String rowName(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.friend_username)).getText().toString();
    }

    /** Follows the screen to the new game's board and returns the game as the server holds it for the user. */
    JsonObject boardOfNewGame(Activity from, JsonObject me) {
        // The GAME_ID extra of the board's starting intent names the game that was just created.
        String gameId = follow(from, GameScoreBoard.class).getIntent().getStringExtra("GAME_ID");
        return call("GET", "api/games/" + gameId, key(me), null);
    }

    static String opponentId(JsonObject game) {
        // Index 1 of players is the invited user when the signed-in user sent the invite.
        return game.getAsJsonArray("players").get(1).getAsJsonObject().get("userId").getAsString();
    }

    @Test
    public void recentOpponentIsListedAndInvitedByTap() {
        JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo"));
        // bo invites me, so bo becomes a recent opponent of me.
        call("POST", "api/games/invite_v2/" + id(me), key(bo), null);
        signIn(me);

        Invite invite = open(Invite.class);
        ListView list = invite.findViewById(R.id.friend_list);
        waitFor("recent opponents", () -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bo.get("username").getAsString(), rowName(list, 0));

        list.getChildAt(0).performClick();
        assertEquals("Startar ett nytt spel...", ShadowToast.getTextOfLatestToast());
        JsonObject game = boardOfNewGame(invite, me);
        assertEquals(id(bo), opponentId(game));
        // The tap made a second game next to bo's invite.
        assertEquals(2, call("GET", "api/games", key(me), null, JsonArray.class).size());
    }

    @Test
    public void shareSendsAChooserAndRandomStartsAGame() {
        JsonObject me = createUser(uniqueName("anna"));
        // A second user exists, so the server has someone besides me to pick.
        createUser(uniqueName("bo"));
        signIn(me);
        Invite invite = open(Invite.class);

        tap(invite, R.id.invite_friends_button);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(me.get("username").getAsString()));

        tap(invite, R.id.create_random_game_button);
        JsonObject game = boardOfNewGame(invite, me);
        // me is player 1 of the random game, and that game comes first in me's list.
        assertEquals(id(me), game.getAsJsonArray("players").get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals(game.get("gameId"), call("GET", "api/games", key(me), null, JsonArray.class)
                .get(0).getAsJsonObject().get("gameId"));
    }

    @Test
    public void searchedFriendIsListedAndInvitedByTap() {
        JsonObject me = createUser(uniqueName("anna"));
        String name = uniqueName("sok");
        // Both names begin with the query; the one ending in "a" is expected as the first result.
        JsonObject first = createUser(name + "a");
        createUser(name + "b");
        signIn(me);
        Invite invite = open(Invite.class);
        tap(invite, R.id.search_friend_button);
        SearchFriend search = follow(invite, SearchFriend.class);

        type(search, R.id.search_query, name);
        tap(search, R.id.search_button);
        ListView list = search.findViewById(R.id.search_result_list);
        waitFor("search results", () -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(name + "a", rowName(list, 0));

        list.getChildAt(0).performClick();
        assertEquals(id(first), opponentId(boardOfNewGame(search, me)));
    }
}
