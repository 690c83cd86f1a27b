package com.pellarel.genifejden.core.engine;

import com.pellarel.genifejden.core.models.Answer;

import java.util.ArrayList;

/**
 * Bound to AnswerSet in QuizEngineModule. Gson writes and reads its fields as they are.
 */
public class DefaultAnswerSet implements AnswerSet {
    private String userId;
    private ArrayList<Answer> answers = new ArrayList<Answer>();

    @Override
    public void addAnswer(Answer answer) {
        answers.add(answer);
    }

    @Override
    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    @Override
    public void setUserId(String aPlayersId) {
        userId = aPlayersId;
    }
}
