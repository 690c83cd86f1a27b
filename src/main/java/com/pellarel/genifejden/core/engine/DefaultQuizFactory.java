/*
 * Implements QuizFactory; getText always returns the literal TEST.
 */
package com.pellarel.genifejden.core.engine;

public class DefaultQuizFactory implements QuizFactory {

    @Override
    public String getText() {
        return "TEST";
    }
}
