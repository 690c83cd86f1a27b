/*
 * Request message for choosing a topic, identified by a numeric topic id, within a game and round
 * named by string ids.
 */
package com.pellarel.genifejden.events;

public class SelectTopicEvent {
    private int topicId;
    private String gameId;
    public String roundId;

    public SelectTopicEvent(int topicId, String gameId, String roundId) {
        this.topicId = topicId;
        this.gameId = gameId;
        this.roundId = roundId;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getRoundId() {
        return roundId;
    }
}
