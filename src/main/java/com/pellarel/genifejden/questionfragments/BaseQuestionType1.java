/*
 * Shows a two-option question page. onCreateView inflates the layout, wires both option buttons to
 * registerAnswer, and starts a 10-second progress bar together with a CountDownTimer that answers
 * for the user when it runs out. initContent copies the question text and the first two options
 * onto the views, replacing each button's view id with its option id, so registerAnswer can judge
 * a tap by the button id alone. registerAnswer records one Answer with the host QuizRound, colours
 * the page green or red, and reveals the next button. hasAnswered lets the question text or the
 * next button advance only after that.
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

public class BaseQuestionType1 extends BaseQuestionFragment {

    public ProgressBar mProgress;
    TextView scoreBoxCorrect;
    TextView scoreBoxInCorrect;
    Button firstButton;
    Button secondButton;
    AutoResizeTextView questionTextView;
    LinearLayout progressBarContainer;
    LinearLayout questionViewContainer;
    CTAButton nextButton;
    /**
     * Declared again here, so it hides BaseQuestionFragment.rootView; onCreateView assigns only
     * this field.
     */
    ViewGroup rootView;


    /**
     * Stores the question and page number in the argument Bundle only; the question field is not
     * set here, so it must be assigned before initContent runs or the timer ends.
     */
    public static BaseQuestionType1 create(int pageNumber, Question question) {
        BaseQuestionType1 fragment = new BaseQuestionType1();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.question_type_1, container, false);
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
        firstButton = (Button) rootView.findViewById(R.id.first);
        secondButton = (Button) rootView.findViewById(R.id.second);

        onAnswer(firstButton);
        onAnswer(secondButton);

        mProgress = (ProgressBar) rootView.findViewById(R.id.the_progress);
        // The bar and the timer share the 10000 ms span, so the bar fills as onFinish fires; the
        // countdown starts with the view, not with initContent.
        startProgress(mProgress, 10000);
        // The interval equals the total and onTick is empty, so only onFinish does work.
        timer = new CountDownTimer(10000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            // On timeout, register a wrong answer
            @Override
            public void onFinish() {
                // Example: correct ids {7}, first button id 7 → the second button is registered,
                // isCorrect is false, and the first is then highlighted as correct; if the first
                // id is not in the set, the first button is registered instead.
                boolean firstButtonIsCorrect = question.getCorrectAnswers().contains(firstButton.getId());
                if (firstButtonIsCorrect) {
                    registerAnswer(secondButton);
                } else {
                    registerAnswer(firstButton);
                }

            }
        }.start();

        return rootView;
    }

    public void initContent() {
        questionTextView.setText(question.getText());
        // Needs at least two options, since get(1) is read; after setId, the layout ids first and
        // second no longer find these buttons.
        firstButton.setText(question.getOptions().get(0).getText());
        firstButton.setId(question.getOptions().get(0).getId());

        secondButton.setText(question.getOptions().get(1).getText());
        secondButton.setId(question.getOptions().get(1).getId());
    }

    public void registerAnswer(Button v) {
        // Only the first call records an answer; a later tap, or the timeout landing after a tap,
        // skips straight to hiding the progress bar and showing the next button.
        if (!hasAnswered) {
            int answerId = v.getId();
            boolean isCorrect = question.getCorrectAnswers().contains(answerId);
            if (isCorrect) {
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
            ((QuizRound) getActivity()).addAnswer(new Answer(question.getQuestionId(), Lists.newArrayList(answerId), isCorrect, "1003", true, 0));
            hasAnswered = true;

            if (!isCorrect) {
                // Whichever of the two buttons carries a correct id, judged by testing the first
                // button only.
                Button correctButton = question.getCorrectAnswers().contains(firstButton.getId()) ? firstButton : secondButton;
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
        // Outside the guard, so repeated calls only reapply these visibilities.
        progressBarContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }


    public void onAnswer(Button b) {
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is the button itself, so its id, which is the option id after
                // initContent, is what gets judged.
                registerAnswer((Button) v);
            }
        });

    }
}
