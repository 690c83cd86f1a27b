/*
 * Serializable quiz question made of an id, text, type, answer options, the correct answers as
 * option ids and a points value, all fixed by the constructor.
 */
package com.pellarel.genifejden.core.models;

import com.pellarel.genifejden.core.types.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
    /**
     * The constructor overwrites this empty list, so passing null for options leaves options null.
     */
    private ArrayList<Option> options = new ArrayList<>();
    private String questionId;
    private String text;
    private QuestionType type;
    private ArrayList<Integer> correctAnswers;
    private int pointsValue;
    
    public Question(String aQuestionId, String aText, QuestionType aQuestionType, ArrayList<Option> anOptions, ArrayList<Integer> aCorrectAnswers, int aPointsValue) {
        questionId = aQuestionId;
        text = aText;
        type = aQuestionType;
        options = anOptions;
        correctAnswers = aCorrectAnswers;
        pointsValue = aPointsValue;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }
    public int getPointsValue() {
        return pointsValue;
    }

    public QuestionType getType() {
        return type;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }
    /**
     * The entries are Option ids, not list positions.
     */
    public ArrayList<Integer> getCorrectAnswers() {
        return correctAnswers;
    }
}
