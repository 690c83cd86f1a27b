/*
 * Tests the location update, ranking and map screens against the API with two fresh users per
 * test, placed close together at coordinates that differ from test to test. Helpers place the
 * users, play a draw between them so both get points, and feed GPS and network fixes through the
 * shadow LocationManager. Assertions compare what the screens show with the rankings, locations
 * and share URL the server returns. The map tests swap in a WebViewClient that records each script
 * the page is given as a loaded URL.
 */
package com.pellarel.genifejden;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Update location, the five rankings, one ranking list and the street map. */
public class RankingTest extends AppTestCase {
    /**
     * Static, so it outlives the per-test instances; each call to neighbours() takes the next
     * value and so a cell of its own.
     */
    private static int places;
    private JsonObject me, other;
    /**
     * The base point for this test, set by neighbours() and moved by some tests.
     */
    private double lat, lon;

    private static String key(JsonObject u) { return u.get("authKey").getAsString(); }
    private static String id(JsonObject u) { return u.get("userId").getAsString(); }
    private static String name(JsonObject u) { return u.get("username").getAsString(); }
    private static int shown(Activity screen, int id) { return screen.findViewById(id).getVisibility(); }

    private static void locate(JsonObject u, double lat, double lon) {
        call("GET", "api/location?lon=" + lon + "&lat=" + lat, key(u), null);
    }

    /** Signs in "bo"; "anna" is placed two houses on along his street, in a 10-degree cell of this test's own. */
    private void neighbours(boolean placeMe) {
        me = createUser(uniqueName("bo"));
        other = createUser(uniqueName("anna"));
        lat = -44.9952;
        // Each call moves 10 degrees east: the first gives -175.4952, the second -165.4952, and so
        // on.
        lon = -175.4952 + 10 * places++;
        // anna is 0.002 degrees north and east of the base point.
        locate(other, lat + 0.002, lon + 0.002);
        // When placeMe is false, bo has no location on the server, as the location update tests
        // need.
        if (placeMe) locate(me, lat, lon);
        signIn(me);
    }

    /** The two play a game through without answering: a draw, 5 ranking points each. */
    private void playDraw() {
        String game = "api/games/" + call("POST", "api/games/invite_v2/" + id(other), key(me), null).get("gameId").getAsString();
        // Each pair names who picks the topic and then the order of answering; the second pass
        // starts with other, so each player picks once.
        for (JsonObject[] turn : new JsonObject[][] {{me, other}, {other, me}}) {
            JsonArray rounds = call("GET", game, key(me), null).getAsJsonArray("rounds");
            // The last round in the game's list is taken as the one in play.
            String round = rounds.get(rounds.size() - 1).getAsJsonObject().get("roundId").getAsString();
            call("GET", game + "/rounds/" + round + "/selecttopic/1000", key(turn[0]), null);
            // Both post an empty object as their answers, in the pair's order.
            for (JsonObject player : turn) call("POST", game + "/answers/" + round, key(player), "{}", String.class);
        }
    }

    /**
     * bo's location as the server stores it.
     */
    private JsonObject stored() { return call("GET", "api/location", key(me), null); }

    private ShadowLocationManager device() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private Location fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        return fix;
    }

    private Dashboard dashboard() {
        Dashboard dashboard = open(Dashboard.class);
        // The ranking puff turns visible once the dashboard has shown the user's score.
        waitFor("the score", () -> shown(dashboard, R.id.ranking_puff_container_button) == VISIBLE);
        return dashboard;
    }

    @Test
    public void unplacedUserUpdatesLocationAndReachesTheRankings() {
        neighbours(false);
        Dashboard dashboard = dashboard();
        // The draw is played after the dashboard has shown its score, so the 5 points asserted
        // below come from a later load.
        playDraw();
        tap(dashboard, R.id.button_ranking);
        LocationUpdate update = follow(dashboard, LocationUpdate.class);
        device().setProviderEnabled(GPS_PROVIDER, true);
        // GPS is on with a last known fix at the base point, so the lookup has a fix ready when
        // tapped.
        device().setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER));
        tap(update, R.id.login_user1_button);
        RankingMain ranking = follow(update, RankingMain.class);
        // The delta of 0 asks for the fix's latitude to reach the server unchanged.
        assertEquals(lat, stored().get("latitude").getAsDouble(), 0);
        SharedPreferences prefs = app.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("haslocationSet", false));
        assertEquals(5, prefs.getInt("userscore", 0));
        assertEquals("5", text(ranking, R.id.ranking_points));
        assertEquals("Laddar topplistor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookupFailsWithoutProviderOrFixAndTakesALateFix() {
        neighbours(false);
        open(RankingMain.class);
        // With no stored location, RankingMain shows this toast.
        waitFor("the error toast", () -> "Uppdatera din position för att se topplistorna".equals(ShadowToast.getTextOfLatestToast()));

        LocationUpdate update = open(LocationUpdate.class);
        // With both providers off, the lookup fails at once: the fail text replaces the default
        // text, and the button stays.
        device().setProviderEnabled(GPS_PROVIDER, false);
        device().setProviderEnabled(NETWORK_PROVIDER, false);
        tap(update, R.id.login_user1_button);
        assertEquals(VISIBLE, shown(update, R.id.lookup_fail_text));
        assertEquals(GONE, shown(update, R.id.lookup_default_text));
        assertEquals(VISIBLE, shown(update, R.id.login_user1_button));

        // A provider without a fix: the lookup waits, then gives up after its time-out.
        device().setProviderEnabled(NETWORK_PROVIDER, true);
        tap(update, R.id.login_user1_button);
        assertEquals(VISIBLE, shown(update, R.id.progressBar));
        // After 19 s the lookup is still waiting with the button hidden; one more second reaches
        // its time-out, which removes the progress bar and brings the button back.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertEquals(GONE, shown(update, R.id.login_user1_button));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GONE, shown(update, R.id.progressBar));
        assertEquals(VISIBLE, shown(update, R.id.login_user1_button));

        // A fix that comes while the lookup waits is used.
        tap(update, R.id.login_user1_button);
        // The simulated fix arrives while the lookup waits, and the screen goes on to RankingMain.
        device().simulateLocation(fix(NETWORK_PROVIDER));
        follow(update, RankingMain.class);
        assertEquals(lon, stored().get("longitude").getAsDouble(), 0);
    }

    @Test
    public void rankingsShowPlacePlacementAndMedalPerList() {
        neighbours(true);
        Dashboard dashboard = dashboard();
        tap(dashboard, R.id.button_ranking);
        RankingMain ranking = follow(dashboard, RankingMain.class);
        // The Base name being filled is taken as the sign that all the lists are in.
        waitFor("the lists", () -> text(ranking, R.id.topListBaseName).length() > 0);
        // The server's lists are indexed in the same order as rows: Country, Locality,
        // SubLocality, Route, Base.
        JsonArray lists = call("GET", "api/location/ranking", key(me), null, JsonArray.class);
        String[] rows = {"Country", "Locality", "SubLocality", "Route", "Base"};
        for (int i = 0; i < rows.length; i++) {
            // Same points: "anna" is first wherever she is; alone in his house, "bo" is first there.
            boolean first = i == 4;
            // The Route row's name is prefixed "på ", the others "i ".
            assertEquals((i == 3 ? "på " : "i ") + lists.get(i).getAsJsonObject().get("name").getAsString(), text(ranking, view(rows[i] + "Name")));
            assertEquals(first ? "#1" : "#2", text(ranking, view(rows[i] + "Placement")));
            ImageView medal = ranking.findViewById(view(rows[i] + "Medal"));
            assertEquals(VISIBLE, medal.getVisibility());
            // A crown for first place, the top-ten badge for second.
            assertEquals(first ? R.drawable.badge_crown : R.drawable.badge_topten, shadowOf(medal.getDrawable()).getCreatedFromResId());
        }

        tap(ranking, R.id.topListLocality);
        assertEquals("Locality", follow(ranking, RankingList.class).getIntent().getStringExtra("RANKING_LIST_TYPE"));
        tap(ranking, R.id.mapview_button);
        assertEquals(MapViewRanking.class.getName(), shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());
        tap(ranking, R.id.update_location);
        LocationUpdate update = follow(ranking, LocationUpdate.class);
        assertEquals(VISIBLE, shown(update, R.id.lookup_change_location));
    }

    private int view(String row) {
        // Resolves ids such as topListRouteName from their names, so the loop can build them per
        // row.
        return app.getResources().getIdentifier("topList" + row, "id", app.getPackageName());
    }

    @Test
    public void rankingListShowsItsEntriesAndSharesItsUrl() {
        neighbours(true);
        playDraw();
        RankingMain ranking = open(RankingMain.class);
        // Waiting for "#2" on the Route row makes sure the lists include the draw's points.
        waitFor("the lists", () -> text(ranking, R.id.topListRoutePlacement).equals("#2"));
        tap(ranking, R.id.topListRoute);
        RankingList list = follow(ranking, RankingList.class);
        assertEquals(text(ranking, R.id.topListRouteName), "på " + text(list, R.id.ranking_list_name));
        ListView rows = list.findViewById(R.id.ranking_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Each row reads place, name and points; with equal points anna stands above bo.
        assertEquals("#1 " + name(other) + " 5", rows.getAdapter().getItem(0));
        assertEquals("#2 " + name(me) + " 5", rows.getAdapter().getItem(1));

        tap(list, R.id.share_ranking_button);
        Intent[] chooser = new Intent[1];
        // The chooser may start only later, so it is polled; the one-element array lets the lambda
        // keep the intent.
        waitFor("the share chooser", () -> (chooser[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the URL the server gives for the Route list.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + call("GET",
                "api/location/ranking/shareurl?listType=Route", key(me), null, String.class)));
    }

    /** Opens the street map as open() does; a client notes each script the screen loads once onResume asks for the list. */
    private List<String> mapScripts(int count) {
        // Built by hand and stopped after create, so the client can be swapped before onResume
        // runs.
        current = Robolectric.buildActivity(MapViewRanking.class, new Intent(app, MapViewRanking.class)).create();
        screens.add(current);
        WebView web = current.get().findViewById(R.id.webview);
        // The page URL carries bo's id and asks for fullscreen mode.
        assertEquals(serverUrl + "gameutility/map/turf/" + id(me) + "?mode=fullscreen", shadowOf(web).getLastLoadedUrl());
        List<String> js = new ArrayList<>();
        // The page-load callbacks go to the screen's own client before it is replaced.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                js.add(url);
            }
        });
        current.start().postCreate(null).resume().visible();
        // count is 5 with a neighbour (two markers, centre, circle and bounds) and 4 for a user
        // alone.
        waitFor("markers, centre, circle and bounds", () -> js.size() == count);
        return js;
    }

    @Test
    public void streetMapDrawsTheNeighboursAndFitsBoundsAroundThem() {
        neighbours(true);
        List<String> js = mapScripts(5);
        // Each marker is named by its user's id and placed at that user's position.
        String mine = "LatLng(" + lat + ", " + lon + ")", hers = "LatLng(" + (lat + 0.002) + ", " + (lon + 0.002) + ")";
        for (String[] marker : new String[][] {{id(me), mine}, {id(other), hers}}) {
            assertTrue(js.stream().anyMatch(s -> s.contains("var marker" + marker[0] + " =") && s.contains(marker[1])));
        }
        double distance = 0;
        // The circle's radius is expected to be the largest distance in the Route list.
        for (JsonElement e : call("GET", "api/location/ranking?list=Route", key(me), null, JsonArray.class))
            distance = Math.max(distance, e.getAsJsonObject().get("distance").getAsDouble());
        // The fourth and fifth scripts are the circle and the bounds.
        String circle = js.get(3), bounds = js.get(4);
        assertTrue(circle, circle.contains("google.maps.Circle") && circle.contains("radius: " + distance + ",") && circle.contains(mine));
        // The bounds run from bo's point in the south-west to anna's in the north-east, since she
        // is 0.002 degrees further along both axes.
        assertTrue(bounds, bounds.contains("map.fitBounds") && bounds.contains("swPoint = new google.maps." + mine)
                && bounds.contains("nePoint = new google.maps." + hers));
    }

    @Test
    public void streetMapOfAUserAloneOnTheStreetFitsBoundsAroundThemself() {
        neighbours(false);
        // Moving bo 5 degrees east keeps him in this test's 10-degree cell but alone on his
        // street.
        lon += 5;
        locate(me, lat, lon);
        List<String> js = mapScripts(4);
        String mine = "LatLng(" + lat + ", " + lon + ")";
        assertTrue(js.get(0), js.get(0).contains("var marker" + id(me) + " =") && js.get(0).contains(mine));
        // Both corners of the bounds are bo's own point.
        assertTrue(js.get(3), js.get(3).contains("swPoint = new google.maps." + mine) && js.get(3).contains("nePoint = new google.maps." + mine));
    }
}
