/*
 * Shows the player's friends so they can be invited to a game, and offers four buttons: start a
 * game against a random opponent, open friend search, share an invitation through the system share
 * chooser, or go back to the dashboard. It talks to the rest of the app over an Otto bus. In
 * onResume it posts a FriendsLoadEvent and registers, and answers arrive through the subscriber
 * methods. A CreatedGameEvent makes the screen post a LoadGamesEvent, and the following
 * GamesLoadedEvent opens the new game's score board. The inviteIsLoading flag is shared between
 * InviteToGame and onGameCreated.
 */
package com.pellarel.genifejden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pellarel.genifejden.adapters.InviteFriendAdapter;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.events.CreateGameEvent;
import com.pellarel.genifejden.events.CreatedGameEvent;
import com.pellarel.genifejden.events.FriendsLoadEvent;
import com.pellarel.genifejden.events.FriendsLoadedEvent;
import com.pellarel.genifejden.events.GamesLoadedEvent;
import com.pellarel.genifejden.events.LoadGamesEvent;
import com.pellarel.genifejden.util.PlayerUtils;
import com.pellarel.genifejden.util.SystemUiHider;
import com.google.inject.Inject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActivity;

public class Invite extends RoboActivity {

	Button searchFriendButton;
	Button randomButton;
	Button inviteFriendsButton;
	Button backButton;
	ListView list;
	/**
	 * Set by InviteToGame and cleared only in onGameCreated, so at most one CreateGameEvent is
	 * posted until a game is reported created.
	 */
	Boolean inviteIsLoading = false;
	InviteFriendAdapter adapter;
	/**
	 * Null until the first CreatedGameEvent; onGamesLoaded uses null versus non-null to choose
	 * between opening this game and going to the dashboard.
	 */
	private String freshGameId;

	@Inject GameRepository gameRepository;
	@Inject PlayerUtils playerUtility;

	private SystemUiHider mSystemUiHider;
	private Bus mBus;

	/**
	 * Falls back to the shared BusProvider instance on first use, so a bus passed to setBus
	 * beforehand takes precedence.
	 */
	private Bus getBus(){
		if(mBus == null){
			mBus = BusProvider.getInstance();
		}
		return mBus;
	}

	/**
	 * Replacing the bus between onResume and onPause makes onPause unregister from a different bus
	 * than the one registered with.
	 */
	public void setBus(Bus bus){
		mBus = bus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite);

		backButton = (Button)findViewById(R.id.backtodashboard_button);
		randomButton = (Button)findViewById(R.id.create_random_game_button);
		searchFriendButton = (Button)findViewById(R.id.search_friend_button);
		inviteFriendsButton = (Button)findViewById(R.id.invite_friends_button);

		list = (ListView)findViewById(R.id.friend_list);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToDashBoard();
			}
		});

		searchFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSearch();
			}
		});

		randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal "RANDOM" is sent as the opponent id, and InviteToGame compares
				// against this exact string to choose the analytics label.
				InviteToGame("RANDOM");
			}
		});

		inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareUrl = "http://www.quizapp.example?utm_campaign=taf";
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Utmana mig i Genifejden!");
				// The username is read from the static MainApplication field at click time, not
				// when the screen was created.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hej! Ladda ner Genifejden gratis och utmana mig. Jag heter " + MainApplication.currentUsername +" " + shareUrl);
				startActivity(Intent.createChooser(shareIntent, "Hur vill du bjuda in dina vänner?"));
			}
		});
		Analytics.with(this).screen(null, "Invite");

	}

	@Override
	public void onResume(){
		super.onResume();

		// The request is posted before registering; the list is filled later through
		// onFriendsLoaded.
		getBus().post(new FriendsLoadEvent());
		getBus().register(this);
	}

	@Override
	public void onBackPressed(){
		goToDashBoard();
	}

	/**
	 * Calls made while inviteIsLoading is true do nothing, so repeated taps send only the first
	 * request. opponentId must be non-null because equals is called on it, and any id other than
	 * "RANDOM" is tracked with the label "recent".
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
			if (opponentId.equals("RANDOM")) {
				Analytics.with(context).track("Invited user", new Properties()
					.putValue("label", "random"));
			} else {
				Analytics.with(context).track("Invited user", new Properties()
					.putValue("label", "recent"));
			}

			inviteIsLoading = true;
		}
	}

	@Subscribe
	public void onFriendsLoaded(FriendsLoadedEvent e)
	{
		// An empty user list leaves the current adapter and list untouched.
		if (e.getUsers().size() > 0) {
			adapter = new InviteFriendAdapter(this, e.getUsers(), getResources(), false);
			list.setAdapter(adapter);
			// Sizes the ListView to the full height of all its rows.
			setListViewHeightBasedOnItems(list);
		}
	}

	@Subscribe
	public void onGameCreated(CreatedGameEvent e)
	{
		// Clearing the flag allows a new invite. The stored id is used once the games list has
		// been reloaded by the LoadGamesEvent posted below.
		inviteIsLoading = false;
		freshGameId = e.getGame().getGameId();
		getBus().post(new LoadGamesEvent());
	}

	@Subscribe
	public void onGamesLoaded(GamesLoadedEvent e)
	{
		if (freshGameId != null) {
			goToGame(freshGameId);
		} else {
			goToDashBoard();
		}
	}

	public void goToGame(String gameId){
		Intent intent = new Intent(this, GameScoreBoard.class);
		// The score board reads the id from the "GAME_ID" extra.
		intent.putExtra("GAME_ID", gameId);
		Log.d("Go to game score board", "go");
		startActivity(intent);
	}

	@Override
	public void onPause(){
		super.onPause();
		// After this, events that arrive while the screen is in the background cannot trigger
		// navigation from here.
		getBus().unregister(this);
	}

	public void goToDashBoard(){
		Intent intent = new Intent(this, Dashboard.class);
		startActivity(intent);
	}

	public void goToSearch() {
		Intent intent = new Intent(this, SearchFriend.class);
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	// Helpers
	// Adjust the height of the listview so it fits in the activity with scroll
		public static boolean setListViewHeightBasedOnItems(ListView listView) {

	        // Returns false and changes nothing when no adapter is set.
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter != null) {

	            int numberOfItems = listAdapter.getCount();

	            int totalItemsHeight = 0;
	            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
	                // Each row is built fresh, with no recycled view, and measured with 0
	                // (UNSPECIFIED) specs, so it reports its natural height.
	                View item = listAdapter.getView(itemPos, null, listView);
	                item.measure(0, 0);
	                totalItemsHeight += item.getMeasuredHeight();
	            }

	            // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304. With
	            // no items the divider term is minus one divider height.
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

}
