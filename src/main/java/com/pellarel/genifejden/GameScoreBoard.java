/*
 * Shows one game between two players, chosen by the GAME_ID intent extra: both players' header, a
 * list of its rounds and, for finished games, a result summary. The game comes from the cached
 * games in gameRepository when there are any. Otherwise a LoadGamesEvent is posted on the Otto bus
 * and onGamesLoaded draws the screen from the reply. LoadScoreboard sets the shared game and
 * currentRound fields that the button listeners later read. The bus is only subscribed between
 * onResume and onPause. A rematch posts CreateGameEvent, stores the new game's id on
 * CreatedGameEvent, reloads the games and then opens a fresh scoreboard for that id.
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
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.adapters.GameRoundAdapter;
import com.pellarel.genifejden.core.AppSettings;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.engine.QuizFactory;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Player;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.types.GameStateType;
import com.pellarel.genifejden.customviews.BoldTextView;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.CancelGameEvent;
import com.pellarel.genifejden.events.CreateGameEvent;
import com.pellarel.genifejden.events.CreatedGameEvent;
import com.pellarel.genifejden.events.GameCanceledEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.util.CheatPolice;
import com.pellarel.genifejden.util.GameUtils;
import com.pellarel.genifejden.util.ImageManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.RoboInjector;

@ContentView(R.layout.activity_game_score_board)
public class GameScoreBoard extends RoboActivity {

    Button dummyButton;
    BoldTextView summaryTitle;
    TextView gameKnowledgePoints;
    TextView gameMatchPoints;
    TextView gameRankingTotalPoints;

    /**
     * Set only by onGameCreated. While it is non-null, onGamesLoaded opens that game instead of
     * redrawing this one.
     */
    private String freshGameId;
    /**
     * game and currentRound stay null until LoadScoreboard finds gameId among the loaded games;
     * the click listeners read them after that.
     */
    public Game game;
    public String gameId;
    public Round currentRound;
    /**
     * The play button asks it before leaving for the quiz or topic screen.
     */
    CheatPolice cheatPolice = new CheatPolice();

    private Bus mBus;

    @Inject GameRepository gameRepository;
    @Inject GameUtils gameUtils;

    /**
     * The lazy lookup lets setBus supply a different bus before the first use; otherwise the
     * shared BusProvider instance is taken.
     */
    private Bus getBus() {
        if (mBus == null) {
            mBus = BusProvider.getInstance();
        }
        return mBus;
    }

    ListView list;

    SwipeRefreshLayout swipeLayout;

    GameRoundAdapter adapter;
    AppSettings appSettings;

    CTAButton rankingButton;
    CTAButton rematchButton;
    CTAButton cancelGameButton;

    CTAButton firstTimeDashboard;
    CTAButton firstTimeRanking;
    CTAButton firstTimeNewGame;

    TextView player1TotalScoreView, player1UsernameView, player2UsernameView;
    TextView player1LocationView, player2LocationView;
    ImageView player1Avatar, player2Avatar;
    LinearLayout headerView;
    LinearLayout gameSummaryContainer;
    LinearLayout firstTimeInfo;

    TextView player2TotalScoreView;

    /**
     * Blocks a second rematch request while one is pending; InviteToGame sets it and onGameCreated
     * or onSignInError clear it.
     */
    Boolean inviteIsLoading = false;

    ImageManager imageManager;
    ImageLoader imageLoader;

    float x1,x2;
    float y1, y2;

    public void setBus(Bus bus) {
        mBus = bus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = new AppSettings(getApplicationContext());

        imageLoader = ImageLoader.getInstance();

        final RoboInjector injector = RoboGuice.getInjector(getApplicationContext());
        QuizFactory quizFactory = injector.getInstance(QuizFactory.class);

        headerView = (LinearLayout) findViewById(R.id.player_header_container);
        gameSummaryContainer = (LinearLayout) findViewById(R.id.game_summary_container);
        firstTimeInfo = (LinearLayout) findViewById(R.id.first_time_info);

        gameKnowledgePoints = (TextView) findViewById(R.id.game_knowledge_points);
        gameMatchPoints = (TextView) findViewById(R.id.game_match_points);
        gameRankingTotalPoints = (TextView) findViewById(R.id.game_ranking_total_points);

        summaryTitle = (BoldTextView) findViewById(R.id.summary_title);
        rankingButton = (CTAButton) findViewById(R.id.button_ranking);
        rematchButton = (CTAButton) findViewById(R.id.rematch_button);
        cancelGameButton = (CTAButton) findViewById(R.id.cancel_game_button);

        firstTimeRanking = (CTAButton) findViewById(R.id.first_time_button_ranking);
        firstTimeDashboard = (CTAButton) findViewById(R.id.first_time_dashboard);
        firstTimeNewGame = (CTAButton) findViewById(R.id.first_time_new_game);

        // extras is null when the activity is started without extras; that case falls to the
        // Dashboard redirect below.
        Bundle extras = getIntent().getExtras();

        imageManager = new ImageManager(this);

        Log.d("SCOREVOARED LOADED", "");

        list = (ListView) findViewById(R.id.list);
        list.setFocusable(false);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

        // Without a GAME_ID the Dashboard is started, but this activity is not finished and stays
        // on the back stack.
        if(extras != null && extras.getString("GAME_ID") != null) {
            this.gameId = extras.getString("GAME_ID");

            // An empty or absent cache means nothing can be drawn yet, so the spinner is shown and
            // a fresh load is requested.
            if(gameRepository == null || gameRepository.getAll() == null || gameRepository.getAll().size() == 0 || extras == null) {
                // Posted to the view's queue so the refresh indicator is set once the layout is
                // attached, not during onCreate.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                });

                // The reply arrives as a GamesLoadedEvent, and onGamesLoaded only receives it
                // while this activity is registered, between onResume and onPause.
                getBus().post(new LoadGamesEvent());

                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears every notification this app has posted, since the user is now looking at
                // a game.
                mNotificationManager.cancelAll();
            }
            else {
                // Cached games are drawn at once, with the score shake, without waiting for the
                // network.
                LoadScoreboard(gameRepository.getAll());
                testEffect();
            }

            // Pull-to-refresh requests a reload; the spinner is stopped by onGamesLoaded or by
            // onSignInError.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getBus().post(new LoadGamesEvent());
                }
            });

            final RoboActivity board = this;

            // The button only becomes visible through LoadScoreboard, so game is set by the time
            // it can be tapped. "Ja" posts a CancelGameEvent, and the GameCanceledEvent reply goes
            // to onGameCanceled.
            this.cancelGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog diaBox = new AlertDialog.Builder(board)
                            .setMessage("Vill du avböja spelet mot din motståndare?")
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getBus().post(new CancelGameEvent(game.getGameId()));
                                }
                            }).setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                    // The message view only exists after show(), so its centring and padding are
                    // applied afterwards.
                    TextView messageText = (TextView)diaBox.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                    messageText.setPadding(40, 80, 40, 80);
                }
            });
        }
        else {
            Intent intent = new Intent(this, Dashboard.class);
            startActivity(intent);
        }
    }

    /**
     * Shows the first-time panel at most once per install, and only when it is the opponent's
     * turn, userCreated is set and the preference key is absent. Today's date must also match the
     * first ten characters of userCreated in yyyy-MM-dd form.
     */
    private void InitializeFirstTimeInfo() {

        SharedPreferences settings = getSharedPreferences("QuizUser", MODE_PRIVATE);
        Boolean showInfo = false;

        if(currentRound != null && currentRound.currentTurnPlayerId != null)
        {
            if(!MainApplication.currentUserId.equals(currentRound.currentTurnPlayerId))
            {
                if(MainApplication.userCreated != null)
                {
                    if(!settings.contains("firstTimeScoardBoardInfo"))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String currentTime = sdf.format(Calendar.getInstance().getTime());

                        // Both sides are cut to ten characters, so userCreated must be at least
                        // that long. A value starting with today's local date turns the panel on.
                        if(MainApplication.userCreated.substring(0, 10).equals(currentTime.substring(0, 10)))
                            showInfo = true;

                        // The key is stored whether or not the dates matched, so a user not
                        // created today never gets another chance at the panel.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("firstTimeScoardBoardInfo", true);

                        // Commit the edits!
                        editor.commit();
                    }
                }
            }
        }

        if(showInfo)
            firstTimeInfo.setVisibility(View.VISIBLE);
        else
            firstTimeInfo.setVisibility(View.GONE);

        // These listeners are attached even when the panel is hidden.
        this.firstTimeRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ranking screen needs a location, so without one the user is sent to set it
                // first.
                if(!appSettings.HasLocationSet()) {
                    goToLocationUpdate();
                }
                else {
                    goToRankingMain();
                }
            }
        });

        this.firstTimeDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDashBoard();
            }
        });

        this.firstTimeNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToInvite();
            }
        });
    }

    /**
     * Order matters here: currentRound must be set before InitializeFirstTimeInfo and
     * addListenerOnButton. setPlayerHeader must run before the score reset below, and
     * addListenerOnButton before RenderResults, which hides dummyButton.
     */
    private void LoadScoreboard(ArrayList<Game> games) {

        Log.d("GAME ID TO SHOW", gameId);

        game = gameUtils.getGame(games, gameId);

        // A gameId that matches no loaded game sends the user to the Dashboard.
        if(game == null)
            goToDashBoard();
        else {

            currentRound = gameUtils.getCurrentRound(game);

            InitializeFirstTimeInfo();

            adapter = new GameRoundAdapter(this, game.getRounds(), getResources(), game, imageManager);
            list.setAdapter(adapter);

            // Runs after setAdapter because it measures the adapter's rows to size the list.
            setListViewHeightBasedOnItems(list);
            setPlayerHeader(game.getPlayers());

            addListenerOnButton();

            // With only one round, its topic already chosen and the user to move, the game can
            // still be declined. The header scores are overwritten with 0 after setPlayerHeader
            // wrote the real ones.
            if(game.getRounds().size() == 1 && currentRound.getTopicId() != 0 && currentRound.currentTurnPlayerId.equals(MainApplication.currentUserId))
            {
                this.cancelGameButton.setVisibility(View.VISIBLE);

                player1TotalScoreView.setText("0");
                player2TotalScoreView.setText("0");
            }

            if(game.getState() == GameStateType.Finished) {
                RenderResults(game);
            }
        }
    }

    /**
     * Players are taken by index: whichever of 0 and 1 has currentUserId is the current player and
     * the other is the opponent, so exactly two players are expected.
     */
    private void RenderResults(Game g) {

        gameSummaryContainer.setVisibility(View.VISIBLE);

        Player currentPlayer;
        Player opponentPlayer;

        if(g.getPlayers().get(0).getId().equals(MainApplication.currentUserId)) {
            currentPlayer = g.getPlayers().get(0);
        }
        else {
            currentPlayer = g.getPlayers().get(1);
        }

        if(g.getPlayers().get(0).getId().equals(MainApplication.currentUserId)) {
            opponentPlayer = g.getPlayers().get(1);
        }
        else {
            opponentPlayer = g.getPlayers().get(0);
        }

        final String opponentId = opponentPlayer.getId();

        String scoreStringKnowledge;
        String scoreStringMatch;
        String scoreStringTotal;

        // Only positive numbers get a "+": a score of 5 shows "+5p", 0 shows "0p" and -3 shows
        // "-3p". The same rule applies to the match and total points below.
        if( currentPlayer.getScore() > 0 )
        {
            scoreStringKnowledge = "+" + String.valueOf(currentPlayer.getScore());
        }
        else
        {
            scoreStringKnowledge = String.valueOf(currentPlayer.getScore());
        }

        if( currentPlayer.getWLPoints() > 0 )
        {
            scoreStringMatch = "+" + String.valueOf(currentPlayer.getWLPoints());
        }
        else
        {
            scoreStringMatch = String.valueOf(currentPlayer.getWLPoints());
        }

        if( currentPlayer.getTotalPoints() > 0 )
        {
            scoreStringTotal = "+" + String.valueOf(currentPlayer.getTotalPoints());
        }
        else
        {
            scoreStringTotal = String.valueOf(currentPlayer.getTotalPoints());
        }

        gameKnowledgePoints.setText(scoreStringKnowledge + "p");
        gameMatchPoints.setText(scoreStringMatch + "p");
        gameRankingTotalPoints.setText(scoreStringTotal + " poäng");

        // Win, loss or draw is decided by getScore alone, not by the total points. A draw keeps
        // the title's existing colour.
        if(currentPlayer.getScore() > opponentPlayer.getScore()) {
            summaryTitle.setText("Vinst!");
            summaryTitle.setTextColor(getResources().getColor(R.color.genifejden_correct_bg_green));
        }
        else if(currentPlayer.getScore() < opponentPlayer.getScore()) {
            summaryTitle.setText("Förlust!");
            summaryTitle.setTextColor(getResources().getColor(R.color.genifejden_incorrect_bg_red));
        }
        else {
            summaryTitle.setText("Oavgjort!");
        }

        this.rankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appSettings.HasLocationSet()) {
                    goToLocationUpdate();
                }
                else {
                    goToRankingMain();
                }
            }
        });

        // dummyButton was looked up by addListenerOnButton earlier in LoadScoreboard; the rematch
        // button takes its place.
        dummyButton.setVisibility(View.GONE);
        rematchButton.setVisibility(View.VISIBLE);

        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opponentId is captured as final so the listener can use it after RenderResults
                // returns.
                InviteToGame(opponentId);
            }
        });
    }

    public void InviteToGame(String opponentId) {

        // Repeated taps send only one CreateGameEvent; the flag is cleared when a
        // CreatedGameEvent or an ApiErrorEvent arrives.
        if(inviteIsLoading == false) {
            Context context = getApplicationContext();
            CharSequence text = "Startar ett nytt spel...";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            // The reply comes back as CreatedGameEvent on success or ApiErrorEvent on failure.
            getBus().post(new CreateGameEvent(opponentId));

            Analytics.with(context).track("Invited user", new Properties().putValue("label", "rematch"));

            inviteIsLoading = true;
        }
    }

    @Subscribe public void onGameCanceled(GameCanceledEvent gameCanceledEvent) {
        // The cached games are cleared so the next screen has to load them fresh rather than show
        // the declined game.
        gameRepository.clearGames();
        goToDashBoard();
    }

    @Subscribe public void onGameCreated(CreatedGameEvent createdGameEvent) {

        inviteIsLoading = false;

        // freshGameId is never reset here, so every later GamesLoadedEvent received by this
        // instance opens the new game.
        freshGameId = createdGameEvent.getGame().getGameId();
        // The games are reloaded before navigating, so the new scoreboard can find the created
        // game in the repository.
        getBus().post(new LoadGamesEvent());
    }

    public void goToLocationUpdate()
    {
        Intent intent = new Intent(this, LocationUpdate.class);
        startActivity(intent);
    }

    public void goToRankingMain()
    {
        Intent intent = new Intent(this, RankingMain.class);
        startActivity(intent);
    }

    public void goToDashBoard() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }

    public void goToInvite() {
        Intent intent = new Intent(this, Invite.class);
        startActivity(intent);
    }

    @Subscribe public void onGamesLoaded(GamesLoadedEvent gamesLoadedEvent) {

        // After a rematch the reload only serves to open the new game; otherwise the same game is
        // redrawn from the fresh list and the spinner stops.
        if(freshGameId != null) {
            goToGame(freshGameId);
        }
        else {
            LoadScoreboard(gamesLoadedEvent.getGames());
            testEffect();
            swipeLayout.setRefreshing(false);
        }
    }

    public void goToGame(String gameId) {
        // Starts a new instance of this same screen for the other game id, leaving this one on the
        // back stack.
        Intent intent = new Intent(this, GameScoreBoard.class);
        intent.putExtra("GAME_ID", gameId);
        Log.d("Go to game score board", "go");
        startActivity(intent);
    }

    /**
     * The two score views shake one after the other (400ms and 600ms delays, 800ms each). They
     * are looked up by setPlayerHeader, so nothing shakes when the game was not found.
     */
    public void testEffect()
    {
        // The score views are only looked up by setPlayerHeader, so nothing shakes when no game
        // was found.
        if(game == null)
            return;

        YoYo.with(Techniques.Shake)
                .delay(400)
                .duration(800)
                .playOn(player1TotalScoreView);

        YoYo.with(Techniques.Shake)
                .delay(600)
                .duration(800)
                .playOn(player2TotalScoreView);
    }

    /**
     * Names and locations are read from game, while scores and avatars come from the players
     * argument; LoadScoreboard passes game.getPlayers(), so both refer to the same two entries.
     */
    public void setPlayerHeader(ArrayList<Player> players)
    {
        player1TotalScoreView = (TextView) findViewById(R.id.player_1_total_score);
        player2TotalScoreView = (TextView) findViewById(R.id.player_2_total_score);
        player1UsernameView =  (TextView) findViewById(R.id.player_1_name);
        player2UsernameView = (TextView) findViewById(R.id.player_2_name);
        player1LocationView = (TextView) findViewById(R.id.player_1_location);
        player2LocationView = (TextView) findViewById(R.id.player_2_location);
        player1Avatar = (ImageView) findViewById(R.id.player_1_avatar);
        player2Avatar = (ImageView) findViewById(R.id.player_2_avatar);

        player1UsernameView.setText(game.getPlayers().get(0).getUsername());
        player2UsernameView.setText(game.getPlayers().get(1).getUsername());

        // When a location is null, the view keeps whatever text it already has.
        if(game.getPlayers().get(0).getLocation() != null)
            player1LocationView.setText(game.getPlayers().get(0).getLocation());

        if(game.getPlayers().get(1).getLocation() != null)
            player2LocationView.setText(game.getPlayers().get(1).getLocation());

        player1TotalScoreView.setText(Integer.toString(players.get(0).getScore()));
        player2TotalScoreView.setText(Integer.toString(players.get(1).getScore()));

        // The image loader fetches the small avatar URLs asynchronously into the two image views.
        imageLoader.displayImage(players.get(0).getAvatar().getSmallImageUrl(), player1Avatar);
        imageLoader.displayImage(players.get(1).getAvatar().getSmallImageUrl(), player2Avatar);
    }

    public void onItemClick(int mPosition) {
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Bitmaps held by the image manager are recycled only if it reports itself active.
        if (imageManager != null && imageManager.isActive())
            imageManager.recycleBitmaps();
    }

    public void addListenerOnButton() {

        dummyButton = (Button) findViewById(R.id.dummy_button);
        // The play button shows only in an unfinished game when currentRound names the current
        // user as the player to move.
        if(game.getState() != GameStateType.Finished && MainApplication.currentUserId.equals(currentRound.currentTurnPlayerId))
            dummyButton.setVisibility(View.VISIBLE);
        else
            dummyButton.setVisibility(View.GONE);

        final GameScoreBoard board = this;
        dummyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isNetworkAvailable())
                {
                    // A round that cheatPolice reports as already started for this board is
                    // submitted over the bus before moving on.
                    if(cheatPolice.hasStartedRound(board))
                        cheatPolice.submitStartedRound(board, getBus());

                    // If the first answer in either of the first two answer sets is answered, the
                    // round is under way and the quiz opens; otherwise a topic still has to be
                    // picked. At least two sets with one answer each are expected.
                    if(currentRound.getAnswerSets() != null && (currentRound.getAnswerSets().get(0).getAnswers().get(0).getIsAnswered() || currentRound.getAnswerSets().get(1).getAnswers().get(0).getIsAnswered()))
                    {
                        Intent intent = new Intent(board, QuizRound.class);
                        intent.putExtra("GAME_ID", game.getGameId());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(board, TopicSelection.class);
                        intent.putExtra("GAME_ID", game.getGameId());
                        startActivity(intent);
                    }
                }
                else
                {
                    // Playing needs a connection, so offline taps only get this dialog and nothing
                    // is posted.
                    AlertDialog alertDialog = new AlertDialog.Builder(board).create();
                    alertDialog.setTitle("Inget nätverk");
                    alertDialog.setMessage("För att svara på frågorna så måste du vara ansluten till internet");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }

        });
    }

    /**
     * Convenience method to determine whether Airplane Mode is on or not
     * @param context The application's context
     * @return true if Airplane Mode is on.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when there is an active network and it reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sizes the list to show every row at once by adding up each row's measured height and the
     * dividers between them. For example, three rows of 100px with a 2px divider give 300 + 2 × 2
     * = 304. Returns false and changes nothing when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back opens the Dashboard instead of finishing this screen. Every other key returns false
        // so the default handling is not used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Dashboard.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Receives every ApiErrorEvent, not just sign-in ones. The message is toasted only when the
     * detailed error has code 0, but the spinner and the invite flag are always reset.
     */
    @Subscribe
    public void onSignInError(ApiErrorEvent event) {
        ErrorResponse detailedError = event.getDetailedError();
        if (null != detailedError && detailedError.getErrorCode() == 0) {
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, detailedError.getMessage(), duration);
            toast.getView().setBackgroundResource(R.drawable.toast_alert);
            toast.show();
        }

        swipeLayout.setRefreshing(false);
        inviteIsLoading = false;
    }

    @Override
    public void onResume() {

        // Stored login is restored first because several checks compare against
        // MainApplication.currentUserId.
        if(MainApplication.currentUserId == null)
            ((MainApplication) getApplication()).setStoredLogin();

        super.onResume();
        // Registering here means events posted while this activity is paused or stopped are not
        // delivered to it.
        getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering keeps the handlers from touching views while another screen is in front.
        getBus().unregister(this);
    }
}
