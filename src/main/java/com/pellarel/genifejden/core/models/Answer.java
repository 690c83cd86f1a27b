/*
 * Record of one answer to a question: the chosen values, whether they were correct, whether the
 * question was answered at all and the points earned. Only the user id can change after
 * construction.
 */
package com.pellarel.genifejden.core.models;

import java.util.ArrayList;

public class Answer {
    private String questionId;
    /**
     * Chosen option ids, in the same integer form as Question's list of correct answers.
     */
    private ArrayList<Integer> answer;
    private boolean isCorrect;
    private String userId;
    private boolean isAnswered;
    private int score;

    public Answer(String aQuestionId, ArrayList<Integer> anAnswer, boolean aIsCorrect, String aUserId, boolean aIsAnswered, int aScore) {
        questionId = aQuestionId;
        answer = anAnswer;
        isCorrect = aIsCorrect;
        userId = aUserId;
        isAnswered = aIsAnswered;
        score = aScore;

    }

    public String getQuestionId() {
        return questionId;
    }

    public String getUserId() {
        return userId;
    }

    public int getScore() {
        return score;
    }

    /**
     * This is the only setter, so an answer can be built first and assigned to a player later.
     */
    public void setUserId(String aUserId) {
        userId = aUserId;
    }

    public ArrayList<Integer> getAnswer() {
        return answer;
    }
    public boolean getIsCorrect() { return isCorrect; }
    public boolean getIsAnswered() {
        return isAnswered;
    }

}
