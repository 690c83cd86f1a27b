/*
 * Question maker of the stand-in game server (see GameServer), for running and testing the app here:
 * a round's three questions, made in Swedish from the topic and a random source by computing small
 * sums, products and orders. Option ids are 1..n; correctAnswers holds option ids (for SortAnswers
 * in the right order).
 */
package standin;

import standin.GameServer.Option;
import standin.GameServer.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

final class Questions {
    /** Something countable for each topic, 1000..1011. */
    private static final String[] THINGS = {"tavlor", "riddare", "öar", "älgar", "robotar", "röster", "mål",
            "låtar", "filmer", "böcker", "bullar", "saker"};

    private Questions() { }

    /** TwoAnswers, FourAnswers and SortAnswers, in that order. */
    static List<Question> make(int topicId, Random rnd, Supplier<String> ids) {
        String topic = GameServer.TOPICS[topicId - 1000], thing = THINGS[topicId - 1000];
        return new ArrayList<>(List.of(sum(topic, thing, rnd, ids), product(topic, thing, rnd, ids), order(topic, rnd, ids)));
    }

    private static Question question(Supplier<String> ids, String text, String type, int points) {
        Question q = new Question();
        q.questionId = ids.get();
        q.text = text;
        q.type = type;
        q.pointsValue = points;
        q.options = new ArrayList<>();
        q.correctAnswers = new ArrayList<>();
        return q;
    }

    private static void add(Question q, String text, String clarification, boolean correct) {
        Option o = new Option();
        o.optionId = q.options.size() + 1;
        o.text = text;
        o.clarification = clarification;
        q.options.add(o);
        if (correct) q.correctAnswers.add(o.optionId);
    }

    /** Is a stated sum right? */
    private static Question sum(String topic, String thing, Random rnd, Supplier<String> ids) {
        int a = 5 + rnd.nextInt(45), b = 5 + rnd.nextInt(45);
        boolean right = rnd.nextBoolean();
        int stated = right ? a + b : a + b + (rnd.nextBoolean() ? 1 : -1) * (1 + rnd.nextInt(9));
        Question q = question(ids, topic + ": " + a + " " + thing + " och " + b + " " + thing + " till blir "
                + stated + " " + thing + ". Stämmer det?", "TwoAnswers", 1);
        List<String> texts = new ArrayList<>(List.of("Ja", "Nej"));
        Collections.shuffle(texts, rnd);
        for (String t : texts) add(q, t, a + " + " + b + " = " + (a + b), t.equals(right ? "Ja" : "Nej"));
        return q;
    }

    /** A product among three near misses. */
    private static Question product(String topic, String thing, Random rnd, Supplier<String> ids) {
        int a = 3 + rnd.nextInt(10), b = 3 + rnd.nextInt(10), c = a * b;
        List<Integer> misses = new ArrayList<>(List.of(c + a, c - b, c + b, c - a, c + 1, c - 1, c + 10));
        Collections.shuffle(misses, rnd);
        LinkedHashSet<Integer> values = new LinkedHashSet<>(List.of(c));
        for (int m : misses) if (values.size() < 4) values.add(m);
        List<Integer> shown = new ArrayList<>(values);
        Collections.shuffle(shown, rnd);
        Question q = question(ids, topic + ": Hur många " + thing + " blir " + a + " gånger " + b + "?", "FourAnswers", 2);
        for (int v : shown) add(q, String.valueOf(v), v == c ? a + " × " + b + " = " + c : "Rätt svar är " + c, v == c);
        return q;
    }

    /** Four worked-out values to put in order, smallest first; never shown already in order. */
    private static Question order(String topic, Random rnd, Supplier<String> ids) {
        Question q = question(ids, topic + ": Sortera uträkningarna från minst till störst.", "SortAnswers", 4);
        List<Integer> values = new ArrayList<>();
        while (values.size() < 4) {
            int a = 2 + rnd.nextInt(20), b = 2 + rnd.nextInt(12), kind = rnd.nextInt(3);
            int v = kind == 0 ? a * b : kind == 1 ? a + 5 * b : 10 * a - b;
            if (values.contains(v)) continue;
            values.add(v);
            add(q, kind == 0 ? a + " × " + b : kind == 1 ? a + " + " + 5 * b : 10 * a + " − " + b, "= " + v, false);
        }
        for (int id = 1; id <= 4; id++) q.correctAnswers.add(id);
        q.correctAnswers.sort(Comparator.comparing(id -> values.get(id - 1)));
        if (q.correctAnswers.equals(List.of(1, 2, 3, 4))) Collections.reverse(q.options);
        return q;
    }
}
