/*
 * Each public method fixes an action name, a method code and its form fields, then hands them to
 * post. post builds the URL-encoded body on the calling thread, runs the POST on a new thread of
 * its own, and delivers the result through a Handler on the main looper, so listeners may touch
 * views. The method code is the only way a shared listener tells answers apart; for example,
 * BracketTournamentFragment receives both 16 and 25 through one onResponse. Requests are neither
 * queued nor ordered: two calls run on separate threads and may answer in either order.
 */
package com.db.freetournamentclashroyale.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.db.freetournamentclashroyale.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * One method per server call. Each posts its form fields, plus unique_id and mobile_platform, to
 * the server named by R.string.server_url on a background thread, and answers on the main thread
 * with onResponse(body, method code, whether the server answered HTTP 2xx).
 */
public class RequestManager {

    /**
     * Codes 1 to 26 are each used once. Changing one breaks any listener that tests for it, as the
     * bracket screen does for 25.
     */
    public static void getTournaments(Context context, OnResponseListener listener) {
        post(context, "getTournaments", 1, listener);
    }

    public static void getMessages(Context context, int tournamentId, OnResponseListener listener) {
        post(context, "getMessages", 2, listener, "tournament_id", tournamentId);
    }

    public static void insertMessage(Context context, int tournamentId, String message, OnResponseListener listener) {
        post(context, "insertMessage", 3, listener, "tournament_id", tournamentId, "message", message);
    }

    public static void getTournamentDetail(Context context, int tournamentId, OnResponseListener listener) {
        post(context, "getTournamentDetail", 4, listener, "tournament_id", tournamentId);
    }

    public static void getFTTournaments(Context context, OnResponseListener listener) {
        post(context, "getFTTournaments", 5, listener);
    }

    public static void getTournamentPlayers(Context context, int tournamentId, OnResponseListener listener) {
        post(context, "getTournamentPlayers", 6, listener, "tournament_id", tournamentId);
    }

    public static void getSliderData(Context context, OnResponseListener listener) {
        post(context, "getSliderData", 7, listener);
    }

    public static void createAccount(Context context, String name, String email, int imageId, OnResponseListener listener) {
        post(context, "createAccount", 8, listener, "name", name, "email", email, "image_id", imageId);
    }

    public static void getLeague(Context context, OnResponseListener listener) {
        post(context, "getLeague", 9, listener);
    }

    /**
     * The display name is sent along with the join; the joining device is known only through
     * unique_id.
     */
    public static void joinPlayer(Context context, String name, int tournamentId, OnResponseListener listener) {
        post(context, "joinPlayer", 10, listener, "name", name, "tournament_id", tournamentId);
    }

    public static void leaveTournament(Context context, int tournamentId, int status, OnResponseListener listener) {
        post(context, "leaveTournament", 11, listener, "tournament_id", tournamentId, "status", status);
    }

    /**
     * The code is 26 although the method sits between 11 and 12; codes need to be unique, not in
     * order.
     */
    public static void postTournament(Context context, String name, String tag, String description, String password,
                                      String link, int gems, OnResponseListener listener) {
        // The name goes out as the title field here, while createTournament sends its name as
        // name.
        post(context, "postTournament", 26, listener, "title", name, "tag", tag, "description", description,
                "password", password, "link", link, "gems", gems);
    }

    public static void createTournament(Context context, String name, String description, int mode, String password,
                                        OnResponseListener listener) {
        post(context, "createTournament", 12, listener, "name", name, "description", description, "mode", mode, "password", password);
    }

    public static void changeAdmin(Context context, int tournamentId, String uniqueId, OnResponseListener listener) {
        // The new admin's id goes in new_admin; unique_id, added by post, still names the device
        // making the change.
        post(context, "changeAdmin", 13, listener, "tournament_id", tournamentId, "new_admin", uniqueId);
    }

    public static void kickUser(Context context, int tournamentId, String uniqueId, OnResponseListener listener) {
        // The kicked user's id goes in player; unique_id remains the caller's.
        post(context, "kickUser", 14, listener, "tournament_id", tournamentId, "player", uniqueId);
    }

    public static void report(Context context, String detail, String uniqueId, int type, int isAdmin, OnResponseListener listener) {
        // Ints are sent as their decimal text, so isAdmin 1 becomes is_admin=1.
        post(context, "report", 15, listener, "detail", detail, "player", uniqueId, "type", type, "is_admin", isAdmin);
    }

    public static void getBracket(Context context, int tournamentId, OnResponseListener listener) {
        post(context, "getBracket", 16, listener, "tournament_id", tournamentId);
    }

    public static void getSearchFTTournaments(Context context, String search, OnResponseListener listener) {
        post(context, "getSearchFTTournaments", 17, listener, "search", search);
    }

    public static void updateTournament(Context context, int tournamentId, String name, String description, String password,
                                        int mode, OnResponseListener listener) {
        post(context, "updateTournament", 18, listener, "tournament_id", tournamentId, "name", name,
                "description", description, "password", password, "mode", mode);
    }

    public static void startBattle(Context context, int tournamentId, OnResponseListener listener) {
        post(context, "startBattle", 19, listener, "tournament_id", tournamentId);
    }

    public static void deleteTournament(Context context, int tournamentId, OnResponseListener listener) {
        post(context, "deleteTournament", 20, listener, "tournament_id", tournamentId);
    }

    public static void getUserDetail(Context context, String uniqueId, OnResponseListener listener) {
        // user names whose details are wanted; it can differ from the caller's unique_id.
        post(context, "getUserDetail", 21, listener, "user", uniqueId);
    }

    public static void changeUserDetail(Context context, String name, int imageId, OnResponseListener listener) {
        post(context, "changeUserDetail", 22, listener, "name", name, "image_id", imageId);
    }

    public static void insertGlobalMessage(Context context, String message, OnResponseListener listener) {
        post(context, "insertGlobalMessage", 23, listener, "message", message);
    }

    public static void getGlobalMessages(Context context, OnResponseListener listener) {
        post(context, "getGlobalMessages", 24, listener);
    }

    public static void setMatchWinner(Context context, int matchId, String winner, OnResponseListener listener) {
        // winner is a player's unique id, not a name; the bracket passes the tapped spot's id.
        post(context, "setMatchWinner", 25, listener, "match_id", matchId, "winner", winner);
    }

    /**
     * fields alternates names and values. A request that cannot reach the server answers with an
     * empty body and success false.
     */
    private static void post(Context context, String action, final int method, final OnResponseListener listener, Object... fields) {
        // The action name is joined straight onto server_url, so that string must end where a path
        // can follow, for example with a slash.
        final String url = context.getString(R.string.server_url) + action;
        final StringBuilder form = new StringBuilder();
        try {
            // Encoding runs on the calling thread, so a fields array of odd length fails here at
            // fields[i + 1], before any thread starts. For example, fields "tournament_id", 7,
            // "message", "hi there" append &tournament_id=7&message=hi+there. Field names are
            // appended unencoded and must already be form-safe.
            form.append("unique_id=").append(URLEncoder.encode(Utils.getUniqueId(context), "UTF-8"));
            form.append("&mobile_platform=").append(Constant.MOBILE_PLATFORM);
            for (int i = 0; i < fields.length; i += 2)
                form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // The Handler is created here and bound to the main looper, so the answer lands on the
        // main thread whichever thread called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = "";
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // Integer division checks for 2xx: 200 and 204 give 2, while 404 gives 4. A
                    // non-2xx body is still read, from the error stream, so the listener receives
                    // the server's error text with success false.
                    success = connection.getResponseCode() / 100 == 2;
                    try (InputStream in = success ? connection.getInputStream() : connection.getErrorStream()) {
                        // The \A delimiter makes next() return the whole stream as one token; an
                        // empty stream has no token, hence the hasNext check.
                        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        body = scanner.hasNext() ? scanner.next() : "";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // These final copies exist because the inner Runnable can capture only effectively
                // final locals, and body and success are reassigned above.
                final String response = body;
                final boolean answered = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs once per request, after the attempt ends with a response or an
                        // IOException.
                        listener.onResponse(response, method, answered);
                    }
                });
            }
        }).start();
    }
}
