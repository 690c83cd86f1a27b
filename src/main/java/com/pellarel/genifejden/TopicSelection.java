/*
 * Lets the player pick the topic for the game's current round. The game comes from the cache by
 * the GAME_ID extra, or else from a LoadGameEvent whose reply builds the rows in onGameLoaded. A
 * tap posts SelectTopicEvent; on SelectedTopicEvent all games are reloaded, and the
 * GamesLoadedEvent after that opens QuizRound. topicSelected drives this sequence: it blocks
 * further taps, gates the navigation and is reset by any API error.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.models.Topic;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.GameLoadedEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGameEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.events.SelectTopicEvent;
import com.pellarel.genifejden.events.SelectedTopicEvent;
import com.pellarel.genifejden.util.GameUtils;
import com.pellarel.genifejden.util.TopicManager;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

/**
 * Lists the game's topics. A tap selects the topic for the current round; once the games are
 * reloaded the quiz round opens.
 */
public class TopicSelection extends RoboActivity {

    @Inject GameUtils gameUtils;
    @Inject GameRepository gameRepository;

    LinearLayout topicList;
    Game game;
    Round currentRound;
    String gameId;
    boolean topicSelected = false;

    private Bus mBus;

    private Bus getBus() {
        if (mBus == null) {
            mBus = BusProvider.getInstance();
        }
        return mBus;
    }

    public void setBus(Bus bus) {
        mBus = bus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_selection);

        topicList = (LinearLayout) findViewById(R.id.topic_list);

        // A missing extra gives a null gameId, which is passed on unchanged to the lookup and the
        // load request.
        gameId = getIntent().getStringExtra("GAME_ID");
        game = gameUtils.getGame(gameRepository.getAll(), gameId);
        if (game != null) {
            showTopics(game);
        } else {
            // Not cached (e.g. cleared by a push): the rows are added in onGameLoaded.
            getBus().post(new LoadGameEvent(gameId));
        }

        Analytics.with(this).screen(null, "TopicSelection");
    }

    private void showTopics(Game game) {
        this.game = game;
        // Kept so the click handler can send the round's id with the chosen topic.
        currentRound = gameUtils.getCurrentRound(game);

        // One row per topic, coloured and iconed by TopicManager.
        for (final Topic topic : game.getTopics()) {
            // With attachToRoot false the row comes back unattached; addView below attaches it
            // once.
            View row = getLayoutInflater().inflate(R.layout.topic_item, topicList, false);
            row.setBackgroundColor(TopicManager.getColor(this, topic.getTopicId()));
            ((ImageView) row.findViewById(R.id.topic_icon)).setImageResource(TopicManager.getIcon(topic.getTopicId()));
            ((TextView) row.findViewById(R.id.topic_name)).setText(topic.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against double taps; the result comes back in onTopicSelected.
                    if (!topicSelected) {
                        topicSelected = true;
                        getBus().post(new SelectTopicEvent(topic.getTopicId(), gameId, currentRound.getRoundId()));
                    }
                }
            });
            topicList.addView(row);
        }
    }

    @Subscribe
    public void onGameLoaded(GameLoadedEvent event) {
        // Takes the loaded game as the current one, recomputes its round and adds its topic rows.
        showTopics(event.getGame());
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().register(this);
    }

    @Subscribe
    public void onTopicSelected(SelectedTopicEvent event) {
        // QuizRound reads the game from the repository, so the games are reloaded first.
        getBus().post(new LoadGamesEvent());
    }

    @Subscribe
    public void onGamesLoaded(GamesLoadedEvent event) {
        // Navigates only for a selection made on this screen; GamesLoadedEvents that arrive before
        // a tap are ignored.
        if (topicSelected) {
            Intent intent = new Intent(this, QuizRound.class);
            intent.putExtra("GAME_ID", gameId);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onApiError(ApiErrorEvent event) {
        // The user may tap a topic again after a failure.
        topicSelected = false;
        ErrorResponse detailedError = event.getDetailedError();
        if (detailedError != null && detailedError.getErrorCode() == 0) {
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, detailedError.getMessage(), Toast.LENGTH_LONG);
            toast.getView().setBackgroundResource(R.drawable.toast_alert);
            toast.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume's register so no event reaches a paused screen.
        getBus().unregister(this);
    }
}
