/*
 * Builds one list row per Round of a game, with a coloured topic strip and, for each of the two
 * players, a strip of three score boxes made in code. getView inflates and fills a row once and
 * tags it with a ViewHolder that remembers its round, so a recycled row is reused only for that
 * same round. getRoundItem turns an AnswerSet and the round's questions into a strip through
 * getAnswerImage, whose boxes open a dialog with the question when tapped. Tapping a row calls
 * onItemClick on the hosting activity, which must be a GameScoreBoard, and roundTempData is a
 * shared field overwritten by every getView call.
 */
package com.pellarel.genifejden.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarel.genifejden.GameScoreBoard;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.AnswerSet;
import com.pellarel.genifejden.core.models.Answer;
import com.pellarel.genifejden.core.models.Game;
import com.pellarel.genifejden.core.models.Option;
import com.pellarel.genifejden.core.models.Player;
import com.pellarel.genifejden.core.models.Question;
import com.pellarel.genifejden.core.models.Round;
import com.pellarel.genifejden.core.types.GameStateType;
import com.pellarel.genifejden.core.types.QuestionType;
import com.pellarel.genifejden.core.types.RoundStateType;
import com.pellarel.genifejden.util.ImageManager;
import com.pellarel.genifejden.util.TopicManager;

import java.util.ArrayList;

public class GameRoundAdapter extends BaseAdapter implements OnClickListener {

	private Activity activity;
	private ArrayList data;
	private LayoutInflater inflater = null;
	public Resources res;
	/**
	 * Holds the round of the row being built; it is only meaningful during a getView call because
	 * each call overwrites it.
	 */
	Round roundTempData = null;
	private Game currentGame = null;
	private ImageManager mImageManager;
	/**
	 * Screen width in pixels divided by 300, used to scale the strip height in getRoundItem; a
	 * 1080 px wide screen gives 3.6.
	 */
	private double ratio;

	/************* GameRoundAdapter Constructor *****************/
	public GameRoundAdapter(Activity a, ArrayList d, Resources resLocal, Game game, ImageManager imageManager) {

		/********** Take passed values **********/
		currentGame = game;
		activity = a;
		data = d;
		res = resLocal;
		mImageManager = imageManager;

		/*********** Layout inflater to inflate the row layouts **********************/
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels;
		// Dividing by 300.0 keeps the fraction: 720 px gives 2.4, where integer division would
		// give 2.
		ratio = width / 300.0;
	}

	public int getCount() {

		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the Round; callers needing the round must index the
		// data list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's views plus the round it was built for, which getView compares by reference
	 * to decide whether a recycled row can be kept.
	 */
	public static class ViewHolder {
		public TextView categoryText;
		public LinearLayout topicBorder;
		public LinearLayout roundContainer1;
		public LinearLayout roundContainer2;
		public LinearLayout waitingContainer1;
		public LinearLayout waitingContainer2;
		public TextView waitingTitle1;
		public TextView waitingTitle2;
		public LinearLayout topicContainer;
		public TextView waitingName1;
		public TextView waitingName2;
		public ImageView topicImage;
		public Round round;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		roundTempData = null;
		// The data list must hold only Round objects, or this cast throws ClassCastException.
		roundTempData = (Round) data.get(position);

		// Everything in this block runs only for a freshly inflated row. A recycled convertView is
		// kept only when it was built for this same round; only the category text and click listener
		// are set again below.
		if (convertView == null || ((ViewHolder) convertView.getTag()).round != roundTempData) {

			// A new row is inflated because the score strips below are appended with addView, so
			// refilling an old row would stack strips on top of its earlier ones.
			vi = inflater.inflate(R.layout.game_round_result_item, null);

			holder = new ViewHolder();
			holder.round = roundTempData;

			holder.categoryText = (TextView) vi.findViewById(R.id.dummy_category);
			holder.roundContainer1 = (LinearLayout) vi.findViewById(R.id.round_container_1);
			holder.roundContainer2 = (LinearLayout) vi.findViewById(R.id.round_container_2);
			holder.topicBorder = (LinearLayout) vi.findViewById(R.id.topic_border);
			holder.topicContainer = (LinearLayout) vi.findViewById(R.id.round_topic_container);
			holder.topicImage = (ImageView) vi.findViewById(R.id.topic_image);

			holder.waitingContainer1 = (LinearLayout) vi.findViewById(R.id.waiting_for_player_1);
			holder.waitingContainer2 = (LinearLayout) vi.findViewById(R.id.waiting_for_player_2);
			holder.waitingName1 = (TextView) vi.findViewById(R.id.waiting_player_1_name);
			holder.waitingName2 = (TextView) vi.findViewById(R.id.waiting_player_2_name);
			holder.waitingTitle1 = (TextView) vi.findViewById(R.id.waiting_player_1_title);
			holder.waitingTitle2 = (TextView) vi.findViewById(R.id.waiting_player_2_title);

			// WHEN THE GAME IS FINISHED THE WAITING LABELS SAY THAT TIME RAN OUT
			if (currentGame.getState().equals(GameStateType.Finished)) {
				// Only the titles change here; the waiting names are still filled in only for open
				// rounds below.
				holder.waitingTitle1.setText("TIDEN GICK UT");
				holder.waitingTitle2.setText("TIDEN GICK UT");
			}
			
			// The answer-set index follows player order: 0 for the first player, 1 for the second.
			// In an open round where the first player has the turn, the left slot shows that
			// player as awaited and only the second player's strip is added; this needs at least
			// two players and two answer sets.
			if (roundTempData.getState() == RoundStateType.Open && roundTempData.currentTurnPlayerId.equals(currentGame.getPlayers().get(0).getId())) {
				holder.waitingContainer1.setVisibility(View.VISIBLE);
				holder.waitingName1.setText(currentGame.getPlayers().get(0).getUsername());
				holder.roundContainer2.addView(getRoundItem(vi, roundTempData.getAnswerSets().get(1), roundTempData.getQuestions(), roundTempData.state));
			} else if (roundTempData.getState() == RoundStateType.Open) {
				// Any open round whose turn is not the first player's is treated as the second
				// player's turn.
				holder.waitingContainer2.setVisibility(View.VISIBLE);
				holder.waitingName2.setText(currentGame.getPlayers().get(1).getUsername());
				holder.roundContainer1.addView(getRoundItem(vi, roundTempData.getAnswerSets().get(0), roundTempData.getQuestions(), roundTempData.state));
			} else {
				// A round that is not open shows both players' strips.
				holder.roundContainer1.addView(getRoundItem(vi, roundTempData.getAnswerSets().get(0), roundTempData.getQuestions(), roundTempData.state));
				holder.roundContainer2.addView(getRoundItem(vi, roundTempData.getAnswerSets().get(1), roundTempData.getQuestions(), roundTempData.state));
			}

			// With more than one round the topic colour and icon are always shown.
			if (currentGame.getRounds().size() != 1) { // NORMAL ROUNDS
				holder.topicBorder.setBackgroundColor(TopicManager.getColor(activity.getApplicationContext(), roundTempData.getTopicId()));
				holder.topicContainer.setBackgroundColor(TopicManager.getColor(activity.getApplicationContext(), roundTempData.getTopicId()));
				holder.topicImage.setImageBitmap(mImageManager.getBitmap(TopicManager.getIcon(roundTempData.getTopicId())));
			} else if (!roundTempData.currentTurnPlayerId.equals(MainApplication.currentUserId) || (roundTempData.getTopicId() == 0)) { // WAITING FOR THE TOPIC ROUND
				holder.topicBorder.setBackgroundColor(TopicManager.getColor(activity.getApplicationContext(), roundTempData.getTopicId()));
				holder.topicContainer.setBackgroundColor(TopicManager.getColor(activity.getApplicationContext(), roundTempData.getTopicId()));
				holder.topicImage.setImageBitmap(mImageManager.getBitmap(TopicManager.getIcon(roundTempData.getTopicId())));
			} else {
				// WE ARE CHOOSING THE TOPIC ON THE FIRST ROUND - WE DONT WANT TO SHOW WHICH TEAM THAT CALLED THE TOPIC YET
				if (roundTempData.currentTurnPlayerId.equals(currentGame.getPlayers().get(0).getId())) {
					// The current user has the turn in the first round and a topic is set: the
					// other player's strip is hidden with INVISIBLE, which keeps its space, and
					// the topic colours become grey.
					holder.roundContainer2.setVisibility(View.INVISIBLE);
				} else {
					holder.roundContainer1.setVisibility(View.INVISIBLE);
				}
				holder.topicBorder.setBackgroundColor(activity.getResources().getColor(R.color.darker_gray));
				holder.topicContainer.setBackgroundColor(activity.getResources().getColor(R.color.darker_gray));
			}
			
			// IF THERE IS NO TOPIC WE HIDE THE IMAGE AND TEXT BOX
			if (roundTempData.getTopicId() == 0) {
				// Runs after the branches above, so a missing topic hides the box whatever colours
				// were set.
				holder.topicContainer.setVisibility(View.GONE);
			}

			// The tag must be set here because the reuse check above reads holder.round from it.
			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();

		}

		if (data.size() <= 0) {
			holder.categoryText.setText("No Data");
		} else {
			// Category text and click listener are set on every call, for recycled rows too, so
			// the listener always carries the current position.
			holder.categoryText.setText(roundTempData.getTopicName());
			vi.setOnClickListener(new OnItemClickListener(position));
		}

		return vi;
	}

	public LinearLayout getRoundItem(View vi, AnswerSet answerSet, ArrayList<Question> questions, RoundStateType roundState) {

		// The height is truncated to whole pixels: a ratio of 3.6 gives 106.2, stored as 106.
		int height = (int) (ratio * 29.5);

		// DEFINE THE LAYOUTPARAMETERS OF THE ROW
		LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		parm.weight = 1;

		LinearLayout roundLayout = new LinearLayout(vi.getContext());
		roundLayout.setLayoutParams(parm);
		roundLayout.setPadding(0, 0, 0, 0);
		roundLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Always builds exactly three boxes, pairing answers 0 to 2 with questions 0 to 2. An
		// empty question list passes null so no dialog is attached; otherwise both lists need at
		// least three entries.
		TextView imageButton = getAnswerImage(answerSet.getAnswers().get(0), roundLayout.getContext(), QuestionType.TwoAnswers, questions.size() > 0 ? questions.get(0) : null, roundState);
		TextView imageButton2 = getAnswerImage(answerSet.getAnswers().get(1), roundLayout.getContext(), QuestionType.FourAnswers, questions.size() > 0 ? questions.get(1) : null, roundState);
		TextView imageButton3 = getAnswerImage(answerSet.getAnswers().get(2), roundLayout.getContext(), QuestionType.SortAnswers, questions.size() > 0 ? questions.get(2) : null, roundState);

		roundLayout.addView(imageButton);
		roundLayout.addView(imageButton2);
		roundLayout.addView(imageButton3);

		return roundLayout;
	}

	/**
	 * Builds one score box whose text is the score followed by "p" (a score of 3 shows "3p"),
	 * coloured by the answer's result.
	 */
	public TextView getAnswerImage(Answer answer, Context context, QuestionType type, Question question, final RoundStateType roundState) {

		// DEFINE THE LAYOUTPARAMETERS OF THE SCORE BOX
		LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		parm.weight = 1;
		int marginRight = 12;
		int marginLeft = 12;
		// The 12 px side margins are raw pixels and are not scaled by ratio.
		parm.setMargins(marginLeft, 0, marginRight, 0);

		TextView scoreBox = new TextView(context);
		scoreBox.setText(answer.getScore() + "p");
		scoreBox.setGravity(Gravity.CENTER);
		scoreBox.setTextColor(context.getResources().getColor(R.color.white));
		scoreBox.setTypeface(null, Typeface.BOLD);
		scoreBox.setTextSize(14);

		if (answer.getIsAnswered()) {
			if (answer.getIsCorrect()) {
				scoreBox.setBackground(context.getResources().getDrawable(R.drawable.score_button_correct));
			} else {
				scoreBox.setBackground(context.getResources().getDrawable(R.drawable.score_button_incorrect));
			}
		} else {
			scoreBox.setBackground(context.getResources().getDrawable(R.drawable.score_button_unanswered));
			// INVISIBLE rather than GONE keeps the unanswered box's space, so the three boxes stay
			// in their columns.
			scoreBox.setVisibility(View.INVISIBLE);
		}

		if (question != null) {
			// The activity is copied into a final local so the anonymous listener below can use
			// it.
			final Activity currentActivity = activity;
			String message = question.getText() + "\n\n";

			// The message is the question text, a blank line, then one "- " line per option.
			for (Option option : question.getOptions()) {
				message += "- " + option.getText() + "\n";
			}

			String tempMessage = message;

			if (roundState == RoundStateType.Open) {
				// While the round is open the dialog shows only a notice and hides the question
				// and options.
				tempMessage = "Frågor och alternativ blir synliga när omgången är avslutad";
			}

			final String questionTextAndOptions = tempMessage;
			scoreBox.setLayoutParams(parm);

			scoreBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each tap builds a new dialog, and its OK button only dismisses it.
					AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
					alertDialog.setTitle("Fråga");
					alertDialog.setMessage(questionTextAndOptions);
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			});
		}

		return scoreBox;
	}

	/****** Called when Button is clicked ********/
	public void onClick(View v) {
		Log.v("CustomAdapter", "=====Row button clicked=====");
	}

	/********* Called when Item click in Listview ************/
	private class OnItemClickListener implements OnClickListener {

		/**
		 * The position is fixed when the row is bound; getView makes a new listener on each call.
		 */
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {

			// The hosting activity must be a GameScoreBoard, or this cast throws
			// ClassCastException.
			GameScoreBoard sct = (GameScoreBoard) activity;

			/****
			 * Call onItemClick Method inside the GameScoreBoard
			 * Activity Class
			 ***********/
			sct.onItemClick(mPosition);
		}
	}
}
