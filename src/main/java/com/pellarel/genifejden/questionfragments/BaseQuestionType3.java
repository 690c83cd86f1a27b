/*
 * Shows a question whose four options the player drags into order, then scores that order against
 * the question's correct answers. onCreateView binds the views, and initContent must run next
 * because it reads the inherited question field. initContent wires the buttons and the sortable
 * list, then starts a 30 s timer. registerAnswer runs from either the answer button or the timer.
 * It colours each row, hands an Answer to the QuizRound activity and submits it, then sets the
 * inherited hasAnswered flag that unlocks moving on. OnAnswerSubmitted and OnErrorSubmiting end
 * the loading state, showing the next button or a retry button.
 */
package com.pellarel.genifejden.questionfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.genifejden.QuizRound;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.models.Answer;
import com.pellarel.genifejden.core.models.Option;
import com.pellarel.genifejden.core.models.Question;
import com.pellarel.genifejden.customviews.AutoResizeTextView;
import com.pellarel.genifejden.customviews.CTAButton;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.roboguice.shaded.goole.common.collect.Lists;

public class BaseQuestionType3 extends BaseQuestionFragment {

    /**
     * Holds the options in their current dragged order; registerAnswer reads positions 0 to 3 from
     * it.
     */
    ArrayAdapter<Option> adapter;
    DragSortListView listView;
    AutoResizeTextView questionTextView;
    TextView scoreBoxCorrect;
    TextView scoreBoxInCorrect;
    CTAButton nextButton;

    CTAButton answerButton;
    CTAButton retryButton;


    LinearLayout questionViewContainer;
    public ProgressBar mProgress;
    public ProgressBar resultsSpinner;
    LinearLayout progressBarContainer;

    /**
     * Puts the question and page number into the fragment arguments so they are kept with the
     * fragment instance.
     */
    public static BaseQuestionType3 create(int pageNumber, Question question) {
        BaseQuestionType3 fragment = new BaseQuestionType3();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        // Inflated without attaching, because the fragment's container adds the returned view
        // itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.question_type_3, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.the_progress);
        resultsSpinner = (ProgressBar) rootView.findViewById(R.id.results_spinner);
        progressBarContainer = (LinearLayout) rootView.findViewById(R.id.progress_container);
        questionTextView = (AutoResizeTextView) rootView.findViewById(R.id.question_text);
        scoreBoxCorrect = (TextView) rootView.findViewById(R.id.score_box_correct);
        scoreBoxInCorrect = (TextView) rootView.findViewById(R.id.score_box_incorrect);
        nextButton = (CTAButton) rootView.findViewById(R.id.next_button);
        questionViewContainer = (LinearLayout) rootView.findViewById(R.id.question_view_container);

        // Tapping the question text works like the next button, but only once hasAnswered is set;
        // before that the tap does nothing.
        questionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(hasAnswered)
                    {
                        ((QuizRound) getActivity()).goToRoundScoreBoard();
                    }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(hasAnswered)
                    {
                        ((QuizRound) getActivity()).goToRoundScoreBoard();
                    }
            }
        });


        return rootView;
    }

    /**
     * setText and the list read question, so this needs a set question and the views from
     * onCreateView. The timer starts last, once the list it will read exists.
     */
    public void initContent()
    {
        questionTextView.setText(question.getText());
        initAnswerButton();
        initRetryButton();
        initDraggableList();
        startProgress();
    }

    public void registerAnswer(Button v)
    {

         // The guard makes a second call a no-op. The 30 s timer is cancelled only when the
         // fragment is destroyed, so it still fires after a manual answer and must not register or
         // score the question twice.
         if(!hasAnswered) {
             int id = ((Option) listView.getAdapter().getItem(2)).getId();

             Log.d("item id", Integer.toString(id));

        resultsSpinner.setVisibility(View.VISIBLE);

        // The adapter order is what the drop listener rewrites, so these four ids are the player's
        // final order. With fewer than four options, getItem throws.
        int pos1_id = ((Option) listView.getAdapter().getItem(0)).getId();
        int pos2_id = ((Option) listView.getAdapter().getItem(1)).getId();
        int pos3_id = ((Option) listView.getAdapter().getItem(2)).getId();
        int pos4_id = ((Option) listView.getAdapter().getItem(3)).getId();

        boolean optionOneCorrect = false;
        boolean optionTwoCorrect = false;
        boolean optionThreeCorrect = false;
        boolean optionFourCorrect = false;
        boolean allCorrect;

        // Position i counts as correct when its option id equals element i of the correct answers.
        // Example: correct ids 7,3,9,1 and order 7,9,3,1 make positions 0 and 3 correct, so the
        // count is 2 and the badge shows +2p.
        optionOneCorrect = pos1_id == question.getCorrectAnswers().get(0);
        optionTwoCorrect = pos2_id == question.getCorrectAnswers().get(1);
        optionThreeCorrect = pos3_id == question.getCorrectAnswers().get(2);
        optionFourCorrect = pos4_id == question.getCorrectAnswers().get(3);

        // getChildAt counts visible rows, so position i is child i less the first visible
        // position; a row that is not on screen is not coloured.
        setViewBg(listView.getChildAt(0 - listView.getFirstVisiblePosition()), optionOneCorrect, ((Option) listView.getAdapter().getItem(0)).getClarification());
        setViewBg(listView.getChildAt(1 - listView.getFirstVisiblePosition()), optionTwoCorrect, ((Option) listView.getAdapter().getItem(1)).getClarification());
        setViewBg(listView.getChildAt(2 - listView.getFirstVisiblePosition()), optionThreeCorrect, ((Option) listView.getAdapter().getItem(2)).getClarification());
        setViewBg(listView.getChildAt(3 - listView.getFirstVisiblePosition()), optionFourCorrect, ((Option) listView.getAdapter().getItem(3)).getClarification());

        allCorrect = optionOneCorrect && optionTwoCorrect && optionThreeCorrect && optionFourCorrect;

        int numberOfCorrectAnswers = 0;
        if(optionOneCorrect) { numberOfCorrectAnswers++; }
        if(optionTwoCorrect) { numberOfCorrectAnswers++; }
        if(optionThreeCorrect) { numberOfCorrectAnswers++; }
        if(optionFourCorrect) { numberOfCorrectAnswers++; }

        ((QuizRound) getActivity()).addAnswer(new Answer(question.getQuestionId(), Lists.newArrayList(pos1_id, pos2_id, pos3_id, pos4_id), allCorrect, MainApplication.currentUserId, true, 0));
        ((QuizRound) getActivity()).submitAnswers();

        // Four correct gives +4p and a green container, one gives +1p and two gives +2p. Any other
        // count takes the last branch: the incorrect badge, a red container and a dark red next
        // button.
        if (allCorrect) {
            questionViewContainer.setBackgroundResource(R.color.genifejden_correct_bg_green);
            scoreBoxCorrect.setVisibility(View.VISIBLE);
            scoreBoxCorrect.setText("+4p");
            YoYo.with(Techniques.FlipInX).delay(100).duration(800).playOn(scoreBoxCorrect);


        } else if ((numberOfCorrectAnswers == 1)) {
            scoreBoxCorrect.setText("+1p");
            scoreBoxCorrect.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FlipInX).delay(100).duration(800).playOn(scoreBoxCorrect);
        }
        else if(numberOfCorrectAnswers == 2)
        {
                scoreBoxCorrect.setText("+2p");
                scoreBoxCorrect.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FlipInX).delay(100).duration(800).playOn(scoreBoxCorrect);
        }
        else {
            scoreBoxInCorrect.setVisibility(View.VISIBLE);
            questionViewContainer.setBackgroundResource(R.color.genifejden_incorrect_bg_red);
            nextButton.setBackground(getResources().getDrawable(R.drawable.dark_red_button));
        }

        // Set only after submission; from here the timer's later call and extra clicks do nothing,
        // and the next button and question text start navigating.
        hasAnswered = true;

        // Freezing the list keeps the coloured rows matching the order that was submitted.
        answerButton.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.GONE);
        listView.setDragEnabled(false);
    }

    }


    /**
     * The only place the next button is made visible, so the player can move on only after a
     * successful submit.
     */
    public void showNextButton()
    {
        nextButton.setVisibility(View.VISIBLE);
    }

    private void initAnswerButton()
    {
        answerButton = (CTAButton) rootView.findViewById(R.id.answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAnswer((Button) v);
            }
        });
    }

    /**
     * Retry calls submitAnswers again without adding another Answer, so the question is not
     * recorded twice.
     */
    private void initRetryButton()
    {
        retryButton  = (CTAButton) rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuizRound) getActivity()).submitAnswers();
            }
        });
    }

    public void OnAnswerSubmitted()
    {
        resultsSpinner.setVisibility(View.GONE);
        showNextButton();
    }

    /**
     * The next button stays hidden here, so a failed submit can only be followed by retry.
     */
    public void OnErrorSubmiting()
    {
        resultsSpinner.setVisibility(View.GONE);
        answerButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the bar and runs the inherited two-argument startProgress over the same 30000 ms. The
     * tick interval equals the total, so onTick does nothing, and onFinish submits whatever order
     * the list holds then. The timer goes into the inherited timer field.
     */
    public void startProgress()
    {
        mProgress.setProgress(0);
        startProgress(mProgress, 30000);

        timer = new CountDownTimer(30000, 30000)
        {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish()
            {
                registerAnswer(answerButton);
            }
        }.start();
    }

    /**
     * v is null when the row is scrolled off screen, and then nothing changes. The item container
     * is made transparent so the correct or incorrect drawable set on the row shows through.
     */
    private void setViewBg(View v, boolean correct, String answerClarificationText)
    {
        if(v == null)
            return;

        if(correct) {
            v.setBackground(getResources().getDrawable(R.drawable.button_correct));
        }else {
            v.setBackground(getResources().getDrawable(R.drawable.button_incorrect));
        }

        LinearLayout itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
        itemContainer.setBackgroundColor(Color.TRANSPARENT);

        TextView clarification = (TextView) v.findViewById(R.id.sort_answer_value);
        clarification.setText(answerClarificationText);
        clarification.setVisibility(View.VISIBLE);

        ImageView dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
        dragHandle.setVisibility(View.GONE);
    }

    /**
     * Moves the dragged option inside the adapter by removing it and inserting it at the target
     * index. Example: A,B,C,D with from 0 and to 2 becomes B,C,D and then B,C,A,D.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        Option item = adapter.getItem(from);
                        adapter.remove(item);
                        adapter.insert(item, to);
                    }
                }
            };
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    adapter.remove(adapter.getItem(which));
                }
            };

    /**
     * A plain tap on a row only shows a toast telling the player to hold the option and drag it;
     * taps never reorder the list.
     */
    private void initDraggableList()
    {
        listView = (DragSortListView) rootView.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The application context is used so the toast is not tied to this fragment's
                // activity.
                Context context = getActivity().getApplicationContext();
                CharSequence text = "Här ska du inte klicka! Håll istället ner fingret på alternativet och dra det till sin rätta plats.";
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(context, text, duration);
                View toastView = toast.getView(); //This'll return the default View of the Toast.

                 /* And now you can get the TextView of the default View of the Toast. */
                TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
                // Restyles the toast's default view: yellow background, large black text, shown at
                // the top centre.
                toastView.setBackgroundResource(R.color.genifejden_yellow);

                toastMessage.setTextColor(getResources().getColor(R.color.black));
                toastMessage.setTextSize(24);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

        ArrayList<String> list = new ArrayList<String>();
        String[] names = { question.getOptions().get(0).getText(), question.getOptions().get(1).getText(), question.getOptions().get(2).getText(),
                question.getOptions().get(3).getText() };
        ArrayList<String> namesList = new ArrayList<String>(Arrays.asList(names));
        // Rows start in the order of question.getOptions(), and each row's list_item_text shows
        // the Option's toString() value.
        adapter = new ArrayAdapter<Option>(listView.getContext(),
                R.layout.list_item, R.id.list_item_text, question.getOptions());

        listView.setAdapter(adapter);
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);

        // The controller starts a drag from a drag gesture anywhere on item_container, with
        // sorting on and removal off. It serves as both float view manager and touch listener,
        // which the list needs for dragging to work.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.item_container);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
    }
}
