/*
 * Saves an in-progress round in the private "QuizUser" preferences so it can be sent later.
 * setStartedRound writes the game id, round id and answer set as JSON. hasStartedRound reports
 * whether a round is pending. submitStartedRound reads it back, posts it on the event bus as a
 * SubmitAnswersEvent and then clears it.
 */
package com.pellarel.genifejden.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellarel.genifejden.core.engine.AnswerSet;
import com.pellarel.genifejden.core.engine.DefaultAnswerSet;
import com.pellarel.genifejden.events.SubmitAnswersEvent;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;

public class CheatPolice {
	public boolean hasStartedRound(Context currentContext){
		SharedPreferences settings = currentContext.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
	    // Only the game id key is checked, on the assumption that the three keys are written and
	    // removed together.
	    return settings.contains("started_round_gameId");
	}
	
	public void setStartedRound(Context currentContext, String gameId, String roundId, AnswerSet answerSet){
		SharedPreferences settings = currentContext.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor keyValuesEditor = settings.edit();
        keyValuesEditor.putString("started_round_gameId", gameId);
        keyValuesEditor.putString("started_round_roundId", roundId);
        Gson gson = new Gson();
        // Gson turns the answer set into a JSON string, because SharedPreferences only holds
        // simple values.
        String answersetString = gson.toJson(answerSet);
        keyValuesEditor.putString("started_round_answerset", answersetString);
        // commit writes synchronously, so the round is saved before this method returns.
        keyValuesEditor.commit();
	}
	
	public void clearStartedRound(Context currentContext){
		SharedPreferences settings = currentContext.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor keyValuesEditor = settings.edit();
        keyValuesEditor.remove("started_round_gameId");
        keyValuesEditor.remove("started_round_roundId");
        keyValuesEditor.remove("started_round_answerset");
        keyValuesEditor.commit();
	}
	
	public void submitStartedRound(Context currentContext, Bus eventBus){
		SharedPreferences settings = currentContext.getSharedPreferences("QuizUser", Context.MODE_PRIVATE);
        String gameId = settings.getString("started_round_gameId", null);
        String roundId = settings.getString("started_round_roundId", null);
        // With nothing stored, all three reads give their null defaults.
        String answerSetString = settings.getString("started_round_answerset", null);
        Gson gson = new Gson();
        // The JSON is always read back as DefaultAnswerSet, whatever AnswerSet type was saved.
        DefaultAnswerSet answerSet = gson.fromJson(answerSetString, DefaultAnswerSet.class);
        eventBus.post(new SubmitAnswersEvent(answerSet, gameId, roundId));
        
        Analytics.with(currentContext).track("Cheat round submitted");
        // Clearing comes after the post, so a second call finds no stored ids and no answer set.
        clearStartedRound(currentContext);
	}
}
