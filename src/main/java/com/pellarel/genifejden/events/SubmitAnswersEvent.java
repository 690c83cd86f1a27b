/*
 * Request message bundling an AnswerSet with the string ids of the game and round it belongs to,
 * so the receiver can route the answers without any other state.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.engine.AnswerSet;

public class SubmitAnswersEvent {
    private AnswerSet answers;
    private String gameId;
    private String roundId;

    /**
     * The AnswerSet is stored by reference, so later changes to it by the sender are visible to
     * whoever reads this message.
     */
    public SubmitAnswersEvent(AnswerSet answers, String gameId, String roundId) {
        this.answers = answers;
        this.gameId = gameId;
        this.roundId = roundId;
    }

    public AnswerSet getAnswers() {
        return answers;
    }

    public String getGameId() {
        return gameId;
    }

    public String getRoundId() {
        return roundId;
    }
}
