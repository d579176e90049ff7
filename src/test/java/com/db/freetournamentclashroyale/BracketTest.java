/*
 * Tests the knockout bracket of 8-player tournaments, through the screens and through direct
 * server calls. matches() collects the match rows from the bracket layout, and label reads one
 * player's text from a row. The first test starts a full tournament as owner, carries the bracket
 * across background and recreation, checks that other players cannot record results, and then
 * records every match up to the final. The second checks that a waiting player who is in the
 * background moves to the bracket when the room announces the start. The third calls
 * RequestManager directly to check who may set a winner, how winners advance, and the final status
 * and stats.
 */
package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.freetournamentclashroyale.fragments.ft_tournaments.BracketTournamentFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.PreparingTournamentFragment;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.views.SpotButton;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BracketTest extends AppTestBase {

    private List<View> matches() {
        // Keeps only the children that hold a match_player1 view, skipping any other layout
        // children. For 8 players that is 4 + 2 + 1 = 7 rows.
        List<View> rows = new ArrayList<>();
        LinearLayout content = (LinearLayout) activity.findViewById(R.id.bracket_content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i).findViewById(R.id.match_player1) != null)
                rows.add(content.getChildAt(i));
        return rows;
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adminRecordsWinnersUntilTheFinal() throws Exception {
        // A seeded count of 7 plus Ann makes 8 players, the number at which the owner's start
        // button is enabled.
        tournament(ME, "Big8", "", 7);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        await(() -> list(R.id.tournaments_list_tourneys).getAdapter().getCount() == 1);
        tapRow(R.id.tournaments_list_tourneys, 0);
        await(() -> shown() instanceof PreparingTournamentFragment && text(R.id.player8).equals("8. Ann"));
        assertTrue(activity.findViewById(R.id.preparing_battle).isEnabled());
        // sent to the background right after the start, the app shows the bracket on return, and keeps it when the device turns
        activity.findViewById(R.id.preparing_battle).performClick();
        window().pause().stop().saveInstanceState(new Bundle());
        await(() -> shown() instanceof BracketTournamentFragment);
        window().restart().resume();
        recreate();
        await(() -> shown() instanceof BracketTournamentFragment && matches().size() == 7);
        assertEquals("Big8", activity.getActionBar().getTitle());
        // Each label is the player name, two spaces, then the score, such as "p2  0".
        assertEquals("p2  0", label(matches().get(0), R.id.match_player1_text));
        assertEquals("Ann  0", label(matches().get(3), R.id.match_player2_text));
        assertEquals("Waiting...", label(matches().get(4), R.id.match_player1_text));
        // The spot button carries the player's name, unique id and image id; p3 is expected to
        // have image id 4.
        SpotButton spot = (SpotButton) matches().get(0).findViewById(R.id.match_player2);
        assertEquals("p3", spot.getName());
        assertEquals("p3", spot.getUniqueId());
        assertEquals(4, spot.getImageId());

        // an unfilled place does nothing
        ShadowAlertDialog.reset();
        matches().get(4).findViewById(R.id.match_player1).performClick();
        assertNull(alert());

        // another player sees the bracket, opened from the list, and cannot record
        device("p3");
        // Keeps the owner's activity and opens a second one under p3's device id. Both are
        // restored after the check.
        MainActivity admin = activity;
        open();
        openTournaments(R.id.dialog_tournament_clan_tournament);
        await(() -> shown() instanceof BracketTournamentFragment && matches().size() == 7);
        ShadowAlertDialog.reset();
        matches().get(0).findViewById(R.id.match_player1).performClick();
        assertNull(alert());
        device(ME);
        activity = admin;

        // In each match the owner records player 1 as winner: the score becomes 1 to 0, and a
        // click on player 2 afterwards opens no dialog. As p2 wins every round this way, p2
        // reaches and wins the final, match 6.
        for (int match = 0; match < 7; match++) {
            int m = match;
            matches().get(m).findViewById(R.id.match_player1).performClick();
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> label(matches().get(m), R.id.match_player1_text).endsWith("  1"));
            assertTrue(label(matches().get(m), R.id.match_player2_text).endsWith("  0"));
            ShadowAlertDialog.reset();
            matches().get(m).findViewById(R.id.match_player2).performClick();
            assertNull(alert());
        }
        assertEquals("p2  1", label(matches().get(6), R.id.match_player1_text));
        assertEquals("Winner: p2", text(R.id.bracket_winner));

        // the finished tournament opens on its bracket from the list and from user detail
        for (boolean fromUserDetail : new boolean[]{false, true}) {
            open();
            openTournaments(R.id.dialog_tournament_clan_tournament);
            await(() -> list(R.id.tournaments_list_tourneys).getAdapter().getCount() == 1);
            int listId = R.id.tournaments_list_tourneys;
            if (fromUserDetail) {
                menu(R.id.ft_tournament_user_detail);
                listId = R.id.user_detail_list_view;
                await(() -> list(R.id.user_detail_list_view).getAdapter().getCount() == 1);
            }
            tapRow(listId, 0);
            await(() -> shown() instanceof BracketTournamentFragment && text(R.id.bracket_winner).equals("Winner: p2"));
        }
    }

    @Test
    public void playerInTheBackgroundFindsTheBracket() throws Exception {
        // The owner is "boss", another user, so the app only learns of the start through the room.
        int id = tournament("boss", "Late", "", 7);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        await(() -> list(R.id.tournaments_list_tourneys).getAdapter().getCount() == 1);
        tapRow(R.id.tournaments_list_tourneys, 0);
        await(() -> shown() instanceof PreparingTournamentFragment && text(R.id.player8).equals("8. Ann"));
        String url = RuntimeEnvironment.getApplication().getString(R.string.socket_url);
        // IO hands out the app's own socket for its address: the app is in the room once it is connected
        await(IO.socket(url)::connected);
        window().pause().stop().saveInstanceState(new Bundle());

        // the admin starts from another device, which tells the room
        call("boss", l -> RequestManager.startBattle(RuntimeEnvironment.getApplication(), id, l));
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket boss = IO.socket(url, options);
        boss.connect();
        await(boss::connected);
        boss.emit("update", new JSONObject().put("room", "prepare:" + id));
        await(() -> shown() instanceof BracketTournamentFragment);
        boss.disconnect();
        window().restart().resume();
        await(() -> matches().size() == 7);
    }

    @Test
    public void winnersAdvanceOnceAndOnlyByTheAdmin() throws Exception {
        // A count of 8 fills the tournament without Ann, so it can be started and played entirely
        // through server calls.
        int id = tournament("boss", "Rules", "", 8);
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertTrue(new JSONObject(call("boss", l -> RequestManager.startBattle(context, id, l))).getBoolean("success"));
        JSONArray matches = new JSONObject(call("p2", l -> RequestManager.getBracket(context, id, l))).getJSONArray("matches");
        assertEquals(7, matches.length());
        int[] ids = new int[7];
        for (int i = 0; i < 7; i++)
            ids[i] = matches.getJSONObject(i).getInt("id");
        assertEquals("p9", matches.getJSONObject(3).getString("player2_unique_id"));

        // Each refused call returns null. p2 is not the owner, p4 does not play in match 0, p2 is
        // not in match 4, and match 0 cannot be decided a second time once p3 has won it.
        assertNull(call("p2", l -> RequestManager.setMatchWinner(context, ids[0], "p2", l)));
        assertNull(call("boss", l -> RequestManager.setMatchWinner(context, ids[0], "p4", l)));
        assertNull(call("boss", l -> RequestManager.setMatchWinner(context, ids[4], "p2", l)));
        call("boss", l -> RequestManager.setMatchWinner(context, ids[0], "p3", l));
        assertNull(call("boss", l -> RequestManager.setMatchWinner(context, ids[0], "p2", l)));
        call("boss", l -> RequestManager.setMatchWinner(context, ids[1], "p4", l));

        JSONObject bracket = new JSONObject(call("p2", l -> RequestManager.getBracket(context, id, l)));
        JSONObject firstMatch = bracket.getJSONArray("matches").getJSONObject(0);
        // p3 was player 2 in match 0, so the win shows as 0 to 1.
        assertEquals(0, firstMatch.getInt("player1_score"));
        assertEquals(1, firstMatch.getInt("player2_score"));
        JSONObject semiMatch = bracket.getJSONArray("matches").getJSONObject(4);
        // The two first-round winners move into the semi-final, match 4, as its player 1 and
        // player 2.
        assertEquals("p3", semiMatch.getString("player1_unique_id"));
        assertEquals("p4", semiMatch.getString("player2_unique_id"));
        // Status 1 means the tournament is running; it becomes 2 once the final is recorded.
        assertEquals(1, bracket.getInt("status"));

        // Pairs winners[i] with match order[i]: p4 takes match 4, p6 match 2, p8 match 3, p6 the
        // other semi-final (match 5), then p6 the final (match 6).
        String[] winners = {"p4", "p6", "p8", "p6", "p6"};
        int[] order = {4, 2, 3, 5, 6};
        for (int i = 0; i < order.length; i++) {
            int match = ids[order[i]];
            String winner = winners[i];
            call("boss", l -> RequestManager.setMatchWinner(context, match, winner, l));
        }
        bracket = new JSONObject(call("p2", l -> RequestManager.getBracket(context, id, l)));
        assertEquals(2, bracket.getInt("status"));
        assertEquals("p6", bracket.getString("winner"));
        // The winner's stats count both the tournament and the win.
        assertEquals("Tournaments: 1, won: 1",
                new JSONObject(call("p6", l -> RequestManager.getUserDetail(context, "p6", l))).getString("player_stats"));
    }
}
