/*
 * Runs one quiz round of three questions in a fullscreen activity. onCreate looks up the game
 * named by the GAME_ID extra in the repository, or else posts LoadGameEvent and waits for
 * onGameLoaded. Either way, loadQuestions binds the current round's first three questions to three
 * fragments, shows only the first, and stores an all-unanswered answer set through CheatPolice.
 * The fragments then drive addAnswer, slideToNext and submitAnswers; the submit reply triggers a
 * reload of all games, and that result hands control back to the third fragment. Bus subscriptions
 * exist only between onResume and onPause.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pellarel.genifejden.adapters.QuizSlidePagerAdapter;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.AnswerSet;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.engine.DefaultAnswerSet;
import com.pellarel.genifejden.core.engine.QuestionSet;
import com.pellarel.genifejden.core.models.Answer;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Question;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.customviews.CustomViewPager;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.GameLoadedEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGameEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.events.SubmitAnswersEvent;
import com.pellarel.genifejden.events.SubmittedAnswersEvent;
import com.pellarel.genifejden.questionfragments.BaseQuestionType1;
import com.pellarel.genifejden.questionfragments.BaseQuestionType2;
import com.pellarel.genifejden.questionfragments.BaseQuestionType3;
import com.pellarel.genifejden.util.CheatPolice;
import com.pellarel.genifejden.util.GameUtils;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.activity.RoboFragmentActivity;

public class QuizRound extends RoboFragmentActivity {

	private CustomViewPager mPager;
	private QuizSlidePagerAdapter mPagerAdapter;
    /**
     * Set only by onGamesLoaded, which runs after the reload that follows a submission;
     * goToRoundScoreBoard does nothing until this is true.
     */
    private boolean gameUpdated = false;

    private String gameId;
	@Inject
	GameRepository gameRepository;
	@Inject
    GameUtils gameUtils;
	@Inject
	QuestionSet questionSet;

	public Game game;

    public Round currentRound;

    private Bus mBus;

    @Inject
    AnswerSet answerSet;

    /**
     * Lazily takes the shared bus from BusProvider unless setBus already supplied one, so a bus
     * set before onCreate is the one every later post and registration uses.
     */
    private Bus getBus() {
        if (mBus == null) {
            mBus = BusProvider.getInstance();
        }
        return mBus;
    }

    @Override
    public void onBackPressed() {
        // disable backbutton to prevent user from restarting the round
    }

    /**
     * This is only used for testing!
     */
    public void setBus(Bus bus) {
        mBus = bus;
    }

    BaseQuestionType1 q1;
	BaseQuestionType2 q2;
	BaseQuestionType3 q3;
	
	/**
	 * One-based index of the visible question fragment. slideToNext acts only when it is 1 or 2,
	 * so a call past the third question just increments it.
	 */
	private int currentQuestionIndex = 1;

    // checks for cheating
    CheatPolice cheatPolice = new CheatPolice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        hideSystemUI();

        // questionSet is only read here for its size in the log; the round's questions come from
        // the game in loadQuestions.
        Log.d("q length",Integer.toString(questionSet.getQuestions().size()));
        setContentView(R.layout.activity_quiz_round);

        // Read the game id from the intent
        Bundle extras = getIntent().getExtras();
        // Without extras, gameId and game both stay null, so the else branch below posts
        // LoadGameEvent with a null id.
        if(extras != null){
            gameId = extras.getString("GAME_ID");
            Log.d("GAME ID", gameId);
            game = gameUtils.getGame(gameRepository.getAll(), gameId);
                }
        // Load the game
        if(game != null){
            loadQuestions(game);
        }else{
            // The bus is registered only in onResume, so the GameLoadedEvent reply reaches
            // onGameLoaded only if it arrives after that.
            getBus().post(new LoadGameEvent(gameId));
        }

    }

    /**
     * Requires the current round to hold at least three questions, since get(0) to get(2) throw on
     * a shorter list; questions past the third are ignored. The three fragments must exist in the
     * layout set in onCreate, because findFragmentById runs after setContentView.
     */
    private void loadQuestions(Game game){
        // load the game
        this.game = game;
        // load the questions
        this.currentRound = gameUtils.getCurrentRound(game);

        q1 = (BaseQuestionType1) getSupportFragmentManager().findFragmentById(R.id.question_1_fragment);
        q2 = (BaseQuestionType2) getSupportFragmentManager().findFragmentById(R.id.question_2_fragment);
        q3 = (BaseQuestionType3) getSupportFragmentManager().findFragmentById(R.id.question_3_fragment);

        q1.question = currentRound.getQuestions().get(0);
        q2.question = currentRound.getQuestions().get(1);
        q3.question = currentRound.getQuestions().get(2);

        // load the first question
        q1.initContent();
        Analytics.with(this)
                .screen(null, "Question1");
        // Only the first question is on screen. slideToNext reveals the others in turn and calls
        // initContent as each is reached, so a fragment's content is built only when the user gets
        // to it.
        q2.getView().setVisibility(View.GONE);
        q3.getView().setVisibility(View.GONE);

        Log.d("page view activity","created");

        // Runs after the fragments are wired, so a displayed round has an unanswered record saved
        // until onAnswerSubmitted clears it.
        this.createDefaultAnswerSet();
    }

    /**
     * LAYOUT_STABLE, LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION lay the content out as if the
     * bars were absent, so it does not jump when they hide. IMMERSIVE keeps the bars hidden until
     * the user swipes in from an edge.
     */
    private void hideSystemUI(){

        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * Stamps the current user id on the answer before adding it to the injected answerSet, then
     * logs the question id, answer and correctness of every answer collected so far.
     */
    public void addAnswer(Answer answer){
        answer.setUserId(MainApplication.currentUserId);
        answerSet.addAnswer(answer);
        Log.d("################","");
        for (Answer a : answerSet.getAnswers()) {
            Log.d(" answer ",a.getQuestionId());
            Log.d(" answer - ",a.getAnswer().toString());
            Log.d(" answer --",Boolean.toString(a.getIsCorrect()));
        }
    }

    /**
     *
     * Creates answers that effectively counts as unanswered
     */
    public void createDefaultAnswerSet(){

        // For a three-question round this builds three entries, each with answer [-1], isCorrect
        // false, timed out true and 0 ms, matching the method comment's notion of unanswered.
        AnswerSet defaultAnswerSet = new DefaultAnswerSet();
        defaultAnswerSet.setUserId(MainApplication.currentUserId);

        // create a default answer for each of the questions
        for(Question q: currentRound.getQuestions()){
            defaultAnswerSet.addAnswer(new Answer(
                            q.getQuestionId(), // questionId
                            Lists.newArrayList(-1), // answer
                            false, // isCorrect
                            MainApplication.currentUserId, // user id
                            true, // timed out
                            0 // answerMS (answer time in milliseconds)
                    )
            );
        }
        // save defaultanswerset
        cheatPolice.setStartedRound(this, game.getGameId(), currentRound.roundId, defaultAnswerSet);

    }

    /**
     * Sets the user id on the whole set again before posting. The result comes back as
     * SubmittedAnswersEvent or ApiErrorEvent, and only while the activity is registered.
     */
    public void submitAnswers(){
        answerSet.setUserId(MainApplication.currentUserId);
        getBus().post(new SubmitAnswersEvent(answerSet,this.game.getGameId(),this.currentRound.getRoundId()));
    }

    @Subscribe
    public void onAnswerSubmitted(SubmittedAnswersEvent submittedAnswersEvent) {
        // clear previous answer from storage. this is not the correct answerset but a default one was set in the beginning
        this.cheatPolice.clearStartedRound(this);
        // This reload yields GamesLoadedEvent, the only place gameUpdated becomes true.
        getBus().post(new LoadGamesEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // register and the unregister in onPause must stay paired, because Otto rejects
        // registering an object twice or unregistering one that is not registered.
        getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    @Subscribe
    public void onGamesLoaded(GamesLoadedEvent event) {
        gameUpdated = true;
        // Control returns to the third question fragment, which is the one on screen once
        // slideToNext has moved past question two.
        q3.OnAnswerSubmitted();
        Log.d("Go from quiz to score","now");
    }

    @Subscribe
    public void onGameLoaded(GameLoadedEvent event) {
        // Taken when onCreate could not find the game locally and asked for it over the bus.
        loadQuestions(event.getGame());
    }

    /**
     * Worked example: with the index at 1, this hides q1, shows q2, initializes it and leaves the
     * index at 2. The next call shows and initializes q3 and leaves the index at 3.
     */
    public void slideToNext() {
        if(currentQuestionIndex == 1)
        {
            q1.getView().setVisibility(View.GONE);
            q2.getView().setVisibility(View.VISIBLE);
            q2.initContent();
            Analytics.with(this)
                    .screen(null, "Question2");
        }
        else if(currentQuestionIndex == 2)
        {
            q2.getView().setVisibility(View.GONE);
            q3.getView().setVisibility(View.VISIBLE);
            Analytics.with(this)
                    .screen(null, "Question3");
            q3.initContent();
        }
        currentQuestionIndex++;
    }

    @Subscribe
    public void onError(ApiErrorEvent apiErrorEvent) {
        Toast toast;
        ErrorResponse errorResponse = apiErrorEvent.getDetailedError();
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        // An HTTP 500, or any error while no game is loaded, abandons the round and opens the
        // dashboard; a round that never loaded is closed, as there is nothing to come back to. Any
        // other error, including one with no detail, leaves the user on q3 and hands control back
        // to it.
        if(game == null || errorResponse != null && (errorResponse.getHttpStatusCode() == 500)) {
            toast = Toast.makeText(context, "Hoppsan! Något gick fel när dina svar skulle skickas.", duration);
            View toastView = toast.getView();
            toastView.setBackgroundResource(R.drawable.toast_alert);
            toast.show();

            // The dashboard is started in both cases, but this activity is finished only when no
            // game was loaded; otherwise it stays in the back stack under the dashboard.
            this.goToDashboardBoard();
            if(game == null)
                finish();
        } else {
            toast = Toast.makeText(context, "Dina svar kunde inte skickas. Kontrollera internetanslutningen och försök igen.", duration);
            View toastView = toast.getView();
            toastView.setBackgroundResource(R.drawable.toast_alert);
            toast.show();
            q3.OnErrorSubmiting();
        }
    }

    /**
     * Called with gameUpdated still false, for example before the post-submit reload has arrived,
     * it starts nothing.
     */
    public void goToRoundScoreBoard(){
        if(gameUpdated){
            Intent roundScoreBoard = new Intent(this, GameScoreBoard.class);
            roundScoreBoard.putExtra("GAME_ID", game.getGameId());
            startActivity(roundScoreBoard);
        }
    }

    public void goToDashboardBoard(){
        Intent dashboardBoard = new Intent(this, Dashboard.class);
        startActivity(dashboardBoard);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
