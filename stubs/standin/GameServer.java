/*
 * Stand-in for the game's server, for running and testing the app here. It is not the real server:
 * a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that keeps users, games and
 * positions in memory and answers every call of GameEndpoint with JSON that the app's models read.
 * The caller is known by the "AuthKey" header (the authKey given at sign-up or sign-in).
 * Errors are a non-2xx status with {"message", "errorCode", "httpStatusCode"}; errorCode 0 marks a
 * message meant for the user. Start it with GameServer.start(port) or `java standin.GameServer [port]`.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class GameServer {
    /** Rounds in a game. */
    public static final int ROUNDS = 2;
    static final String[] TOPICS = {"Konst & kultur", "Historia", "Geografi", "Djur & natur", "Teknikens under",
            "Politik & samhälle", "Sport & lek", "Musik", "Film & tv", "Språk & litteratur", "Mat & dryck", "Blandat"};
    static final String[] LEVELS = {"Country", "Locality", "SubLocality", "Route", "Building"};
    static final String[] PLACE_WORDS = {"Land", "Ort", "Stadsdel", "Gata", "Hus"};
    static final double[] CELL_DEGREES = {10, 0.2, 0.05, 0.01, 0.001};
    static final int[] AVATAR_COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFDD835, 0x8E24AA, 0xFB8C00};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // JSON shapes, with the field names of the app's models (enums as their "0"/"1"/"2" codes)
    static class Avatar { String url; int colorId; int faceId; String smallImageUrl; }
    static class User {
        String userId, username, password, email, devicePushToken, deviceType, deviceName, osVersion, authKey, created;
        Avatar avatar;
        transient int rankingPoints;
        transient Double latitude, longitude;
    }
    static class Topic { int topicId; String name; }
    static class Option { int optionId; String text, clarification; }
    static class Question { String questionId, text, type; List<Option> options; List<Integer> correctAnswers; int pointsValue; }
    static class Answer { String questionId; List<Integer> answer = new ArrayList<>(); boolean isCorrect; String userId; boolean isAnswered; int score; }
    static class AnswerSet { String userId; List<Answer> answers = new ArrayList<>(); }
    static class Round {
        String roundId; int topicId; String topicName; String state; String currentTurnPlayerId;
        List<AnswerSet> answerSets = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        transient String firstPlayerId;
    }
    static class Player { int score; String userId; String currentRoundStatus; String username; Avatar avatar; int wlPoints, totalPoints; String location; }
    static class Game { String gameId; List<Player> players; List<Round> rounds = new ArrayList<>(); String state; List<Topic> topics; transient boolean cancelled; }
    static class Location {
        String route, subLocality, locality, country; int rankingPoints; String currentRoundStatus;
        double distance, latitude, longitude; String userId;
    }
    static class HighscoreItem { String userId, username; int rankingPoints, placement; }
    static class RankingList { String type, name; List<HighscoreItem> list = new ArrayList<>(); }

    static class ApiError extends RuntimeException {
        final int status, code;
        ApiError(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<Integer, byte[]> avatarPngs = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stand-in game server on port " + port, e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in game server on http://localhost:" + s.getPort());
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/avatars/") && ex.getRequestMethod().equals("GET")) {
                out = avatarPng(path.substring("/avatars/".length()));
                type = "image/png";
            } else {
                out = respond(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("AuthKey"), body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errorBody(e.getMessage(), e.code, status);
        } catch (JsonParseException | NumberFormatException e) {
            status = 400;
            out = errorBody("Felaktig förfrågan", 1, status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = errorBody("Serverfel: " + e, 1, status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] errorBody(String message, int code, int status) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", message);
        body.put("errorCode", code);
        body.put("httpStatusCode", status);
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Routes one call and returns its JSON reply; state changes and serializing happen under the lock. */
    synchronized String respond(String method, String path, Map<String, String> q, String authKey, String body) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        int n = p.length;
        Object reply = null;
        if (n >= 2 && p[0].equals("api") && p[1].equals("users")) {
            if (n == 2 && post) reply = createUser(body);
            else if (n == 3 && post && p[2].equals("signin")) reply = signIn(body);
            else if (n == 3 && get && p[2].equals("resetpassword")) reply = resetPassword(q.get("email"));
            else if (n == 3 && get && p[2].equals("recent-opponents")) reply = recentOpponents(caller(authKey));
            else if (n == 3 && get && p[2].equals("search")) reply = search(caller(authKey), q.get("query"));
        } else if (n >= 2 && p[0].equals("api") && p[1].equals("games")) {
            if (n == 2 && get) reply = gamesOf(caller(authKey));
            else if (n == 4 && post && p[2].equals("invite_v2")) reply = invite(caller(authKey), p[3]);
            else if (n == 4 && get && p[2].equals("cancel")) reply = cancel(caller(authKey), p[3]);
            else if (n == 3 && get) reply = view(game(caller(authKey), p[2]));
            else if (n == 7 && get && p[3].equals("rounds") && p[5].equals("selecttopic"))
                reply = selectTopic(caller(authKey), p[2], p[4], Integer.parseInt(p[6]));
            else if (n == 5 && post && p[3].equals("answers")) reply = submitAnswers(caller(authKey), p[2], p[4], body);
        } else if (n >= 2 && p[0].equals("api") && p[1].equals("location") && get) {
            if (n == 2) reply = location(caller(authKey), q.get("lon"), q.get("lat"));
            else if (n == 3 && p[2].equals("ranking")) reply = ranking(caller(authKey), q.get("list"), q.get("value"));
            else if (n == 4 && p[2].equals("ranking") && p[3].equals("shareurl")) reply = shareUrl(caller(authKey), q.get("listType"));
        }
        if (reply == null) throw new ApiError(404, 1, "Okänd adress: " + method + " " + path);
        return GSON.toJson(reply);
    }

    private String newId() { return String.valueOf(nextId++); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private User caller(String authKey) {
        for (User u : users.values())
            if (authKey != null && authKey.equals(u.authKey)) return u;
        throw new ApiError(401, 0, "Du är inte inloggad. Logga in igen.");
    }

    // ---- users

    private User createUser(String body) {
        User in = GSON.fromJson(body, User.class);
        if (in == null || blank(in.username)) throw new ApiError(400, 0, "Du måste ange ett användarnamn");
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(in.username.trim())) throw new ApiError(400, 0, "Användarnamnet är upptaget");
        User u = new User();
        u.userId = newId();
        u.username = in.username.trim();
        u.password = in.password;
        u.email = blank(in.email) ? null : in.email.trim();
        u.devicePushToken = in.devicePushToken;
        u.deviceType = in.deviceType;
        u.deviceName = in.deviceName;
        u.osVersion = in.osVersion;
        u.authKey = UUID.randomUUID().toString();
        u.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        u.avatar = new Avatar();
        u.avatar.colorId = users.size() % AVATAR_COLOURS.length + 1;
        u.avatar.faceId = users.size() % 4 + 1;
        u.avatar.url = "http://localhost:" + getPort() + "/avatars/" + u.userId + ".png";
        u.avatar.smallImageUrl = "http://localhost:" + getPort() + "/avatars/" + u.userId + "_small.png";
        users.put(u.userId, u);
        return publicUser(u, true);
    }

    private User signIn(String body) {
        User in = GSON.fromJson(body, User.class);
        for (User u : users.values()) {
            if (in != null && in.username != null && u.username.equalsIgnoreCase(in.username.trim())
                    && u.password != null && u.password.equals(in.password)) {
                if (in.devicePushToken != null) u.devicePushToken = in.devicePushToken;
                if (in.deviceType != null) u.deviceType = in.deviceType;
                return publicUser(u, true);
            }
        }
        throw new ApiError(400, 0, "Fel användarnamn eller lösenord");
    }

    /** What the app may see of a user: never the password; the authKey and created only for the user itself. */
    private static User publicUser(User u, boolean self) {
        User o = new User();
        o.userId = u.userId;
        o.username = u.username;
        o.avatar = u.avatar;
        o.email = self ? u.email : null;
        o.authKey = self ? u.authKey : null;
        o.created = self ? u.created : null;
        return o;
    }

    private User resetPassword(String email) {
        for (User u : users.values())
            if (u.email != null && email != null && u.email.equalsIgnoreCase(email.trim())) {
                User o = publicUser(u, false);
                o.email = u.email;
                return o;
            }
        return new User();
    }

    private List<User> recentOpponents(User me) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        List<Game> all = new ArrayList<>(games.values());
        Collections.reverse(all);
        for (Game g : all) {
            if (!isPlayer(g, me)) continue;
            for (Player p : g.players) if (!p.userId.equals(me.userId)) ids.add(p.userId);
        }
        List<User> out = new ArrayList<>();
        for (String id : ids) out.add(publicUser(users.get(id), false));
        return out;
    }

    private List<User> search(User me, String query) {
        String needle = query == null ? "" : query.trim().toLowerCase();
        List<User> out = new ArrayList<>();
        for (User u : users.values())
            if (u != me && u.username.toLowerCase().contains(needle)) out.add(publicUser(u, false));
        return out;
    }

    // ---- games

    private static boolean isPlayer(Game g, User u) {
        return g.players.get(0).userId.equals(u.userId) || g.players.get(1).userId.equals(u.userId);
    }

    private Game game(User me, String gameId) {
        Game g = games.get(gameId);
        if (g == null || g.cancelled || !isPlayer(g, me)) throw new ApiError(404, 0, "Spelet finns inte");
        return g;
    }

    private static Round round(Game g, String roundId) {
        for (Round r : g.rounds) if (r.roundId.equals(roundId)) return r;
        throw new ApiError(404, 0, "Omgången finns inte");
    }

    /** The game as sent: each player's location is the user's locality now. */
    private Game view(Game g) {
        for (Player p : g.players) p.location = place(users.get(p.userId), 1);
        return g;
    }

    private List<Game> gamesOf(User me) {
        List<Game> out = new ArrayList<>();
        for (Game g : games.values()) if (!g.cancelled && isPlayer(g, me)) out.add(0, view(g));
        return out;
    }

    private Player player(User u) {
        Player p = new Player();
        p.userId = u.userId;
        p.username = u.username;
        p.avatar = u.avatar;
        p.currentRoundStatus = "1";
        return p;
    }

    private Game invite(User me, String opponentId) {
        User opponent;
        if (opponentId.equals("RANDOM")) {
            List<User> others = new ArrayList<>(users.values());
            others.remove(me);
            if (others.isEmpty()) throw new ApiError(400, 0, "Det finns ingen annan spelare att utmana just nu");
            opponent = others.get(random.nextInt(others.size()));
        } else {
            opponent = users.get(opponentId);
            if (opponent == null || opponent == me) throw new ApiError(400, 0, "Spelaren finns inte");
        }
        Game g = new Game();
        g.gameId = newId();
        g.state = "1";
        g.players = new ArrayList<>(Arrays.asList(player(me), player(opponent)));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < TOPICS.length; i++) ids.add(1000 + i);
        Collections.shuffle(ids, random);
        g.topics = new ArrayList<>();
        for (int id : ids.subList(0, 3 + random.nextInt(2))) {
            Topic t = new Topic();
            t.topicId = id;
            t.name = TOPICS[id - 1000];
            g.topics.add(t);
        }
        g.rounds.add(newRound(g, me.userId));
        games.put(g.gameId, g);
        return view(g);
    }

    /** An Open round without topic or questions, whose first player picks the topic. */
    private Round newRound(Game g, String firstPlayerId) {
        Round r = new Round();
        r.roundId = newId();
        r.topicName = "";
        r.state = "1";
        r.currentTurnPlayerId = r.firstPlayerId = firstPlayerId;
        for (Player p : g.players) {
            AnswerSet set = new AnswerSet();
            set.userId = p.userId;
            for (int i = 0; i < 3; i++) {
                Answer a = new Answer();
                a.userId = p.userId;
                set.answers.add(a);
            }
            r.answerSets.add(set);
        }
        return r;
    }

    private String cancel(User me, String gameId) {
        game(me, gameId).cancelled = true;
        return "ok";
    }

    private static Round openTurn(Game g, String roundId, User me) {
        Round r = round(g, roundId);
        if (!"1".equals(r.state) || !me.userId.equals(r.currentTurnPlayerId))
            throw new ApiError(400, 0, "Det är inte din tur i den här omgången");
        return r;
    }

    private Game selectTopic(User me, String gameId, String roundId, int topicId) {
        Game g = game(me, gameId);
        Round r = openTurn(g, roundId, me);
        if (r.topicId != 0) return view(g); // already chosen: keep its questions
        if (topicId < 1000 || topicId >= 1000 + TOPICS.length) throw new ApiError(400, 0, "Okänt ämne");
        r.topicId = topicId;
        r.topicName = TOPICS[topicId - 1000];
        r.questions = Questions.make(topicId, random, this::newId);
        for (AnswerSet set : r.answerSets)
            for (int i = 0; i < 3; i++) set.answers.get(i).questionId = r.questions.get(i).questionId;
        return view(g);
    }

    private String submitAnswers(User me, String gameId, String roundId, String body) {
        Game g = game(me, gameId);
        Round r = openTurn(g, roundId, me);
        if (r.questions.isEmpty()) throw new ApiError(400, 0, "Välj ett ämne först");
        AnswerSet in = GSON.fromJson(body, AnswerSet.class);
        int mine = g.players.get(0).userId.equals(me.userId) ? 0 : 1;
        for (int i = 0; i < r.questions.size(); i++) {
            Question q = r.questions.get(i);
            Answer a = r.answerSets.get(mine).answers.get(i);
            Answer given = given(in, q.questionId);
            a.answer = given == null || given.answer == null ? new ArrayList<>(List.of(-1)) : given.answer;
            a.isAnswered = true;
            score(q, a);
        }
        String other = g.players.get(1 - mine).userId;
        boolean lastRoundDone = false;
        if (!r.answerSets.get(1 - mine).answers.get(0).isAnswered) {
            r.currentTurnPlayerId = other;
        } else {
            r.state = "2";
            if (g.rounds.size() < ROUNDS) g.rounds.add(newRound(g, r.firstPlayerId.equals(other) ? me.userId : other));
            else lastRoundDone = true;
        }
        for (int k = 0; k < 2; k++) {
            int sum = 0;
            for (Round each : g.rounds) for (Answer a : each.answerSets.get(k).answers) sum += a.score;
            g.players.get(k).score = sum;
        }
        if (lastRoundDone) finish(g);
        return "ok";
    }

    /** The last posted answer to a question, or null. */
    private static Answer given(AnswerSet in, String questionId) {
        Answer found = null;
        if (in != null && in.answers != null)
            for (Answer a : in.answers) if (a != null && questionId.equals(a.questionId)) found = a;
        return found;
    }

    /** Scores from the server's own questions: all points for the exact correct list; sorting gives a share per option in place. */
    static void score(Question q, Answer a) {
        if (q.type.equals("SortAnswers")) {
            int inPlace = 0;
            for (int i = 0; i < Math.min(a.answer.size(), q.correctAnswers.size()); i++)
                if (q.correctAnswers.get(i).equals(a.answer.get(i))) inPlace++;
            a.isCorrect = inPlace == q.correctAnswers.size();
            a.score = inPlace * q.pointsValue / q.correctAnswers.size();
        } else {
            a.isCorrect = a.answer.equals(q.correctAnswers);
            a.score = a.isCorrect ? q.pointsValue : 0;
        }
    }

    private void finish(Game g) {
        g.state = "2";
        Player a = g.players.get(0), b = g.players.get(1);
        a.wlPoints = a.score > b.score ? 10 : a.score == b.score ? 5 : 0;
        b.wlPoints = 10 - a.wlPoints;
        for (Player p : g.players) {
            p.totalPoints = p.score + p.wlPoints;
            users.get(p.userId).rankingPoints += p.totalPoints;
        }
    }

    // ---- location and ranking

    /** Place name at a level (0 Country .. 4 Building) from grid cells, or null without a stored position. */
    static String place(User u, int level) {
        if (u.latitude == null) return null;
        double lat = u.latitude, lon = u.longitude;
        if (level == 0 && lat >= 55 && lat <= 69 && lon >= 11 && lon <= 24) return "Sverige";
        return PLACE_WORDS[level] + " " + (long) Math.floor((lat + 90) / CELL_DEGREES[level])
                + "-" + (long) Math.floor((lon + 180) / CELL_DEGREES[level]);
    }

    private static Location locationOf(User u, User from) {
        Location l = new Location();
        l.userId = u.userId;
        l.rankingPoints = u.rankingPoints;
        l.country = place(u, 0);
        l.locality = place(u, 1);
        l.subLocality = place(u, 2);
        l.route = place(u, 3);
        if (u.latitude != null) {
            l.latitude = u.latitude;
            l.longitude = u.longitude;
            if (from.latitude != null) l.distance = metres(from.latitude, from.longitude, u.latitude, u.longitude);
        }
        return l;
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Location location(User me, String lon, String lat) {
        if (lon != null || lat != null) {
            double la, lo;
            try {
                la = Double.parseDouble(lat);
                lo = Double.parseDouble(lon);
            } catch (RuntimeException e) {
                throw new ApiError(400, 0, "Ogiltig position");
            }
            if (Math.abs(la) > 90 || Math.abs(lo) > 180) throw new ApiError(400, 0, "Ogiltig position");
            me.latitude = la;
            me.longitude = lo;
        }
        return locationOf(me, me);
    }

    private static int level(String type) {
        int level = Arrays.asList(LEVELS).indexOf(type);
        if (level < 0) throw new ApiError(400, 0, "Okänd topplista");
        return level;
    }

    private static void requirePosition(User me) {
        if (me.latitude == null) throw new ApiError(400, 0, "Uppdatera din position för att se topplistorna");
    }

    /** Users with a position in the named place, most ranking points first. */
    private List<User> ranked(int level, String name) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (name.equals(place(u, level))) out.add(u);
        out.sort((x, y) -> y.rankingPoints != x.rankingPoints ? y.rankingPoints - x.rankingPoints : x.username.compareTo(y.username));
        return out;
    }

    private Object ranking(User me, String list, String value) {
        requirePosition(me);
        if (list == null) {
            List<RankingList> lists = new ArrayList<>();
            for (int level = 0; level < LEVELS.length; level++) {
                RankingList rl = new RankingList();
                rl.type = LEVELS[level];
                rl.name = place(me, level);
                for (User u : ranked(level, rl.name)) {
                    HighscoreItem h = new HighscoreItem();
                    h.userId = u.userId;
                    h.username = u.username;
                    h.rankingPoints = u.rankingPoints;
                    h.placement = rl.list.size() + 1;
                    rl.list.add(h);
                }
                lists.add(rl);
            }
            return lists;
        }
        int level = level(list);
        List<Location> out = new ArrayList<>();
        for (User u : ranked(level, blank(value) ? place(me, level) : value)) out.add(locationOf(u, me));
        return out;
    }

    private String shareUrl(User me, String listType) {
        requirePosition(me);
        int level = level(listType);
        return "http://localhost:" + getPort() + "/ranking/" + LEVELS[level] + "/"
                + URLEncoder.encode(place(me, level), StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ---- avatars

    /** A tiny solid PNG in the user's avatar colour, made once per colour and size. */
    private synchronized byte[] avatarPng(String name) throws IOException {
        boolean small = name.endsWith("_small.png");
        User u = users.get(name.replaceAll("(_small)?\\.png$", ""));
        if (u == null || !name.endsWith(".png")) throw new ApiError(404, 1, "Okänd bild: " + name);
        int key = u.avatar.colorId * 2 + (small ? 1 : 0);
        if (!avatarPngs.containsKey(key)) {
            int size = small ? 8 : 16;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < size; x++)
                for (int y = 0; y < size; y++) img.setRGB(x, y, AVATAR_COLOURS[u.avatar.colorId - 1]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            avatarPngs.put(key, png.toByteArray());
        }
        return avatarPngs.get(key);
    }
}
