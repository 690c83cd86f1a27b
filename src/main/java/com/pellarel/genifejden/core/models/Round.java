/*
 * One round of a game: its id, chosen topic, state, whose turn it is, the answer sets submitted by
 * players and the round's questions. generateStub builds a round from fixed answers and the
 * built-in DefaultQuestionSet questions.
 */
package com.pellarel.genifejden.core.models;

import com.pellarel.genifejden.core.engine.DefaultAnswerSet;
import com.pellarel.genifejden.core.engine.DefaultQuestionSet;
import com.pellarel.genifejden.core.types.RoundStateType;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

public class Round {
    /**
     * roundId, topicId, topicName, state and currentTurnPlayerId are public and can be set
     * directly; the constructor does not set state or currentTurnPlayerId, so both stay null after
     * it.
     */
    public String roundId;
    public int topicId;
    public String topicName;
    public RoundStateType state;
    public String currentTurnPlayerId;
    private ArrayList<DefaultAnswerSet> answerSets;
    private ArrayList<Question> questions;

    public Round(String aRoundId, int aTopicId, String aTopicName, ArrayList<DefaultAnswerSet> someAnswerSets, ArrayList<Question> aQuestions) {
        roundId = aRoundId;
        topicId = aTopicId;
        topicName = aTopicName;
        answerSets = someAnswerSets;
        questions = aQuestions;
    }

    public String getRoundId() {
        return roundId;
    }
    public int getTopicId() { return topicId ; }
    public String getTopicName() { return topicName; }
    public RoundStateType getState() {
        return state;
    }
    public String getCurrentTurnPlayerId() { return currentTurnPlayerId; }
    public ArrayList<DefaultAnswerSet> getAnswerSets() { return answerSets; }
    public ArrayList<Question> getQuestions() { return questions; }

    // Builds a round with fixed stub answers for the given number of players
    public static Round generateStub(int numberOfPlayers) {
        // All three answers carry the same user id, and the same Answer objects go into every set,
        // so changing one Answer changes it in each set.
        Answer a1 = new Answer("100", Lists.newArrayList(1), true,"1000",true,1);
        Answer a2 = new Answer("101", Lists.newArrayList(1), false,"1000",true,2);
        Answer a3 = new Answer("102", Lists.newArrayList(1), true,"1000",true,4);
        DefaultAnswerSet player1_answers = new DefaultAnswerSet();
        player1_answers.addAnswer(a1);
        player1_answers.addAnswer(a2);
        player1_answers.addAnswer(a3);
        DefaultAnswerSet player2_answers = new DefaultAnswerSet();
        player2_answers.addAnswer(a1);
        player2_answers.addAnswer(a2);
        player2_answers.addAnswer(a3);
        DefaultAnswerSet player3_answers = new DefaultAnswerSet();
        player3_answers.addAnswer(a1);
        player3_answers.addAnswer(a2);
        player3_answers.addAnswer(a3);
        DefaultAnswerSet player4_answers = new DefaultAnswerSet();
        player4_answers.addAnswer(a1);
        player4_answers.addAnswer(a2);
        player4_answers.addAnswer(a3);
        ArrayList<DefaultAnswerSet> answerSets = new ArrayList<DefaultAnswerSet>();
        answerSets.add(player1_answers);
        answerSets.add(player2_answers);
        // Two sets are always added, a third only when numberOfPlayers exceeds 2 and a fourth only
        // when it exceeds 3; so 3 gives three sets, 1 gives two and 10 gives four.
        if ( numberOfPlayers > 2 )
            answerSets.add(player3_answers);
        if ( numberOfPlayers > 3 )
            answerSets.add(player4_answers);
        // A fresh DefaultQuestionSet supplies the questions, and their ids 100, 101 and 102 match
        // the answers' questionIds.
        return new Round("2000", 123, "Topic ",answerSets, new DefaultQuestionSet().getQuestions());
    }

}
