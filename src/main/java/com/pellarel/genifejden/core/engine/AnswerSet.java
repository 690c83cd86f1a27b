/*
 * Collects one player's answers, reads them back as a list and tags them with a player id; it is
 * Serializable.
 */
package com.pellarel.genifejden.core.engine;

import com.pellarel.genifejden.core.models.Answer;

import java.io.Serializable;
import java.util.ArrayList;

public interface AnswerSet extends Serializable {
    void addAnswer(Answer answer);
    ArrayList<Answer> getAnswers();
    void setUserId(String aPlayersId);
}
