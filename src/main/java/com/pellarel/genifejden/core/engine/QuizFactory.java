/*
 * Single-method contract for a source of quiz text; it is bound to DefaultQuizFactory.
 */
package com.pellarel.genifejden.core.engine;

public interface QuizFactory {
    String getText();
}
