package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Stand-in for the app's server, for tests and tries on this machine. An HTTP API on
 * 127.0.0.1:8787 answers every RequestManager call (the path is the call's name) from state kept in
 * memory, plus the admin content of stubs/server/admin.json; the marketing status path answers too,
 * for runs that set http.proxyHost to it. A socket.io relay on port 4000 joins a client to the room
 * its "room" event names and hands "chat" to everyone in the payload's room, "update" to the
 * others there. A call the rules refuse answers HTTP 403; one about a tournament or match that is
 * gone answers success false.
 */
public class StubServer {

    public static final int PORT = 8787;
    public static final int SOCKET_PORT = 4000;
    public static final String ADMIN_FILE = "stubs/server/admin.json";

    /** Admin content: slider and flags, league, inform dialog, special offer, marketing, blocked ids. */
    public JSONObject admin;
    public final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONArray> chats = new HashMap<>();
    private JSONArray posted;
    private final List<Tournament> tournaments = new ArrayList<>();
    private int nextId = 1;

    private HttpServer http;
    private SocketIOServer relay;

    private static class Tournament {
        int id, mode, status;
        String name, description, password, admin, winnerId = "";
        /** unique id to name, in slot order */
        final Map<String, String> players = new LinkedHashMap<>();
        final List<Match> matches = new ArrayList<>();
    }

    private static class Match {
        int id, round;
        String player1 = "", player2 = "", winner = "";
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Server stand-in on http://127.0.0.1:" + PORT + "/, socket.io relay on port " + SOCKET_PORT);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.reset();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.http.createContext("/", server::handle);
        server.http.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(SOCKET_PORT);
        config.setTransports(Transport.POLLING);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer relay = new SocketIOServer(config);
        relay.addEventListener("room", Object.class, (client, room, ack) -> client.joinRoom(String.valueOf(room)));
        relay.addEventListener("chat", Map.class, (client, data, ack) ->
                relay.getRoomOperations(String.valueOf(data.get("room"))).sendEvent("chat", data));
        // the sender of an update has already refreshed itself
        relay.addEventListener("update", Map.class, (client, data, ack) ->
                relay.getRoomOperations(String.valueOf(data.get("room"))).sendEvent("update", client, data));
        relay.start();
        server.relay = relay;
        return server;
    }

    /** Forgets everything the calls made and reads the admin content again. */
    public synchronized void reset() throws IOException {
        try {
            admin = new JSONObject(new String(Files.readAllBytes(Paths.get(ADMIN_FILE)), StandardCharsets.UTF_8));
            posted = admin.getJSONArray("tournaments");
        } catch (JSONException e) {
            throw new IOException(ADMIN_FILE + " is not the admin content", e);
        }
        reports.clear();
        accounts.clear();
        chats.clear();
        tournaments.clear();
        nextId = 100;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        int status = 200;
        String answer = null, error = null;
        synchronized (this) {
            try {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), form).toString();
            } catch (NoSuchElementException e) {
                // as for a tournament deleted while its room was still open
                error = e.getMessage();
            } catch (IllegalStateException e) {
                status = 403;
                error = e.getMessage();
            } catch (RuntimeException | JSONException e) {
                status = 400;
                error = String.valueOf(e);
            }
        }
        if (error != null)
            answer = "{\"success\":false,\"error\":" + JSONObject.quote(error) + "}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String call, Map<String, String> p) throws JSONException {
        String me = p.get("unique_id");
        switch (call) {
            case "androidmarketingstatus.php":
                return admin.getJSONObject("marketing");
            case "getSliderData":
                return admin.getJSONObject("slider");
            case "createAccount":
                accounts.put(me, new JSONObject().put("name", p.get("name")).put("email", p.get("email"))
                        .put("image_id", Integer.parseInt(p.get("image_id"))).put("type_user", 0));
                return ok();
            case "changeUserDetail":
                account(me).put("name", p.get("name")).put("image_id", Integer.parseInt(p.get("image_id")));
                return ok();
            case "getUserDetail": {
                String user = p.get("user");
                JSONArray list = new JSONArray();
                for (Tournament t : tournaments)
                    if (t.players.containsKey(user))
                        list.put(summary(t));
                return new JSONObject().put("name", account(user).optString("name")).put("player_stats", stats(user))
                        .put("image_id", account(user).optInt("image_id", 8)).put("tournaments", list);
            }
            case "getLeague":
                return new JSONObject().put("league", admin.getJSONObject("league"));
            case "getGlobalMessages":
                return chat("global_chat", me);
            case "insertGlobalMessage":
                return insert("global_chat", me, p.get("message"));
            case "getMessages":
                return chat(p.get("tournament_id"), me);
            case "insertMessage":
                return insert(p.get("tournament_id"), me, p.get("message"));
            case "getTournaments":
                return new JSONObject().put("tournament", new JSONObject().put("tournaments", posted))
                        .put("inform", admin.getJSONObject("inform")).put("special_offer", admin.getJSONObject("special_offer"));
            case "getTournamentDetail":
                for (int i = 0; i < posted.length(); i++)
                    if (String.valueOf(posted.getJSONObject(i).getInt("id")).equals(p.get("tournament_id")))
                        return new JSONObject().put("tournament", new JSONObject().put("tournaments", new JSONArray().put(posted.getJSONObject(i))));
                throw new NoSuchElementException("no tournament " + p.get("tournament_id"));
            case "postTournament":
                posted.put(new JSONObject().put("id", nextId++).put("title", p.get("title")).put("tag", p.get("tag"))
                        .put("description", p.get("description")).put("password", p.get("password")).put("link", p.get("link"))
                        .put("gems", Integer.parseInt(p.get("gems"))).put("length", "").put("players", "").put("status", "")
                        .put("golds", "").put("cards", ""));
                return ok();
            case "getFTTournaments":
            case "getSearchFTTournaments": {
                String search = p.getOrDefault("search", "").toLowerCase();
                JSONArray list = new JSONArray();
                int joined = 0;
                for (Tournament t : tournaments) {
                    if (t.name.toLowerCase().contains(search))
                        list.put(summary(t));
                    if (t.players.containsKey(me) && t.status != 2)
                        joined = t.id;
                }
                return new JSONObject().put("tournaments", list).put("user_info", new JSONObject()
                        .put("status", blocked(me) ? 0 : 1).put("tournament_joined", joined == 0 ? 0 : 1).put("tournament_id", joined));
            }
            case "createTournament": {
                Tournament t = new Tournament();
                t.id = nextId++;
                t.admin = me;
                edit(t, p);
                tournaments.add(t);
                return ok().put("tournament_id", t.id);
            }
            case "joinPlayer": {
                Tournament t = tournament(p);
                if (t.status == 0 && !t.players.containsKey(me)) {
                    if (t.players.size() == 8)
                        return players(t).put("success", false).put("error_code", 2);
                    t.players.put(me, p.get("name"));
                }
                return players(t);
            }
            case "getTournamentPlayers":
                return players(tournament(p));
            case "leaveTournament":
                tournament(p).players.remove(me);
                return ok();
            case "kickUser":
                adminOf(p, me).players.remove(p.get("player"));
                return ok();
            case "changeAdmin": {
                Tournament t = adminOf(p, me);
                require(t.players.containsKey(p.get("new_admin")), "the new admin is not in the tournament");
                t.admin = p.get("new_admin");
                return ok();
            }
            case "updateTournament":
                edit(adminOf(p, me), p);
                return ok();
            case "deleteTournament": {
                Tournament t = adminOf(p, me);
                require(t.players.size() <= 1, "players are still in the tournament");
                tournaments.remove(t);
                return ok();
            }
            case "startBattle": {
                Tournament t = adminOf(p, me);
                if (t.status != 0 || t.players.size() != 8)
                    return new JSONObject().put("success", false);
                List<String> ids = new ArrayList<>(t.players.keySet());
                for (int i = 0; i < 7; i++) {
                    Match m = new Match();
                    m.id = nextId++;
                    m.round = i < 4 ? 1 : i < 6 ? 2 : 3;
                    if (i < 4) {
                        m.player1 = ids.get(2 * i);
                        m.player2 = ids.get(2 * i + 1);
                    }
                    t.matches.add(m);
                }
                t.status = 1;
                return ok();
            }
            case "getBracket": {
                Tournament t = tournament(p);
                JSONArray list = new JSONArray();
                for (Match m : t.matches)
                    list.put(new JSONObject().put("id", m.id).put("tournament_id", t.id).put("round", m.round).put("winner", m.winner)
                            .put("player1", t.players.getOrDefault(m.player1, "")).put("player2", t.players.getOrDefault(m.player2, ""))
                            .put("player1_unique_id", m.player1).put("player2_unique_id", m.player2)
                            .put("player1_image_id", account(m.player1).optInt("image_id", 8))
                            .put("player2_image_id", account(m.player2).optInt("image_id", 8))
                            .put("player1_score", m.winner.isEmpty() ? 0 : m.winner.equals(m.player1) ? 1 : 0)
                            .put("player2_score", m.winner.isEmpty() ? 0 : m.winner.equals(m.player2) ? 1 : 0));
                return new JSONObject().put("matches", list).put("status", t.status).put("winner", t.players.getOrDefault(t.winnerId, ""));
            }
            case "setMatchWinner":
                for (Tournament t : tournaments)
                    for (int i = 0; i < t.matches.size(); i++) {
                        Match m = t.matches.get(i);
                        if (String.valueOf(m.id).equals(p.get("match_id"))) {
                            String winner = p.get("winner");
                            require(t.admin.equals(me), "only the admin records winners");
                            require(m.winner.isEmpty(), "this match has its winner");
                            require(!m.player1.isEmpty() && !m.player2.isEmpty(), "this match waits for its players");
                            require(winner.equals(m.player1) || winner.equals(m.player2), "the winner did not play this match");
                            m.winner = winner;
                            if (i < 6) {
                                // matches 0-3 feed 4 and 5, which feed the final, 6
                                Match next = t.matches.get(4 + i / 2);
                                if (i % 2 == 0)
                                    next.player1 = winner;
                                else
                                    next.player2 = winner;
                            } else {
                                t.status = 2;
                                t.winnerId = winner;
                            }
                            return ok();
                        }
                    }
                throw new NoSuchElementException("no match " + p.get("match_id"));
            case "report":
                reports.add(new JSONObject(p));
                return ok();
            default:
                throw new IllegalArgumentException("unknown call " + call);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static void require(boolean rule, String refusal) {
        if (!rule)
            throw new IllegalStateException(refusal);
    }

    private JSONObject account(String uniqueId) {
        return accounts.computeIfAbsent(uniqueId, id -> new JSONObject());
    }

    private boolean blocked(String uniqueId) throws JSONException {
        JSONArray blocked = admin.getJSONArray("blocked");
        for (int i = 0; i < blocked.length(); i++)
            if (blocked.getString(i).equals(uniqueId))
                return true;
        return false;
    }

    private String stats(String uniqueId) {
        int played = 0, won = 0;
        for (Tournament t : tournaments) {
            if (t.players.containsKey(uniqueId))
                played++;
            if (t.winnerId.equals(uniqueId))
                won++;
        }
        return "Tournaments: " + played + ", won: " + won;
    }

    private JSONObject chat(String room, String me) throws JSONException {
        return new JSONObject().put("user_active", !blocked(me))
                .put("messages", new JSONObject().put("messages", chats.computeIfAbsent(room, r -> new JSONArray())));
    }

    private JSONObject insert(String room, String me, String message) throws JSONException {
        if (blocked(me))
            return new JSONObject().put("player_status", 0).put("type_user", 0);
        int typeUser = account(me).optInt("type_user");
        chats.computeIfAbsent(room, r -> new JSONArray())
                .put(new JSONObject().put("player_name", account(me).optString("name")).put("message", message).put("type_user", typeUser));
        return new JSONObject().put("player_status", 1).put("type_user", typeUser);
    }

    private Tournament tournament(Map<String, String> p) {
        for (Tournament t : tournaments)
            if (String.valueOf(t.id).equals(p.get("tournament_id")))
                return t;
        throw new NoSuchElementException("no tournament " + p.get("tournament_id"));
    }

    private Tournament adminOf(Map<String, String> p, String me) {
        Tournament t = tournament(p);
        require(t.admin.equals(me), "only the admin can do this");
        return t;
    }

    private static void edit(Tournament t, Map<String, String> p) {
        t.name = p.get("name");
        t.description = p.get("description");
        t.password = p.get("password");
        t.mode = Integer.parseInt(p.get("mode"));
    }

    private JSONObject summary(Tournament t) throws JSONException {
        return new JSONObject().put("id", t.id).put("name", t.name).put("description", t.description).put("password", t.password)
                .put("mode", t.mode).put("status", t.status).put("winner", t.players.getOrDefault(t.winnerId, "")).put("unique_id", t.admin);
    }

    private JSONObject players(Tournament t) throws JSONException {
        JSONArray list = new JSONArray();
        int slot = 0;
        for (Map.Entry<String, String> player : t.players.entrySet())
            list.put(new JSONObject().put("id", ++slot).put("group_id", 0).put("name", player.getValue())
                    .put("unique_id", player.getKey()).put("image_id", account(player.getKey()).optInt("image_id", 8))
                    .put("player_stats", stats(player.getKey())));
        return ok().put("players", list).put("name", t.name).put("description", t.description).put("unique_id", t.admin)
                .put("admin_name", t.players.getOrDefault(t.admin, account(t.admin).optString("name"))).put("status", t.status);
    }

    public void stop() {
        http.stop(0);
        relay.stop();
    }
}
