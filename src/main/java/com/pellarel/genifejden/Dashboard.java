/*
 * Main screen for a signed-in user. Without a user id it opens sign-up and finishes. Otherwise it
 * binds its views, shows the avatar, score and name, and wires the buttons and swipe-to-refresh.
 * It talks to the rest of the app through an event bus: it posts LoadGamesEvent and
 * FetchLocationDataEvent, and it handles GamesLoadedEvent, LocationDataFetchedEvent and
 * ApiErrorEvent only while registered, between onResume and onPause. User state is shared through
 * MainApplication's static fields and the "QuizUser" preferences file.
 */
package com.pellarel.genifejden;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.adapters.GameStatusAdapter;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.types.GameStateType;
import com.pellarel.genifejden.customviews.BoldTextView;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.FetchLocationDataEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.events.LocationDataFetchedEvent;
import com.pellarel.genifejden.util.CheatPolice;
import com.pellarel.genifejden.util.GameUtils;
import com.pellarel.genifejden.util.PlayerUtils;
import com.pellarel.genifejden.util.SystemUiHider;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;

public class Dashboard extends RoboActivity {

    @Inject
    GameRepository gameRepository;

    @Inject
    GameUtils gameUtility;

    @Inject
    PlayerUtils playerUtility;

    /**
     * Each adapter is rebuilt from scratch on every onGamesLoaded call for the group it shows.
     */
    GameStatusAdapter adapterReady;
    GameStatusAdapter adapterWaiting;
    GameStatusAdapter adapterFinished;

    ListView gameListReady;
    ListView gameListWaiting;
    ListView gameListFinished;

    LinearLayout finishedGamesContainer;

    ImageView settingsButton;
    ImageView currentUserAvatar;

    /**
     * These two containers are shown in onCreate when the score is current, or in onRankingFetched
     * once a fresh score arrives.
     */
    LinearLayout rankingPuffContainer;
    LinearLayout rankingPuffContainerButton;


    CTAButton rankingButton;

    Button createGameButton;
    Button loginButton;

    TextView noActiveGamesText;

    BoldTextView rankingScoreBox;

    SwipeRefreshLayout swipeLayout;

    TextView userInfoText;

    /**
     * A new instance is made for each activity instance and is used only at the end of onCreate.
     */
    CheatPolice cheatPolice = new CheatPolice();

    /**
     * An instance of the Eventbus
     */
    private Bus mBus;

    /**
     * Image loader from universal
     */
    ImageLoader imageLoader;

    /**
     * Takes the shared bus from BusProvider on first use. A bus passed to setBus before then is
     * used instead, and a later setBus call replaces it.
     */
    private Bus getBus() {
        if (mBus == null) {
            mBus = BusProvider.getInstance();
        }
        return mBus;
    }

    public void setBus(Bus bus) {
        mBus = bus;
    }

    private SystemUiHider mSystemUiHider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        // With no user id, no views are bound and no listeners are set. finish() inside onCreate
        // makes Android destroy the activity without running onStart or onResume.
        if(MainApplication.currentUserId == null) {

            goToSignUp();
            finish();

        } else {

            gameListReady = (ListView)findViewById(R.id.game_list_ready);
            gameListWaiting = (ListView)findViewById(R.id.game_list_waiting);
            gameListFinished= (ListView)findViewById(R.id.game_list_finished);
            createGameButton = (Button)findViewById(R.id.create_new_game_button);
            settingsButton = (ImageView)findViewById(R.id.settings_button);

            rankingButton = (CTAButton)findViewById(R.id.button_ranking);

            loginButton = (Button)findViewById(R.id.authenticate_button);

            userInfoText = (TextView) findViewById(R.id.user);

            noActiveGamesText = (TextView) findViewById(R.id.text_no_active_games);

            finishedGamesContainer = (LinearLayout) findViewById(R.id.finished_games_container);

            rankingScoreBox = (BoldTextView) findViewById(R.id.ranking_score_box);

            currentUserAvatar = (ImageView) findViewById(R.id.current_user_avatar);

            rankingPuffContainer = (LinearLayout) findViewById(R.id.ranking_puff_container);
            rankingPuffContainerButton = (LinearLayout) findViewById(R.id.ranking_puff_container_button);

            //Universal image loader class
            imageLoader = ImageLoader.getInstance();

            // The image address is built from the user id with a "_small.png" suffix, and the
            // image loader fills the avatar view asynchronously.
            imageLoader.displayImage("https://avatars.example/" + MainApplication.currentUserId + "_small.png", currentUserAvatar);
            rankingScoreBox.setText(String.valueOf(MainApplication.currentScore));

            // Shows the username, then a space, then the user id.
            userInfoText.setText(MainApplication.currentUsername + " " + MainApplication.currentUserId);

            swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

            // A pull only posts the request. The spinner stops when onGamesLoaded or onSignInError
            // calls setRefreshing(false).
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getBus().post(new LoadGamesEvent());
                }
            });

            // When the score is stale, the ranking containers stay as the layout left them until
            // onRankingFetched makes them visible.
            if(MainApplication.scoreIsOutdated) {
                getBus().post(new FetchLocationDataEvent());
            } else {
                rankingPuffContainer.setVisibility(View.VISIBLE);
                rankingPuffContainerButton.setVisibility(View.VISIBLE);
            }

            // Kept so the anonymous click listener can pass the activity, not itself, as the
            // dialog's context.
            final Dashboard dashboard = this;

            createGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A repository with no game list skips the limit check and goes straight to
                    // the invite screen.
                    if(gameRepository.getAll() != null) {
                        ArrayList<Game> activeTurnGames = gameUtility.getTurnGames(gameRepository.getAll(), GameStateType.Active, MainApplication.currentUserId);
                        ArrayList<Game> waitingTurnGames = gameUtility.getWaitingGames(gameRepository.getAll(), GameStateType.Active, MainApplication.currentUserId);

                        // The limit counts active games on the user's turn plus active games
                        // waiting on others. For example, 4 + 3 = 7 is over 6 and shows the
                        // dialog, while 3 + 3 = 6 opens the invite screen.
                        if(activeTurnGames.size() + waitingTurnGames.size() > 6) {

                            AlertDialog alertDialog = new AlertDialog.Builder(dashboard).create();
                            alertDialog.setTitle("Max antal matcher");
                            alertDialog.setMessage("Du har redan över 4 matcher igång. Vänta tills något av spelen är avslutade innan du startar ett nytt.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            goToInviteBoard();
                        }

                    } else {
                        goToInviteBoard();
                    }

                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToSettingsBoard();
                }
            });

            rankingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasLocationSet is written by onRankingFetched. Without a location the button
                    // leads to LocationUpdate instead of the ranking screen.
                    if(!MainApplication.hasLocationSet) {
                        goToLocationUpdate();
                    } else {
                        goToRankingMain();
                    }
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLogin();
                }
            });

            // A started round is submitted through the bus only when a network connection is up
            // and cheatPolice reports one. Otherwise nothing is sent on this create.
            if (isNetworkAvailable() && cheatPolice.hasStartedRound(this)) {
                cheatPolice.submitStartedRound(this, getBus());
            }

        }


    }

    /**
     * Indicates whether network connectivity exists and it is possible to establish
     * connections and pass data.
     * @return {@code true} if network connectivity exists, {@code false} otherwise.
     */

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns true only when the "is_first_time_use" key is absent, and it writes the key at the
     * same time. Every later call sees the key and returns false. Only the key's presence matters,
     * since the stored value is always true.
     */
    public boolean isFirstAppUse() {
        boolean isFirstUse = false;
        // This is the same "QuizUser" file that onRankingFetched writes.
        SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);

        if(!settings.contains("is_first_time_use")) {
            isFirstUse = true;
        }

        if(isFirstUse) {
            SharedPreferences.Editor keyValuesEditor = settings.edit();

            keyValuesEditor.putBoolean("is_first_time_use", true);

            keyValuesEditor.commit();
        }

        return isFirstUse;
    }

    @Override
    public void onResume() {

        // Restores a stored login before the rest of onResume reads currentUserId.
        if(MainApplication.currentUserId == null) {
            ((MainApplication)getApplication()).setStoredLogin();
        }

        super.onResume();
        // Registering here and unregistering in onPause means every @Subscribe handler below runs
        // only while the activity is in the foreground.
        getBus().register(this);

        // Cached games are drawn at once by calling the handler directly, with no bus round trip.
        // A null or empty cache instead posts a load request and waits for GamesLoadedEvent.
        if(gameRepository.getAll() != null && gameRepository.getAll().size() != 0) {
            onGamesLoaded(new GamesLoadedEvent(gameRepository.getAll()));
        } else {
            getBus().post(new LoadGamesEvent());
        }
    }

    /**
     * Splits the loaded games into active games on the user's turn, active games waiting on
     * others, and finished games. Each non-empty group gets a new adapter and its list is resized
     * to show every row; an empty active group's list is emptied.
     */
    @Subscribe
    public void onGamesLoaded(GamesLoadedEvent event) {

        ArrayList<Game> turnGames = gameUtility.getTurnGames(event.getGames(), GameStateType.Active, MainApplication.currentUserId);
        ArrayList<Game> waitingGames = gameUtility.getWaitingGames(event.getGames(), GameStateType.Active, MainApplication.currentUserId);

        ArrayList<Game> finishedGames = gameUtility.getGames(event.getGames(),GameStateType.Finished);

        // Only active games decide this text. A user with only finished games still sees the
        // no-active-games message.
        if(turnGames.size() == 0 && waitingGames.size() == 0) {
            noActiveGamesText.setVisibility(View.VISIBLE);
        } else {
            noActiveGamesText.setVisibility(View.GONE);
        }

        if(turnGames.size() > 0) {
            adapterReady = new GameStatusAdapter(this,turnGames,this.getResources(), playerUtility, true);
            gameListReady.setAdapter(adapterReady);
            setListViewHeightBasedOnItems(gameListReady);

        } else {
            // The empty case resets the height to WRAP_CONTENT because an earlier call may have
            // fixed it in pixels for rows that are now gone.
            gameListReady.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gameListReady.setAdapter(null);
        }

        if(waitingGames.size() > 0) {
            adapterWaiting = new GameStatusAdapter(this,waitingGames,this.getResources(), playerUtility, true);
            gameListWaiting.setAdapter(adapterWaiting);
            setListViewHeightBasedOnItems(gameListWaiting);
        } else {
            gameListWaiting.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gameListWaiting.setAdapter(null);
        }

        if(finishedGames.size() > 0) {
            adapterFinished = new GameStatusAdapter(this, finishedGames, this.getResources(), playerUtility, false);
            gameListFinished.setAdapter(adapterFinished);
            setListViewHeightBasedOnItems(gameListFinished);
            finishedGamesContainer.setVisibility(View.VISIBLE);
        } else {
            // Only the container is hidden. The list keeps whatever adapter an earlier call set.
            finishedGamesContainer.setVisibility(View.GONE);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted once the lists reflect the latest games.
        mNotificationManager.cancelAll();

        // Stops the swipe spinner whether the load came from a pull or from onResume.
        swipeLayout.setRefreshing(false);

    }

    @Subscribe
    public void onSignInError(ApiErrorEvent event) {

        ErrorResponse detailedError = event.getDetailedError();

        if(detailedError != null) {
            if(detailedError.getErrorCode() == 0) {
                Context context = getApplicationContext();
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(context, detailedError.getMessage(), duration);

                toast.getView().setBackgroundResource(R.drawable.toast_alert);
                toast.show();
            }
        }

        // Runs for every error, so a failed refresh never leaves the spinner turning.
        swipeLayout.setRefreshing(false);
    }

    @Subscribe
    public void onRankingFetched(LocationDataFetchedEvent event) {

        MainApplication application = (MainApplication) getApplication();

        SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);
        SharedPreferences.Editor keyValuesEditor = settings.edit();
        keyValuesEditor.putInt("userscore", event.getLocation().getRankingPoints());
        MainApplication.currentScore = event.getLocation().getRankingPoints();
        rankingScoreBox.setText(String.valueOf(MainApplication.currentScore));

        // A location counts only if both coordinates are nonzero. For example, latitude 0.0 with
        // longitude 12.5 stores false.
        if(!(event.getLocation().getLatitude() == 0.0) && !(event.getLocation().getLongitude() == 0.0)) {
            keyValuesEditor.putBoolean("haslocationSet", true);
            MainApplication.hasLocationSet = true;
        } else {
            keyValuesEditor.putBoolean("haslocationSet", false);
            MainApplication.hasLocationSet = false;
        }
        // commit() writes all three preference changes together, synchronously, before the
        // containers are shown.
        keyValuesEditor.commit();

        rankingPuffContainer.setVisibility(View.VISIBLE);
        rankingPuffContainerButton.setVisibility(View.VISIBLE);

        // Clearing the flag makes the next onCreate show the ranking containers directly instead
        // of posting another FetchLocationDataEvent.
        MainApplication.scoreIsOutdated = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onGameClick(String gameId) {
        goToGame(gameId);
    }

    /**
     * Passes the game id to GameScoreBoard under the "GAME_ID" extra.
     */
    public void goToGame(String gameId) {
        Intent intent = new Intent(this, GameScoreBoard.class);

        intent.putExtra("GAME_ID", gameId);

        Log.d("Go to game score board", "go");
        this.startActivity(intent);
    }

    public void goToInviteBoard(){
        Intent intent = new Intent(this, Invite.class);
        this.startActivity(intent);
    }

    public void goToSettingsBoard(){
        Intent intent = new Intent(this, Settings.class);
        this.startActivity(intent);
    }

    public void goToLocationUpdate() {
        Intent intent = new Intent(this, LocationUpdate.class);
        this.startActivity(intent);
    }

    public void goToRankingMain() {
        Intent intent = new Intent(this, RankingMain.class);
        this.startActivity(intent);
    }

    public void goToStreetRankingBoard() {
        Intent intent = new Intent(this, MapViewRanking.class);
        this.startActivity(intent);
    }

    public void goToLogin() {
        Intent intent = new Intent(this, Authenticate.class);
        this.startActivity(intent);
    }

    public void goToSignUp() {
        Intent intent = new Intent(this, Register.class);
        this.startActivity(intent);
    }


    /**
     * Gives the list a fixed height equal to all its rows plus the dividers between them, so every
     * row shows at once instead of scrolling inside a shorter list. Returns false and changes
     * nothing when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            // The callers in this class pass only lists that have at least one row. With zero rows
            // the divider term below would be negative.
            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is inflated fresh, with no recycled view, and measured with unspecified
                // width and height (a measure spec of 0) to get its natural height.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
