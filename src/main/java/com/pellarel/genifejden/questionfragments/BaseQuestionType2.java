/*
 * Shows a four-option question page along the same path as the two-option page. onCreateView
 * inflates the layout and wires the four buttons to registerAnswer. initContent copies the text
 * and four options onto the views, then starts a 15-second progress bar and timer. registerAnswer
 * records one Answer with the host QuizRound and shows green or red feedback. Because the timer is
 * created only in initContent, nothing times out until that method has run, and each button's
 * option id, set there, is what registerAnswer checks against the correct answers.
 */
package com.pellarel.genifejden.questionfragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellarel.genifejden.QuizRound;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.core.models.Answer;
import com.pellarel.genifejden.core.models.Question;
import com.pellarel.genifejden.customviews.AutoResizeTextView;
import com.pellarel.genifejden.customviews.CTAButton;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.roboguice.shaded.goole.common.collect.Lists;

public class BaseQuestionType2 extends BaseQuestionFragment {

    public ProgressBar mProgress;
    TextView scoreBoxCorrect;
    TextView scoreBoxInCorrect;
    Button option_1;
    Button option_2;
    Button option_3;
    Button option_4;
    AutoResizeTextView questionTextView;
    LinearLayout progressBarContainer;
    LinearLayout questionViewContainer;
    CTAButton nextButton;
    /**
     * Hides BaseQuestionFragment.rootView; only this field is assigned in onCreateView.
     */
    ViewGroup rootView;


    /**
     * Stores the question and page number in the argument Bundle only; the question field must
     * still be assigned before initContent.
     */
    public static BaseQuestionType2 create(int pageNumber, Question question) {
        BaseQuestionType2 fragment = new BaseQuestionType2();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.question_type_2, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.the_progress);
        progressBarContainer = (LinearLayout) rootView.findViewById(R.id.progress_container);
        questionTextView = ((AutoResizeTextView) rootView.findViewById(R.id.question_text));
        scoreBoxCorrect = (TextView) rootView.findViewById(R.id.score_box_correct);
        scoreBoxInCorrect = (TextView) rootView.findViewById(R.id.score_box_incorrect);
        nextButton = (CTAButton) rootView.findViewById(R.id.next_button);
        questionViewContainer = (LinearLayout) rootView.findViewById(R.id.question_view_container);
        questionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAnswered) {
                    ((QuizRound) getActivity()).slideToNext();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAnswered) {
                    ((QuizRound) getActivity()).slideToNext();
                }
            }
        });
        option_1 = (Button) rootView.findViewById(R.id.option_1);
        option_2 = (Button) rootView.findViewById(R.id.option_2);
        option_3 = (Button) rootView.findViewById(R.id.option_3);
        option_4 = (Button) rootView.findViewById(R.id.option_4);

        // Each button calls registerAnswer with itself, so a tap is judged by that button's id.
        onAnswer(option_1);
        onAnswer(option_2);
        onAnswer(option_3);
        onAnswer(option_4);


        return rootView;
    }

    public void initContent() {
        questionTextView.setText(question.getText());
        // Needs at least four options, read by index 0 to 3; setId swaps the layout id for the
        // option id, so findViewById(R.id.option_1) no longer finds the button afterwards.
        option_1.setText(question.getOptions().get(0).getText());
        option_1.setId(question.getOptions().get(0).getId());

        option_2.setText(question.getOptions().get(1).getText());
        option_2.setId(question.getOptions().get(1).getId());

        option_3.setText(question.getOptions().get(2).getText());
        option_3.setId(question.getOptions().get(2).getId());

        option_4.setText(question.getOptions().get(3).getText());
        option_4.setId(question.getOptions().get(3).getId());

        // Starting here ties the countdown to when content is filled in, with the option ids above
        // already set for onFinish to judge.
        startProgress();
    }

    public void registerAnswer(Button v) {
        // Only the first call records and colours; after that, a call just shows the next button
        // again.
        if (!hasAnswered) {
            int answerId = v.getId();
            boolean isCorrect = question.getCorrectAnswers().contains(answerId);
            // The progress bar is hidden inside the guard here, so only the call that records the
            // answer hides it.
            progressBarContainer.setVisibility(View.GONE);

            if (question.getCorrectAnswers().contains(answerId)) {
                v.setBackground(getResources().getDrawable(R.drawable.button_correct));
                YoYo.with(Techniques.FadeIn)
                        .delay(0)
                        .duration(800)
                        .playOn(scoreBoxCorrect);
                scoreBoxCorrect.setVisibility(View.VISIBLE);
                questionViewContainer.setBackgroundResource(R.color.genifejden_correct_bg_green);
                YoYo.with(Techniques.FlipInX)
                        .delay(100)
                        .duration(800)
                        .playOn(scoreBoxCorrect);
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.button_incorrect));
            }
            ((QuizRound) getActivity()).addAnswer(new Answer(question.getQuestionId(), Lists.newArrayList(answerId), isCorrect, "1004", true, 0));
            hasAnswered = true;


            if (!isCorrect) {
                // Scans the options in order 1 to 4 and keeps the first whose id is a correct
                // answer; with several correct ids, only that one is highlighted. Example: correct
                // {12}, ids 10, 11, 12, 13 → option_3.
                Button correctButton = null;

                if (question.getCorrectAnswers().contains(option_1.getId())) {
                    correctButton = option_1;
                } else if (question.getCorrectAnswers().contains(option_2.getId())) {
                    correctButton = option_2;
                } else if (question.getCorrectAnswers().contains(option_3.getId())) {
                    correctButton = option_3;
                } else if (question.getCorrectAnswers().contains(option_4.getId())) {
                    correctButton = option_4;
                }
                Animation animFadein;

                animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.correct_answer_indicator);

                correctButton.setBackground(getResources().getDrawable(R.drawable.button_correct));
                correctButton.startAnimation(animFadein);

                scoreBoxInCorrect.setVisibility(View.VISIBLE);
                questionViewContainer.setBackgroundResource(R.color.genifejden_incorrect_bg_red);
                nextButton.setBackground(getResources().getDrawable(R.drawable.dark_red_button));
            }
        }


        // Outside the guard, so it is shown on every call.
        nextButton.setVisibility(View.VISIBLE);

    }

    public void onAnswer(Button b) {
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAnswer((Button) v);
            }
        });

    }

    public void startProgress() {
        // Resets to 0 before animating, so the bar starts empty each time this runs.
        mProgress.setProgress(0);
        startProgress(mProgress, 15000);
        // Same 15000 ms span as the bar; with the interval equal to the total and an empty onTick,
        // only onFinish does work. The timer is stored in the base field so onDestroy can cancel
        // it.
        timer = new CountDownTimer(15000, 15000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            // On timeout, register a wrong answer
            @Override
            public void onFinish() {
                // Only option_1 is tested: if it is correct, option_2 is registered, else
                // option_1. Example: correct {5}, option_1 id 5 → option_2 is registered and
                // judged wrong, then the scan in registerAnswer highlights option_1.
                boolean firstButtonIsCorrect = question.getCorrectAnswers().contains(option_1.getId());
                if (firstButtonIsCorrect) {
                    registerAnswer(option_2);
                } else {
                    registerAnswer(option_1);
                }

            }
        }.start();
    }



}
