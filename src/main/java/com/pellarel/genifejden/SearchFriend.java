/*
 * Searches users by name and starts a game against one of them. The search button posts the query;
 * the SearchFriendLoadedEvent reply fills the list through InviteFriendAdapter, whose rows call
 * InviteToGame. After a CreatedGameEvent the screen asks for all games again, and the
 * GamesLoadedEvent that follows opens the new game's scoreboard. inviteIsLoading keeps at most one
 * invite pending at a time.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pellarel.genifejden.adapters.InviteFriendAdapter;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.ErrorResponse;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.customviews.CTAButton;
import com.pellarel.genifejden.events.ApiErrorEvent;
import com.pellarel.genifejden.events.CreateGameEvent;
import com.pellarel.genifejden.events.CreatedGameEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.events.SearchFriendLoadEvent;
import com.pellarel.genifejden.events.SearchFriendLoadedEvent;
import com.pellarel.genifejden.util.PlayerUtils;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

/**
 * Searches users by name; tapping a found user starts a game against them.
 */
public class SearchFriend extends RoboActivity {

	EditText queryEditor;
	CTAButton searchButton;
	ListView list;
	/**
	 * Set when an invite is posted and cleared by either reply, a created game or any API error;
	 * taps in between are ignored.
	 */
	Boolean inviteIsLoading = false;
	InviteFriendAdapter adapter;
	/**
	 * Null until a game is created here; onGamesLoaded navigates only once it holds an id.
	 */
	private String freshGameId;

	@Inject GameRepository gameRepository;
	@Inject PlayerUtils playerUtility;

	private Bus mBus;

	private Bus getBus(){
		if(mBus == null){
			mBus = BusProvider.getInstance();
		}
		return mBus;
	}

	public void setBus(Bus bus){
		mBus = bus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);

		queryEditor = (EditText)findViewById(R.id.search_query);
		searchButton = (CTAButton)findViewById(R.id.search_button);
		list = (ListView)findViewById(R.id.search_result_list);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBus().post(new SearchFriendLoadEvent(queryEditor.getText().toString()));
			}
		});
		Analytics.with(this).screen(null, "SearchFriend");
	}

	@Override
	public void onResume(){
		super.onResume();
		getBus().register(this);
	}

	/**
	 * Shows a short toast, posts CreateGameEvent and records the invite in analytics; does nothing
	 * while an earlier invite is pending.
	 */
	public void InviteToGame(String opponentId)
	{
		if (! inviteIsLoading)
		{
			Context context = getApplicationContext();
			CharSequence text = "Startar ett nytt spel...";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			getBus().post(new CreateGameEvent(opponentId));
			Analytics.with(context).track("Invited user", new Properties()
				.putValue("label", "search"));

			inviteIsLoading = true;
		}
	}

	@Subscribe
	public void onSearchFriendLoaded(SearchFriendLoadedEvent e)
	{
		// Each search result gets a new adapter, replacing the previous rows.
		adapter = new InviteFriendAdapter(this, e.getUsers(), getResources(), true);
		list.setAdapter(adapter);
	}

	@Subscribe
	public void onGameCreated(CreatedGameEvent e)
	{
		inviteIsLoading = false;
		freshGameId = e.getGame().getGameId();
		// The game is opened only after this reload answers, in onGamesLoaded.
		getBus().post(new LoadGamesEvent());
	}

	@Subscribe
	public void onGamesLoaded(GamesLoadedEvent e)
	{
		if (freshGameId != null) {
			goToGame(freshGameId);
		}
	}

	@Subscribe
	public void onApiError(ApiErrorEvent event) {
		// Cleared for every API error, not only code-0 ones, so the user can invite again.
		inviteIsLoading = false;
		ErrorResponse detailedError = event.getDetailedError();
		if (detailedError != null && detailedError.getErrorCode() == 0) {
			Context context = getApplicationContext();
			Toast toast = Toast.makeText(context, detailedError.getMessage(), Toast.LENGTH_LONG);
			toast.getView().setBackgroundResource(R.drawable.toast_alert);
			toast.show();
		}
	}

	public void goToGame(String gameId){
		Intent intent = new Intent(this, GameScoreBoard.class);
		intent.putExtra("GAME_ID", gameId);
		startActivity(intent);
	}

	@Override
	public void onPause(){
		super.onPause();
		getBus().unregister(this);
	}
}
