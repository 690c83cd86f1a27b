/*
 * Serializable source of an ordered list of questions.
 */
package com.pellarel.genifejden.core.engine;

import com.pellarel.genifejden.core.models.Question;

import java.io.Serializable;
import java.util.ArrayList;

public interface QuestionSet extends Serializable {
    ArrayList<Question> getQuestions();
}
