/*
 * Question formats; lacking SerializedName, Gson uses the constant names as written.
 */
package com.pellarel.genifejden.core.types;

public enum QuestionType {
    TwoAnswers,
    FourAnswers,
    SortAnswers //arranging answers
}
