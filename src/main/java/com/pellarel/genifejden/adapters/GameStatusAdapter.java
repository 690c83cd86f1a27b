/*
 * Builds one list row per Game for a games list. Each row shows both players' usernames, total
 * scores and small avatars, loaded through the Universal Image Loader singleton, plus a turn
 * status that is highlighted in yellow when the logged-in user has the turn. getView inflates one
 * of two layouts, chosen by the constructor flag, fills it once and tags it with a holder that
 * remembers its game. A recycled row is reused only for that same Game object. Tapping a row
 * passes the game's id to onGameClick on the hosting activity, which must be a Dashboard, and
 * gameTempData is a shared field overwritten by every getView call.
 */
package com.pellarel.genifejden.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.genifejden.Dashboard;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Player;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.types.GameStateType;
import com.pellarel.genifejden.util.DefaultGameUtils;
import com.pellarel.genifejden.util.PlayerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GameStatusAdapter extends BaseAdapter implements OnClickListener {

	private Activity activity;
	private ArrayList data;
	private LayoutInflater inflater = null;
	public Resources res;
	Game gameTempData = null;
	private PlayerUtils playerUtility;
	/**
	 * True inflates the active-games row layout and false the finished-games layout; the
	 * constructor sets it.
	 */
	boolean useActiveGamesLayout = true;

	ImageLoader imageLoader;
	DefaultGameUtils gameUtility = new DefaultGameUtils();

	/************* GameStatusAdapter Constructor *****************/
	public GameStatusAdapter(Activity a, ArrayList d, Resources resLocal, PlayerUtils pu, boolean showNormalGame) {

		/********** Take passed values **********/
		activity = a;
		data = d;
		res = resLocal;
		playerUtility = pu;
		// The library's singleton must be initialised with a configuration before displayImage is
		// called.
		imageLoader = ImageLoader.getInstance();
		useActiveGamesLayout = showNormalGame;

		/*********** Layout inflater to inflate the row layouts **********************/
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {

		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The game field is compared by reference in getView to decide whether a recycled row can be
	 * kept.
	 */
	public static class ViewHolder {
		public TextView categoryText;
		public LinearLayout gameContainer;
		public Game game;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		gameTempData = null;

		// The data list must hold only Game objects, or this cast throws ClassCastException.
		gameTempData = (Game) data.get(position);

		// Everything in this block runs only for a freshly inflated row. A recycled convertView is
		// kept only when it was built for this same game.
		if (convertView == null || ((ViewHolder) convertView.getTag()).game != gameTempData) {

			if (useActiveGamesLayout) {
				vi = inflater.inflate(R.layout.game_status_item, null);
			} else {
				vi = inflater.inflate(R.layout.game_status_finished_item, null);
			}

			holder = new ViewHolder();
			holder.game = gameTempData;

			// Every view below is looked up inside the players container, so both row layouts must
			// contain these ids there.
			holder.gameContainer = (LinearLayout) vi.findViewById(R.id.players_container);

			TextView player1UsernameTextView = (TextView) holder.gameContainer.findViewById(R.id.player_1_username);
			TextView player2UsernameTextView = (TextView) holder.gameContainer.findViewById(R.id.player_2_username);

			ImageView player1Avatar = (ImageView) holder.gameContainer.findViewById(R.id.first_player_avatar);
			ImageView player2Avatar = (ImageView) holder.gameContainer.findViewById(R.id.second_player_avatar);

			// SET THE USERNAME AND SCORE
			player1UsernameTextView.setText(gameTempData.getPlayers().get(0).getUsername());
			// Needs at least two players: index 0 fills the left side and index 1 the right.
			player2UsernameTextView.setText(gameTempData.getPlayers().get(1).getUsername());

			TextView player1ScoreTextView = (TextView) holder.gameContainer.findViewById(R.id.dashboard_player_1_total_score);
			TextView player2ScoreTextView = (TextView) holder.gameContainer.findViewById(R.id.dashboard_player_2_total_score);

			player1ScoreTextView.setText(String.valueOf(gameTempData.getPlayers().get(0).getScore()));
			player2ScoreTextView.setText(String.valueOf(gameTempData.getPlayers().get(1).getScore()));

			// SET THE AVATAR IMAGES
			imageLoader.displayImage(gameTempData.getPlayers().get(0).getAvatar().getSmallImageUrl(), player1Avatar);
			imageLoader.displayImage(gameTempData.getPlayers().get(1).getAvatar().getSmallImageUrl(), player2Avatar);

			Round mCurentRound = gameUtility.getCurrentRound(gameTempData);

			// IF WE ARE IN THE FIRST ROUND AND WE ARE CHOOSING THE TOPIC - WE DON'T WANT TO DISPLAY THE SCORE
			if (gameTempData.getRounds().size() == 1 && mCurentRound.getTopicId() != 0 && mCurentRound.currentTurnPlayerId.equals(MainApplication.currentUserId)) {
				player1ScoreTextView.setText("0");
				player2ScoreTextView.setText("0");
			}

			// IF THE PLAYER WHO IS CURRENTLY LOGGED IN IS THE ONE WHO HAVE THE TURN THEN SHOW A YELLOW BACKGROUND
			TextView player1StatusText = (TextView) holder.gameContainer.findViewById(R.id.player_1_your_turn_text);
			TextView player2StatusText = (TextView) holder.gameContainer.findViewById(R.id.player_2_your_turn_text);
			FrameLayout player1UsernameFrame = (FrameLayout) holder.gameContainer.findViewById(R.id.player1_username_frame);
			LinearLayout player1AvatarFrame = (LinearLayout) holder.gameContainer.findViewById(R.id.player1_avatar_frame);
			FrameLayout player2UsernameFrame = (FrameLayout) holder.gameContainer.findViewById(R.id.player2_username_frame);
			LinearLayout player2AvatarFrame = (LinearLayout) holder.gameContainer.findViewById(R.id.player2_avatar_frame);

			// IF THERE IS A CURRENT ROUND AND THE GAME IS NOT FINISHED
			if (mCurentRound != null && gameTempData.getState() != GameStateType.Finished) {

				// The first player has the turn and is the logged-in user: that side gets "DIN
				// TUR!" and yellow frames, and the other side's status is hidden with its name
				// moved down.
				if (mCurentRound.currentTurnPlayerId.equals(gameTempData.getPlayers().get(0).getId()) && MainApplication.currentUserId.equals(gameTempData.getPlayers().get(0).getId())) {

					player1StatusText.setText("DIN TUR!");
					SetCenteredLayout(player2UsernameTextView);

					player2StatusText.setVisibility(View.GONE);

					player1UsernameFrame.setBackgroundResource(R.color.genifejden_yellow);
					player1AvatarFrame.setBackgroundResource(R.color.genifejden_yellow);

				} else if (mCurentRound.currentTurnPlayerId.equals(gameTempData.getPlayers().get(1).getId()) && MainApplication.currentUserId.equals(gameTempData.getPlayers().get(1).getId())) {

					// Mirror of the branch above for the second player.
					player2StatusText.setText("DIN TUR!");
					SetCenteredLayout(player1UsernameTextView);
					player1StatusText.setVisibility(View.GONE);

					player2UsernameFrame.setBackgroundResource(R.color.genifejden_yellow);
					player2AvatarFrame.setBackgroundResource(R.color.genifejden_yellow);

				} else {

					// The turn belongs to the opponent: "VÄNTAR PÅ" is shown on the opponent's
					// side and the current user's own name is moved down in place of its status.
					if (gameTempData.getPlayers().get(0).getId().equals(MainApplication.currentUserId)) {
						player1StatusText.setVisibility(View.GONE);
						player2StatusText.setVisibility(View.VISIBLE);
						player2StatusText.setText("VÄNTAR PÅ");
						SetCenteredLayout(player1UsernameTextView);
					} else if (gameTempData.getPlayers().get(1).getId().equals(MainApplication.currentUserId)) {
						player2StatusText.setVisibility(View.GONE);
						player1StatusText.setVisibility(View.VISIBLE);
						player1StatusText.setText("VÄNTAR PÅ");
						SetCenteredLayout(player2UsernameTextView);
					} else {
						// IF NONE OF THE PLAYERS BELONGS TO THE LOGGED IN USER WE HIDE THE STATUS TEXT
						player1StatusText.setVisibility(View.GONE);
						player2StatusText.setVisibility(View.GONE);
					}
				}
			} else {
				// IF THE GAME IS FINISHED OR HAS NO CURRENT ROUND WE HIDE THE "YOUR TURN AND SO ON".
				player1StatusText.setVisibility(View.GONE);
				player2StatusText.setVisibility(View.GONE);
				// With no status text on either side, both names are moved down.
				SetCenteredLayout(player1UsernameTextView);
				SetCenteredLayout(player2UsernameTextView);
			}

			Log.d("Set", Integer.toString(gameTempData.getPlayers().size()));

			// The tag must be set here because the reuse check above reads holder.game from it.
			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();

		}

		if (data.size() <= 0) {
			holder.categoryText.setText("No Data");
		} else {
			// The listener carries the game id rather than the position, so a tap reaches the game
			// this row was bound to.
			vi.setOnClickListener(new OnItemClickListener(gameTempData.getGameId()));
		}

		return vi;
	}

	// SETS A TOP MARGIN OF 60 TO MOVE THE TEXTVIEW DOWN
	public void SetCenteredLayout(TextView v) {
		// The cast requires the TextView's parent to be a FrameLayout. Only the top margin
		// changes, to a raw 60 px, so calling it twice has the same effect as once.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.setMargins(params.leftMargin, 60, params.rightMargin, params.bottomMargin);
		v.setLayoutParams(params);
	}

	/**
	 * Builds a 350 by 150 px horizontal layout holding an avatar ImageView, with no image set, and
	 * a one-line status pill whose text comes from playerUtility for the player's round status.
	 */
	public LinearLayout getPlayerItem(View vi, Player player) {

		// DEFINE THE LAYOUTPARAMETERS OF THE PLAYER ITEM
		LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(350, 150);

		LinearLayout gameLayout = new LinearLayout(vi.getContext());
		gameLayout.setLayoutParams(parm);
		gameLayout.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout imageFrameLayout = new RelativeLayout(gameLayout.getContext());
		RelativeLayout.LayoutParams imageFrameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageFrameLayout.setLayoutParams(imageFrameLayoutParams);

		ImageView avatarImage = new ImageView(imageFrameLayout.getContext());
		LayoutParams avatarImageParms = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		avatarImage.setLayoutParams(avatarImageParms);

		TextView statusTextView = new TextView(imageFrameLayout.getContext());

		RelativeLayout.LayoutParams statusTextView_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 60);
		// Places the 60 px high pill 60 px from the left and 70 px from the top, so it sits over
		// the avatar.
		statusTextView_params.setMargins(60, 70, 0, 0);

		statusTextView.setGravity(Gravity.CENTER);
		statusTextView.setBackground(res.getDrawable(R.drawable.rounded_box));
		statusTextView.setLayoutParams(statusTextView_params);
		statusTextView.setText(playerUtility.getRoundStatusAsText(player.getCurrentRoundStatus()));

		statusTextView.setPadding(8, 0, 8, 0);
		statusTextView.setTextColor(res.getColor(R.color.black_overlay));
		statusTextView.setTextSize(8);
		statusTextView.setLines(1);
		// Applied last, so any colour or size the style defines replaces the values set just
		// above.
		statusTextView.setTextAppearance(statusTextView.getContext(), R.style.boldText);

		imageFrameLayout.addView(avatarImage);
		imageFrameLayout.addView(statusTextView);
		gameLayout.addView(imageFrameLayout);

		return gameLayout;
	}

	/****** Called when Button is clicked ********/
	public void onClick(View v) {
		Log.v("CustomAdapter", "=====Row button clicked=====");
	}

	/********* Called when Item click in Listview ************/
	private class OnItemClickListener implements OnClickListener {

		/**
		 * The id of the game the row was bound to, passed on unchanged.
		 */
		private String gameId;

		OnItemClickListener(String gameId) {
			this.gameId = gameId;
		}

		@Override
		public void onClick(View arg0) {

			// The hosting activity must be a Dashboard, or this cast throws ClassCastException.
			Dashboard sct = (Dashboard) activity;

			/****
			 * Call onGameClick Method inside the Dashboard
			 * Activity Class
			 ***********/
			sct.onGameClick(gameId);
		}
	}
}
