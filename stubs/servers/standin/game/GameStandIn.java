// Stand-in for the game's match server, the TCP server that
// com.syvotec.linxgames.services.socket.TCPClient / ConnectionTask talk to (GameConnectionManager's
// GAME_SERVER_ADDRESS and GAME_SERVER_PORT). Not the real server: a plain one that lets the app play a
// match against a bot opponent, with questions from questions.json beside this file.
//
// Frames, both ways: "<length>:<json>," where length counts the chars of json. Messages:
// {"command": NAME, "params": {...}}, every number sent as a string, as the app's Gson models hold them.
//   on connect          server: AUTH {key: nonce}
//   AUTH {authstr}      AUTHOK, or AUTHERR when authstr (base64 of userid \0 nonce \0 signature of the
//                       nonce with the user's access key, see RestUtil.getAuthString) does not check
//                       out against the user in the REST stand-in. Before AUTHOK every other command
//                       but PING gets ERR {message: "Unauthorized"}.
//   PING                PONG
//   CATEG               CATEG {categories: [{category, icon}]}
//   PLAY                CATEG, as for CATEG (the player picks a category next)
//   PLAY {category}     WAIT; the client's ACK then gets PLAY {game_id, opponent, category,
//                       total_questions, pic_urls}. The opponent is the bot, a user of the REST stand-in.
//   READY               RUN {game_id, qid, qindex, question, pic_url, duration (ms), answers: [{answer,
//                       aindex}]} for the next question; after the last one MRES {score, opponent_score,
//                       total_questions, outcome (-1 lose, 0 tie, 1 win), opponent, category, game_id}
//   ANS {qid, aindex}   RES {qid, correct_index, correct, opponent_correct} ("1" or "0"; aindex -1 =
//                       time ran out)
//   END                 closes the match (no answer)
//   DROP                the player surrenders: the bot wins; answer ERR {error: "surrender"}, which the
//                       app takes as the confirmation
// PLAY (with or without a category) answers ERR {message: "No lives left"} when the player has no lives.
// When MRES is sent (or the player drops), the result goes to the player's REST user: a loss takes a
// life (RestStandIn.useLife) and ends the streak, a win adds one to the streak and, when the new streak
// equals the wins of one of RestStandIn.WIN_THRESHOLDS, adds that prize to the credits; a tie changes
// nothing.
//
// The bot, for tests:
//   botAnswersRight  false (default): the bot answers every question wrong, so a player who answers
//                    right wins and one who answers wrong (or lets the time run out) ties;
//                    true: the bot answers every question right, so the player ties at best.
//                    Default from the system property linx.game.bot.right.
//   botDropsAt       -1 (default): the bot never drops; n >= 0: the bot drops when the player asks for
//                    question index n (0 = the first), and the player gets MRES with dropped "1" and
//                    outcome 1, which the app shows as the opponent's surrender.
//                    Default from the system property linx.game.bot.drop.
package standin.game;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.rest.RestStandIn;
import standin.rest.User;

public class GameStandIn {

    public static final int QUESTION_MS = 10000;

    public volatile boolean botAnswersRight = Boolean.getBoolean("linx.game.bot.right");
    public volatile int botDropsAt = Integer.getInteger("linx.game.bot.drop", -1);

    private final RestStandIn rest;
    private final ServerSocket serverSocket;
    private final JsonArray categories;
    private final User bot;
    private final List<Socket> sockets = new ArrayList<Socket>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int gameCount = 0;

    public GameStandIn(RestStandIn rest, int port) throws IOException {
        this.rest = rest;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        InputStream in = GameStandIn.class.getResourceAsStream("questions.json");
        try {
            categories = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class)
                    .getAsJsonArray("categories");
        } finally {
            in.close();
        }
        bot = rest.userForFacebook("standin-bot", "Trivia Bot");
        // Not a Facebook user: the app then shows the photo instead of a Facebook picture.
        bot.fbId = "";
        bot.photo = "android.resource://com.syvotec.linxgames/drawable/ic_owl";
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        synchronized (sockets) {
                            sockets.add(socket);
                        }
                        Thread s = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new Session(socket).run();
                            }
                        }, "game-standin-session");
                        s.setDaemon(true);
                        s.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "game-standin");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            sockets.clear();
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    private JsonObject category(String name) {
        for (JsonElement c : categories)
            if (c.getAsJsonObject().get("category").getAsString().equals(name))
                return c.getAsJsonObject();
        return null;
    }

    /** Puts a match result on the player's REST user (see the top comment). */
    private void settle(User u, int outcome) {
        synchronized (rest) {
            if (outcome > 0) {
                u.streak++;
                for (String[] t : RestStandIn.WIN_THRESHOLDS)
                    if (Integer.parseInt(t[0]) == u.streak)
                        u.credits += Integer.parseInt(t[1]);
            } else if (outcome < 0) {
                rest.useLife(u);
                u.streak = 0;
            }
        }
    }

    private static class Match {
        String gameId;
        JsonObject category;
        JsonArray questions;
        boolean waiting = true, over;
        int next, score, opponentScore;
        JsonObject current;
        boolean answered;
    }

    /** One client connection. */
    private class Session {
        final Socket socket;
        final String nonce = Long.toHexString(random.nextLong());
        Reader in;
        Writer out;
        User user;
        Match match;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                socket.setTcpNoDelay(true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                JsonObject p = new JsonObject();
                p.addProperty("key", nonce);
                send("AUTH", p);
                String frame;
                while ((frame = readFrame()) != null) {
                    JsonObject msg = gson.fromJson(frame, JsonObject.class);
                    JsonObject params = msg.has("params") && msg.get("params").isJsonObject()
                            ? msg.getAsJsonObject("params") : new JsonObject();
                    handle(msg.get("command").getAsString(), params);
                }
            } catch (Exception e) {
                // connection closed or unreadable: drop it
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                synchronized (sockets) {
                    sockets.remove(socket);
                }
            }
        }

        /** Reads one "<length>:<json>" frame; the "," after the previous frame is skipped here. */
        String readFrame() throws IOException {
            StringBuilder len = new StringBuilder();
            int c;
            while ((c = in.read()) != ':') {
                if (c == -1)
                    return null;
                if (Character.isDigit(c))
                    len.append((char) c);
            }
            char[] buf = new char[Integer.parseInt(len.toString())];
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n == -1)
                    return null;
                off += n;
            }
            return new String(buf);
        }

        /** Sends one whole frame in one write. */
        void send(String command, JsonObject params) throws IOException {
            JsonObject msg = new JsonObject();
            msg.addProperty("command", command);
            if (params != null)
                msg.add("params", params);
            String json = gson.toJson(msg);
            synchronized (this) {
                out.write(json.length() + ":" + json + ",");
                out.flush();
            }
        }

        void error(String key, String value) throws IOException {
            JsonObject p = new JsonObject();
            p.addProperty(key, value);
            send("ERR", p);
        }

        void handle(String command, JsonObject params) throws IOException {
            if (command.equals("PING")) {
                send("PONG", null);
                return;
            }
            if (command.equals("AUTH")) {
                auth(params.has("authstr") ? params.get("authstr").getAsString() : "");
                return;
            }
            if (user == null) {
                error("message", "Unauthorized");
                return;
            }
            switch (command) {
                case "PONG":
                    break;
                case "CATEG":
                    sendCategories();
                    break;
                case "PLAY":
                    play(params.has("category") ? params.get("category").getAsString() : null);
                    break;
                case "ACK":
                    if (match != null && match.waiting) {
                        match.waiting = false;
                        sendMatch();
                    }
                    break;
                case "READY":
                    ready();
                    break;
                case "ANS":
                    answer(params.has("qid") ? params.get("qid").getAsString() : null,
                            params.has("aindex") ? params.get("aindex").getAsInt() : -1);
                    break;
                case "END":
                    match = null;
                    break;
                case "DROP":
                    if (match != null && !match.over)
                        settle(user, -1);
                    match = null;
                    error("error", "surrender");
                    break;
                default:
                    error("message", "Unknown command " + command);
            }
        }

        void auth(String authStr) throws IOException {
            User u = null;
            try {
                String[] parts = new String(Base64.getMimeDecoder().decode(authStr), StandardCharsets.UTF_8).split("\0", 3);
                u = rest.user(parts[0]);
                if (u == null || u.accessKey == null || u.expiration * 1000 < System.currentTimeMillis()
                        || !parts[1].equals(nonce)
                        || !RestStandIn.sign(nonce.getBytes(StandardCharsets.UTF_8), u.accessKey).equals(parts[2]))
                    u = null;
            } catch (RuntimeException e) {
                u = null;
            }
            user = u;
            send(u != null ? "AUTHOK" : "AUTHERR", null);
        }

        void sendCategories() throws IOException {
            JsonArray list = new JsonArray();
            for (JsonElement c : categories) {
                JsonObject item = new JsonObject();
                item.add("category", c.getAsJsonObject().get("category"));
                item.add("icon", c.getAsJsonObject().get("icon"));
                list.add(item);
            }
            JsonObject p = new JsonObject();
            p.add("categories", list);
            send("CATEG", p);
        }

        void play(String categoryName) throws IOException {
            synchronized (rest) {
                rest.refreshLives(user);
                if (user.lives <= 0) {
                    error("message", "No lives left");
                    return;
                }
            }
            if (categoryName == null || categoryName.isEmpty()) {
                sendCategories();
                return;
            }
            JsonObject category = category(categoryName);
            if (category == null) {
                error("message", "Unknown category " + categoryName);
                return;
            }
            match = new Match();
            synchronized (GameStandIn.this) {
                match.gameId = "g" + (++gameCount);
            }
            match.category = category;
            match.questions = category.getAsJsonArray("questions");
            send("WAIT", null);
        }

        void sendMatch() throws IOException {
            JsonArray picUrls = new JsonArray();
            for (JsonElement q : match.questions)
                if (q.getAsJsonObject().has("pic_url"))
                    picUrls.add(q.getAsJsonObject().get("pic_url"));
            JsonObject p = new JsonObject();
            p.addProperty("game_id", match.gameId);
            p.addProperty("opponent", bot.userid);
            p.add("category", match.category.get("category"));
            p.addProperty("total_questions", String.valueOf(match.questions.size()));
            p.add("pic_urls", picUrls);
            send("PLAY", p);
        }

        void ready() throws IOException {
            if (match == null || match.waiting || match.over)
                return;
            if (match.next == botDropsAt) {
                finish(true);
                return;
            }
            if (match.next >= match.questions.size()) {
                finish(false);
                return;
            }
            JsonObject q = match.questions.get(match.next).getAsJsonObject();
            JsonArray answers = new JsonArray();
            JsonArray texts = q.getAsJsonArray("answers");
            for (int i = 0; i < texts.size(); i++) {
                JsonObject a = new JsonObject();
                a.add("answer", texts.get(i));
                a.addProperty("aindex", String.valueOf(i));
                answers.add(a);
            }
            JsonObject p = new JsonObject();
            p.addProperty("game_id", match.gameId);
            p.add("qid", q.get("qid"));
            p.addProperty("qindex", String.valueOf(match.next));
            p.add("question", q.get("question"));
            p.addProperty("pic_url", q.has("pic_url") ? q.get("pic_url").getAsString() : "");
            p.addProperty("duration", String.valueOf(QUESTION_MS));
            p.add("answers", answers);
            match.current = q;
            match.answered = false;
            match.next++;
            send("RUN", p);
        }

        void answer(String qid, int aindex) throws IOException {
            if (match == null || match.current == null || match.answered
                    || !match.current.get("qid").getAsString().equals(qid))
                return;
            match.answered = true;
            int correctIndex = match.current.get("correct").getAsInt();
            boolean correct = aindex == correctIndex;
            boolean opponentCorrect = botAnswersRight;
            if (correct)
                match.score++;
            if (opponentCorrect)
                match.opponentScore++;
            JsonObject p = new JsonObject();
            p.addProperty("qid", qid);
            p.addProperty("correct_index", String.valueOf(correctIndex));
            p.addProperty("correct", correct ? "1" : "0");
            p.addProperty("opponent_correct", opponentCorrect ? "1" : "0");
            send("RES", p);
        }

        /** Ends the match with MRES; botDropped gives the player the win with dropped "1". */
        void finish(boolean botDropped) throws IOException {
            int outcome = botDropped ? 1 : Integer.compare(match.score, match.opponentScore);
            match.over = true;
            settle(user, outcome);
            JsonObject p = new JsonObject();
            p.addProperty("score", String.valueOf(match.score));
            p.addProperty("opponent_score", String.valueOf(match.opponentScore));
            p.addProperty("total_questions", String.valueOf(match.questions.size()));
            p.addProperty("outcome", String.valueOf(outcome));
            p.addProperty("opponent", bot.userid);
            p.add("category", match.category.get("category"));
            p.addProperty("game_id", match.gameId);
            if (botDropped)
                p.addProperty("dropped", "1");
            send("MRES", p);
        }
    }
}
