/*
 * Checks the server's tournament and chat rules by sending RequestManager calls as different
 * players. The first argument of call names whose id the request goes out under, and its answer
 * text is parsed as JSON. Tournaments are built through the tournament helper, and seats are
 * counted with players.
 */
package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.db.freetournamentclashroyale.utils.RequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The server stand-in's rules that the waiting room and the chats rest on.
 */
public class ServerRulesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts the entries of the players array in the room answer for the tournament id.
     */
    private int players(int id) throws Exception {
        return new JSONObject(call(ME, l -> RequestManager.getTournamentPlayers(context, id, l))).getJSONArray("players").length();
    }

    @Test
    public void fullTournamentRefusesTheNinth() throws Exception {
        // The helper gives a tournament with eight seats taken, as the last assert confirms. A
        // ninth join answers success false with error_code 2 and leaves the list at eight.
        int id = tournament("boss", "Full", "", 8);
        JSONObject answer = new JSONObject(call("late", l -> RequestManager.joinPlayer(context, "late", id, l)));
        assertFalse(answer.getBoolean("success"));
        assertEquals(2, answer.getInt("error_code"));
        assertEquals(8, players(id));
    }

    @Test
    public void onlyTheAdminKicksEditsPromotesClosesAndStarts() throws Exception {
        int id = tournament("boss", "Rules", "", 2);
        // p2 is not the admin, so the server refuses each admin-only call with HTTP 403, and the
        // test expects call to give null for every such refusal.
        assertNull(call("p2", l -> RequestManager.kickUser(context, id, "p3", l)));
        assertNull(call("p2", l -> RequestManager.updateTournament(context, id, "Mine", "d", "", 0, l)));
        assertNull(call("p2", l -> RequestManager.changeAdmin(context, id, "p2", l)));
        assertNull(call("p2", l -> RequestManager.deleteTournament(context, id, l)));
        assertNull(call("p2", l -> RequestManager.startBattle(context, id, l)));
        // the admin closes only a tournament that at most one player is still in
        assertNull(call("boss", l -> RequestManager.deleteTournament(context, id, l)));
        // A new admin must already be in the tournament, so naming an absent id is refused as
        // well.
        assertNull(call("boss", l -> RequestManager.changeAdmin(context, id, "nobody", l)));
        call("boss", l -> RequestManager.kickUser(context, id, "p3", l));
        // After the kick only one player is left, which lets the delete below pass. A later room
        // request for the removed id then answers success false.
        assertEquals(1, players(id));
        call("boss", l -> RequestManager.deleteTournament(context, id, l));
        assertFalse(new JSONObject(call(ME, l -> RequestManager.getTournamentPlayers(context, id, l))).getBoolean("success"));
    }

    @Test
    public void battleStartsWithExactlyEightPlayers() throws Exception {
        int id = tournament("boss", "Seven", "", 7);
        // With seven players the admin's start answers success false rather than 403, because the
        // admin check passes and only the player count fails.
        assertFalse(new JSONObject(call("boss", l -> RequestManager.startBattle(context, id, l))).getBoolean("success"));
        call("p9", l -> RequestManager.joinPlayer(context, "p9", id, l));
        call("boss", l -> RequestManager.startBattle(context, id, l));
        // Once the battle has started, status is 1 and a join is ignored, so the room still holds
        // eight.
        call("late", l -> RequestManager.joinPlayer(context, "late", id, l));
        JSONObject room = new JSONObject(call(ME, l -> RequestManager.getTournamentPlayers(context, id, l)));
        assertEquals(1, room.getInt("status"));
        assertEquals(8, room.getJSONArray("players").length());
    }

    @Test
    public void blockedAccountCannotPostAndIsReported() throws Exception {
        // blocked-device is expected in the admin blocked list. Its post answers player_status 0
        // and stores nothing in the global chat, and the tournament list reports user status 0 for
        // it.
        JSONObject sent = new JSONObject(call("blocked-device", l -> RequestManager.insertGlobalMessage(context, "spam", l)));
        assertEquals(0, sent.getInt("player_status"));
        JSONObject chat = new JSONObject(call(ME, l -> RequestManager.getGlobalMessages(context, l)));
        assertEquals(0, chat.getJSONObject("messages").getJSONArray("messages").length());
        JSONObject list = new JSONObject(call("blocked-device", l -> RequestManager.getFTTournaments(context, l)));
        assertEquals(0, list.getJSONObject("user_info").getInt("status"));
    }
}
