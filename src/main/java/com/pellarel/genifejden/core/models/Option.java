/*
 * One selectable answer of a question: a numeric id that correct-answer lists refer to, the
 * display text and a clarification string.
 */
package com.pellarel.genifejden.core.models;

import java.io.Serializable;

public class Option implements Serializable {
    private int optionId;
    private String text;
    private String clarification;

    public Option(int anOptionId, String aText, String aClarification) {
        optionId = anOptionId;
        text = aText;
        clarification = aClarification;
    }

    public int getId() {
        return optionId;
    }

    public String getText() {
        return text;
    }

    public String getClarification() {
        return clarification;
    }

    /**
     * Returning the text lets any list that renders items through toString show the option
     * directly.
     */
    @Override
    public String toString() {
        return  text;
    }
}
