/*
 * Guice module that maps each engine, utility and repository interface to its Default
 * implementation, so classes injected through RoboGuice receive these concrete types.
 */
package com.pellarel.genifejden.core.engine;

import com.pellarel.genifejden.core.repositories.DefaultGameRepository;
import com.pellarel.genifejden.core.repositories.DefaultRankingRepository;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.core.repositories.RankingRepository;
import com.pellarel.genifejden.util.DefaultGameUtils;
import com.pellarel.genifejden.util.DefaultPlayerUtils;
import com.pellarel.genifejden.util.GameUtils;
import com.pellarel.genifejden.util.PlayerUtils;
import com.google.inject.AbstractModule;

public class QuizEngineModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(QuizFactory.class).to(DefaultQuizFactory.class);
        bind(QuestionSet.class).to(DefaultQuestionSet.class);
        bind(AnswerSet.class).to(DefaultAnswerSet.class);
        bind(PlayerUtils.class).to(DefaultPlayerUtils.class);
        bind(GameUtils.class).to(DefaultGameUtils.class);
        bind(GameRepository.class).to(DefaultGameRepository.class);
        bind(RankingRepository.class).to(DefaultRankingRepository.class);
    }

}
