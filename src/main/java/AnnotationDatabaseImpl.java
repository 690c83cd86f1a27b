/*
 * Fills caller-supplied collections with injection metadata for a fixed set of application
 * classes. One map records, under the Inject annotation's class name, which field names each class
 * has injected. A set lists the same classes as holding injection points, and another set lists
 * the classes that can be bound. Each fill method only adds to the collection it is given. The
 * method and constructor variants add nothing, so field injection is the only kind described here.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

@SuppressWarnings("ALL")
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    /**
     * The map is keyed by annotation class name, then by fully qualified class name, giving each
     * class's set of injected field names. Example: after the call,
     * map.get("com.google.inject.Inject").get(...RankingList) is {"rankingRepository"}.
     */
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
        String annotationClassName;
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet;
        Set<String> fieldNameSet;
        annotationClassName = "com.google.inject.Inject";
        // The inner map is reused if the caller already has one for this annotation, so entries
        // for other classes already in it are kept.
        mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // The inner map is created and stored only when absent. Each class entry below is written
        // with put, so a second call replaces a class's set with a new, equal one rather than
        // merging into it.
        if (mapClassWithInjectionNameToFieldSet == null) {
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }
        {
            // Every class gets a newly allocated set. Reusing a single set would make all classes
            // alias the same field names and pick up each other's additions.
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("rankingRepository");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.RankingList", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.Register", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.SignUp", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.StreetRanking", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameUtils");
            fieldNameSet.add("gameRepository");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.TopicSelection", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.LocationUpdate", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.Authenticate", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameUtils");
            fieldNameSet.add("gameRepository");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.GameScoreBoard", fieldNameSet);
        }
        {
            // Dashboard is the only class here listed with both gameUtility and playerUtility.
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("gameUtility");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.Dashboard", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.core.messaging.GcmIntentService", fieldNameSet);
        }
        {
            // QuizRound has four injected field names, more than any other class in this method.
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameUtils");
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("questionSet");
            fieldNameSet.add("answerSet");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.QuizRound", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.Settings", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.Invite", fieldNameSet);
        }
        {
            fieldNameSet = new HashSet<String>();
            fieldNameSet.add("gameRepository");
            fieldNameSet.add("playerUtility");
            mapClassWithInjectionNameToFieldSet.put("com.pellarel.genifejden.SearchFriend", fieldNameSet);
        }
    }
    /**
     * Adds nothing, so the caller's map stays exactly as passed in.
     */
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
        // Do nothing.
    }
    /**
     * Adds nothing, so the caller's map stays exactly as passed in.
     */
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
        // Do nothing.
    }
    /**
     * Adds the same fourteen class names that receive field entries above. Keeping the two lists
     * in step means each class with recorded fields is also reported as holding injection points.
     */
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.RankingList");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.Register");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.SignUp");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.StreetRanking");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.TopicSelection");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.LocationUpdate");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.Authenticate");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.GameScoreBoard");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.Dashboard");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.core.messaging.GcmIntentService");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.QuizRound");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.Settings");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.Invite");
        classesContainingInjectionPointsSet.add("com.pellarel.genifejden.SearchFriend");
    }
    /**
     * Adds seven fixed class names, plus up to two FragmentManager types depending on what
     * FragmentUtil reports.
     */
    public void fillBindableClasses(HashSet<String> injectedClasses) {
        injectedClasses.add("com.pellarel.genifejden.util.PlayerUtils");
        injectedClasses.add("com.pellarel.genifejden.core.repositories.RankingRepository");
        injectedClasses.add("com.pellarel.genifejden.core.engine.QuestionSet");
        injectedClasses.add("com.pellarel.genifejden.core.engine.AnswerSet");
        injectedClasses.add("com.pellarel.genifejden.core.repositories.GameRepository");
        injectedClasses.add("com.pellarel.genifejden.util.GameUtils");
        injectedClasses.add("com.pellarel.genifejden.core.engine.QuizFactory");
        // The flags are read on every call. Depending on them, both FragmentManager names, one of
        // them or neither is added.
        if (FragmentUtil.hasNative) {
            injectedClasses.add("android.app.FragmentManager");
        }
        if (FragmentUtil.hasSupport) {
            injectedClasses.add("android.support.v4.app.FragmentManager");
        }
    }
}
