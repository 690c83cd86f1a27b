package com.pellarel.genifejden.core.models;

/**
 * A topic a game's round can be played on. topicId is the id TopicManager maps to a colour and icon.
 */
public class Topic {
    private int topicId;
    private String name;

    public Topic(int aTopicId, String aName) {
        topicId = aTopicId;
        name = aName;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }
}
