/*
 * Supplies a fixed, built-in set of three questions, one each of the TwoAnswers, FourAnswers and
 * SortAnswers types. The constructor builds them, and getQuestions returns that same mutable list.
 * Round.generateStub uses this class, and the Guice module binds it as the QuestionSet
 * implementation.
 */
package com.pellarel.genifejden.core.engine;

import android.util.Log;

import com.pellarel.genifejden.core.models.Option;
import com.pellarel.genifejden.core.models.Question;
import com.pellarel.genifejden.core.types.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

public class DefaultQuestionSet implements QuestionSet, Serializable {
    private ArrayList<Question> questions = new ArrayList<>();

    public DefaultQuestionSet() {
        //Stubs
        Log.d("Question", "constructor call");

        // The Question arguments are id, text, type, options, the list of correct option ids and
        // the points value; here option 2 is the right choice.
        Question questionOne = new Question(
                "100",
                "Was Micheal Jackson youngest amoung his siblings?",
                QuestionType.TwoAnswers,
                Lists.newArrayList(
                    new Option(1, "YES", ""),
                    new Option(2, "NO", "") ),
                Lists.newArrayList(2),
                1);

        Question questionTwo = new Question(
                "101",
                "Who is the artist behind the song Bobby Brown?",
                QuestionType.FourAnswers,
                Lists.newArrayList(
                    new Option(1, "Justin Bieber", ""),
                    new Option(2, "Jimmy Hendrix", ""),
                    new Option(3, "Bob Dylan", ""),
                    new Option(4, "Frank Zappa", "") ),
                Lists.newArrayList(4),
                2);

        // For the sort type, the correct list gives the expected order of option ids, so 4,3,2,1
        // means the fourth option comes first and the first option comes last.
        Question questionThree = new Question(
                "102",
                "Who died at the youngest age? Youngest first.",
                QuestionType.SortAnswers,
                Lists.newArrayList(
                    new Option(1, "Michael Jackson", ""),
                    new Option(2, "Whitney Huston", ""),
                    new Option(3, "Elvis Presley", ""),
                    new Option(4, "Bob Marley", "") ),
                Lists.newArrayList(4,3,2,1),
                3);

        questions.add(questionOne);
        questions.add(questionTwo);
        questions.add(questionThree);

        Log.d("Construcor size",Integer.toString(questions.size()));
    }

    @Override
    public ArrayList<Question> getQuestions() {
        // Returns the internal list itself, so any change a caller makes also shows up in this
        // set.
        return questions;
    }
}
