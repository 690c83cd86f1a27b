/*
 * Base for the quiz question pages. It holds the current question, the answered flag and a
 * countdown timer that subclasses create, and it cancels that timer in onDestroy. It also offers
 * helpers that fill a progress bar over a given time and that wire a button to advance the host
 * QuizRound activity.
 */
package com.pellarel.genifejden.questionfragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pellarel.genifejden.QuizRound;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.animations.ProgressBarAnimation;
import com.pellarel.genifejden.core.models.Question;

import roboguice.fragment.RoboFragment;

public class BaseQuestionFragment extends RoboFragment {

    public static final String ARG_PAGE = "page";
    public Question question;
    /**
     * Set once an answer is registered; subclasses read it to allow moving on and to ignore
     * further answers.
     */
    public boolean hasAnswered = false;
    ViewGroup rootView;
    /**
     * The answer timeout, cancelled when the fragment is destroyed so it never fires on a detached
     * fragment.
     */
    CountDownTimer timer;

    private int mPageNumber;

    public void addSlideToNextListner(Button b) {
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() must be a QuizRound, or the cast throws; the button is marked
                // correct before the slide is requested.
                v.setBackground(getResources().getDrawable(R.drawable.button_correct));
                ((QuizRound) getActivity()).slideToNext();
            }
        });

    }

    public BaseQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fragent", "loaded");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no subclass has created a timer yet.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startProgress(final ProgressBar _mProgress, long millisec) {
        // Max 1000 matches the end value given to ProgressBarAnimation, so the millisec argument
        // alone sets the time span; callers pass the same span as their CountDownTimer.
        _mProgress.setMax(1000);
        ProgressBarAnimation anim = new ProgressBarAnimation(_mProgress, 0, 1000);
        anim.setDuration(millisec);
        _mProgress.startAnimation(anim);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
