/*
 * Robolectric tests that drive the app's own-tournament screens end to end: the list with its
 * first-visit tutorial and search, creation with field checks, private tournaments and their
 * password, the waiting room, the owner's actions (report, kick, edit, hand over, close), and the
 * user detail screen. Each test seeds server state through inherited helpers such as tournament
 * and call, starts the activity as a named user, and acts on views by resource id. It waits with
 * await for asynchronous results before asserting. The private helpers wrap repeated steps:
 * reading the server list, waiting on the list adapter, opening a waiting room and reading a
 * player slot. Several tests also check the server record after the UI acts, and some send the
 * activity to the background or recreate it mid-flow.
 */
package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.db.freetournamentclashroyale.fragments.UserDetailFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.CreateFTTournamentFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.ListFTTournamentsFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.PreparingTournamentFragment;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.concurrent.atomic.AtomicInteger;

public class AppTournamentsTest extends AppTestBase {

    /**
     * Reads the tournament list from the server as ME through RequestManager and returns its
     * "tournaments" array, so tests can check what the UI actions stored.
     */
    private JSONArray tournaments() throws Exception {
        return new JSONObject(call(ME, l -> RequestManager.getFTTournaments(activity, l))).getJSONArray("tournaments");
    }

    private void awaitList(int count) {
        // Waits for an exact row count, so a list that still holds more or fewer rows keeps the
        // wait going.
        await(() -> list(R.id.tournaments_list_tourneys).getAdapter().getCount() == count);
    }

    /**
     * Waits for the row to exist before tapping it, so a tap is never sent to an empty adapter.
     */
    private void openWaitingRoom(int row, int players) {
        await(() -> list(R.id.tournaments_list_tourneys).getAdapter().getCount() > row);
        tapRow(R.id.tournaments_list_tourneys, row);
        // With players 4, the room counts as loaded once slot 1 starts with "1." and slot 4 with
        // "4.". With players 8 only the fragment type is checked.
        await(() -> shown() instanceof PreparingTournamentFragment
                && (players == 8 || text(R.id.player1 + 0).startsWith("1.") && slot(players).startsWith(players + ".")));
    }

    private static void tournamentJoin(String player, int id) {
        // Static and built on the application context, so it joins a player on the server without
        // going through the activity's screens.
        call(player, l -> RequestManager.joinPlayer(RuntimeEnvironment.getApplication(), player, id, l));
    }

    private String slot(int number) {
        // Positions are 1-based: slot(1) reads R.id.player1 and slot(8) reads R.id.player8, and 0
        // or 9 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.player1, R.id.player2, R.id.player3, R.id.player4, R.id.player5, R.id.player6, R.id.player7, R.id.player8};
        return text(ids[number - 1]);
    }

    @Test
    public void listTutorialAndSearch() throws Exception {
        // Two tournaments owned by other users. Only Beta's id is kept, for the join further down.
        tournament("p9", "Alpha", "", 0);
        int beta = tournament("p8", "Beta", "", 0);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        assertTrue(shown() instanceof ListFTTournamentsFragment);
        assertEquals("Tourneys", activity.getActionBar().getTitle());
        awaitList(2);
        assertRowsShown(R.id.tournaments_list_tourneys);

        // the tutorial opens on the first visit: back stops at the first image, the seventh next closes it
        Dialog tutorial = dialog();
        clickInDialog(R.id.dialog_bracket_info_back);
        for (int i = 0; i < 6; i++)
            clickInDialog(R.id.dialog_bracket_info_Next);
        assertTrue(tutorial.isShowing());
        clickInDialog(R.id.dialog_bracket_info_Next);
        assertFalse(tutorial.isShowing());
        // The info button reopens the same tutorial dialog, and its cancel button closes it.
        click(R.id.tournament_list_info_submit);
        clickInDialog(R.id.dialog_bracket_info_cancel);
        assertFalse(dialog().isShowing());

        // joined elsewhere to a tournament the search leaves out: the list stays
        tournamentJoin(ME, beta);
        // "alp" matches Alpha only. Although the user is already in Beta, the search must leave
        // the user on the list rather than move to Beta's room.
        type(R.id.tournament_list_search_ed, "alp");
        click(R.id.tournament_list_search_submit);
        await(() -> list(R.id.tournaments_list_tourneys).getAdapter().getCount() == 1);
        assertTrue(shown() instanceof ListFTTournamentsFragment);
        ListView listView = list(R.id.tournaments_list_tourneys);
        // Builds row 0's view from the adapter to read the title the list shows.
        assertEquals("Alpha", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void createTournamentChecksThenLists() throws Exception {
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        menu(R.id.ft_tournament_create);
        assertTrue(shown() instanceof CreateFTTournamentFragment);
        // The password field stays hidden until the private switch is flipped at the tap below.
        assertEquals(View.GONE, activity.findViewById(R.id.create_tournament_password).getVisibility());
        // The checks run in the order title, description, password. Each empty field stops
        // creation with its own toast, so filling one field brings up the next message.
        click(R.id.create_tournament_create_now);
        assertEquals("Title can't be empty!", toast());
        type(R.id.create_tournament_title, "Mine");
        click(R.id.create_tournament_create_now);
        assertEquals("Description can't be empty!", toast());
        type(R.id.create_tournament_desription, "Friends only");
        tap(activity.findViewById(R.id.create_tournament_private_switch));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create_tournament_password).getVisibility());
        click(R.id.create_tournament_create_now);
        assertEquals("Password can't be empty!", toast());
        type(R.id.create_tournament_password, "pw");
        // the user leaves the app while the tournament is made, then comes back to the list
        activity.findViewById(R.id.create_tournament_create_now).performClick();
        // Pauses, stops and saves the activity while the create request is still running, so the
        // result arrives while the app is in the background.
        window().pause().stop().saveInstanceState(new Bundle());
        await(() -> !dialog().isShowing());
        window().restart().resume();
        await(() -> shown() instanceof ListFTTournamentsFragment && list(R.id.tournaments_list_tourneys).getAdapter().getCount() == 1);
        // The server record must hold the typed name and password, mode 1 for this private
        // creation, and ME as owner.
        JSONObject made = tournaments().getJSONObject(0);
        assertEquals("Mine", made.getString("name"));
        assertEquals(1, made.getInt("mode"));
        assertEquals("pw", made.getString("password"));
        assertEquals(ME, made.getString("unique_id"));
    }

    @Test
    public void privateTournamentAsksItsPassword() throws Exception {
        tournament("p9", "Secret", "pw", 0);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        awaitList(1);
        tapRow(R.id.tournaments_list_tourneys, 0);
        // Opening a row stores CHARTBOOST_LOADED as false. The default of true makes the assertion
        // fail if the key was never written.
        assertFalse(Utils.getPreferences(activity, "CHARTBOOST_LOADED", true));
        ((EditText) dialog().findViewById(R.id.tournament_password_edittext)).setText("nope");
        clickInDialog(R.id.tournament_password_join);
        // A wrong password only shows a toast, and the list stays on screen so the row can be
        // tapped again.
        assertEquals("Password is incorrect!", toast());
        assertTrue(shown() instanceof ListFTTournamentsFragment);
        tapRow(R.id.tournaments_list_tourneys, 0);
        ((EditText) dialog().findViewById(R.id.tournament_password_edittext)).setText("pw");
        clickInDialog(R.id.tournament_password_join);
        // The tournament was seeded with a count of 0, so Ann fills slot 1 once the correct
        // password is accepted.
        await(() -> shown() instanceof PreparingTournamentFragment && slot(1).equals("1. Ann"));
    }

    @Test
    public void joinShowsSlotsAndLeaveReturns() throws Exception {
        // With a seeded count of 3 the test expects p2 in slot 1, Ann in slot 4 and slot 5 still
        // waiting.
        int id = tournament("p9", "Open", "", 3);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        openWaitingRoom(0, 4);
        assertEquals("Waiting...", activity.getActionBar().getTitle());
        assertEquals("1. p2", slot(1));
        assertEquals("4. Ann", slot(4));
        assertEquals("Waiting...", slot(5));
        // Recreating the activity, as on rotation, must bring back the same room with Ann in slot
        // 4.
        recreate();
        await(() -> shown() instanceof PreparingTournamentFragment && slot(4).equals("4. Ann"));
        assertEquals("Open", text(R.id.preparing_title));
        // Ann does not own this tournament and the start button stays hidden, whereas the owner
        // test below expects it shown.
        assertEquals(View.GONE, activity.findViewById(R.id.preparing_battle).getVisibility());

        // another visit to the list opens the tournament the user is in, with the app sent to the background meanwhile too
        open();
        click(R.id.home_tournament_btn);
        dialog().findViewById(R.id.dialog_tournament_clan_tournament).performClick();
        // Commits the fragment change at once, so the background step starts after the list
        // fragment is in place.
        activity.getSupportFragmentManager().executePendingTransactions();
        window().pause().stop().saveInstanceState(new Bundle());
        await(() -> !dialog().isShowing());
        window().restart().resume();
        await(() -> shown() instanceof PreparingTournamentFragment);

        click(R.id.preparing_leave_btn);
        await(() -> shown() instanceof ListFTTournamentsFragment);
        // The server room holds the 3 seeded players again, so leaving removed only Ann.
        JSONArray players = new JSONObject(call(ME, l -> RequestManager.getTournamentPlayers(activity, id, l))).getJSONArray("players");
        assertEquals(3, players.length());
    }

    @Test
    public void reportWaitsForThePlayers() throws Exception {
        int id = tournament("p9", "Gone", "", 0);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        awaitList(1);
        // The owner deletes the tournament after the list has loaded, so the tapped row points at
        // a tournament the server no longer has. The room still opens, and after the report action
        // slot 1 stays empty.
        call("p9", l -> RequestManager.deleteTournament(activity, id, l));
        tapRow(R.id.tournaments_list_tourneys, 0);
        assertTrue(shown() instanceof PreparingTournamentFragment);
        menu(R.id.tournament_prepare_report);
        assertEquals("Waiting...", slot(1));
    }

    @Test
    public void blockedAccountIsToldOnTheList() throws Exception {
        start("Bo");
        // After the device id is switched to the blocked one, opening the list shows the block
        // toast and stores chat_active as false.
        device("blocked-device");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        await(() -> "Your account has been blocked!".equals(toast()));
        assertFalse(Utils.getPreferences(activity, "chat_active", true));
        // The create menu item is refused for the blocked account, and the list fragment stays.
        menu(R.id.ft_tournament_create);
        assertTrue(shown() instanceof ListFTTournamentsFragment);
    }

    @Test
    public void adminReportsKicksEditsThenPromotesAndLeaves() throws Exception {
        // ME owns this tournament. With a seeded count of 2, Ann takes slot 3.
        int id = tournament(ME, "Mine", "", 2);
        // another device in the room: it hears of the app's changes, and the app of its own
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own connection instead of the one IO.socket shares for
        // the same address, so it acts as a second device.
        options.forceNew = true;
        Socket other = IO.socket(RuntimeEnvironment.getApplication().getString(R.string.socket_url), options);
        AtomicInteger updates = new AtomicInteger();
        other.on("update", args -> updates.incrementAndGet());
        other.connect();
        // Joins the room named "prepare:" plus the tournament id, the same room the app uses for
        // this waiting room.
        other.emit("room", "prepare:" + id);
        await(other::connected);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        openWaitingRoom(0, 3);
        // Ann's join must send exactly one update to the room.
        await(() -> updates.get() == 1);
        tournamentJoin("p4", id);
        // p4 joined only on the server, so the other socket tells the room, and the app must
        // reload and show p4 in slot 4.
        other.emit("update", new JSONObject().put("room", "prepare:" + id));
        await(() -> "4. p4".equals(slot(4)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preparing_battle).getVisibility());
        // With 4 players the owner sees the start button, but it is disabled; BracketTest expects
        // it enabled with 8.
        assertFalse(activity.findViewById(R.id.preparing_battle).isEnabled());

        click(R.id.player1);
        assertEquals("p2", ((TextView) dialog().findViewById(R.id.user_detail_name)).getText().toString());
        // The kick button appears because the viewer owns the tournament.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.user_detail_kick).getVisibility());
        clickInDialog(R.id.user_detail_report);
        ((EditText) dialog().findViewById(R.id.report_detail_ed)).setText("rude");
        clickInDialog(R.id.report_submit_btn);
        await(() -> "Thank you for reporting the user!".equals(toast()));
        // The report text must reach the test server, which keeps it in server.reports.
        assertEquals("rude", server.reports.get(0).getString("detail"));

        click(R.id.player1);
        clickInDialog(R.id.user_detail_kick);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Kicking p2 shifts the others up, so p3 moves to slot 1 and slot 4 empties. The other
        // socket must also see a second update.
        await(() -> "1. p3".equals(slot(1)) && updates.get() == 2);
        assertEquals("Player has been kicked out from this tournament!", toast());
        assertEquals("Waiting...", slot(4));
        other.disconnect();

        menu(R.id.tournament_prepare_edit);
        ((EditText) dialog().findViewById(R.id.edit_tournament_title)).setText("Renamed");
        clickInDialog(R.id.edit_tournament_create_now);
        // The title changes on screen at once, but the server name is polled because the edit
        // request runs in the background.
        assertEquals("Renamed", text(R.id.preparing_title));
        await(() -> {
            try {
                return tournaments().getJSONObject(0).getString("name").equals("Renamed");
            } catch (Exception e) {
                // Wraps the checked JSON exceptions in an unchecked AssertionError, so the lambda
                // needs no throws clause and a JSON error still fails the test.
                throw new AssertionError(e);
            }
        });

        // p4 leaves on the server, leaving Ann and p3. With another player present, the owner's
        // button reads Leave instead of Close.
        call("p4", l -> RequestManager.leaveTournament(activity, id, 0, l));
        assertEquals("Leave", text(R.id.preparing_leave_btn));
        click(R.id.preparing_leave_btn);
        // Picks item 0 of the handover list. The server must then name p3 as owner, with one
        // player left.
        shadowOf(alert()).clickOnItem(0);
        await(() -> shown() instanceof ListFTTournamentsFragment);
        JSONObject room = new JSONObject(call(ME, l -> RequestManager.getTournamentPlayers(activity, id, l)));
        assertEquals("p3", room.getString("unique_id"));
        assertEquals(1, room.getJSONArray("players").length());
    }

    @Test
    public void adminClosesAnEmptyTournament() throws Exception {
        tournament(ME, "Solo", "", 0);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        openWaitingRoom(0, 1);
        // Alone in the room, the owner's button reads Close, and clicking it deletes the
        // tournament, so the server list ends up empty.
        assertEquals("Close", text(R.id.preparing_leave_btn));
        click(R.id.preparing_leave_btn);
        await(() -> shown() instanceof ListFTTournamentsFragment);
        assertEquals(0, tournaments().length());
    }

    @Test
    public void userDetailShowsAndEditsTheAccount() throws Exception {
        tournament("p9", "Open", "", 1);
        start("Ann");
        openTournaments(R.id.dialog_tournament_clan_tournament);
        openWaitingRoom(0, 2);
        // Goes back to the list, because the user detail item is on the list's menu.
        activity.getSupportFragmentManager().popBackStackImmediate();
        menu(R.id.ft_tournament_user_detail);
        assertTrue(shown() instanceof UserDetailFragment);
        await(() -> list(R.id.user_detail_list_view).getAdapter().getCount() == 1);
        assertEquals("Ann", text(R.id.user_detail_name));
        // The joined tournament counts in the stats line even though nothing has been played.
        assertEquals("Tournaments: 1, won: 0", text(R.id.user_detail_stats));

        menu(R.id.user_detail_edit);
        EditText name = (EditText) dialog().findViewById(R.id.edit_account_name_ed);
        // The avatar edit_account_a_3 is drawn at full alpha when the dialog opens.
        assertEquals(1f, dialog().findViewById(R.id.edit_account_a_3).getAlpha(), 0);
        name.setText("");
        clickInDialog(R.id.edit_account_save_changes_btn);
        assertEquals("Username can't be empty!", toast());
        // "Annabellee" has 10 characters, over the 8-character limit.
        name.setText("Annabellee");
        clickInDialog(R.id.edit_account_save_changes_btn);
        assertEquals("Username cannot exceed 8 characters!", toast());
        name.setText("Annie");
        // Picking avatar a_5 must store image id 4, both in preferences and on the server.
        clickInDialog(R.id.edit_account_a_5);
        clickInDialog(R.id.edit_account_save_changes_btn);
        await(() -> "Your account has been updated!".equals(toast()));
        assertEquals("Annie", text(R.id.user_detail_name));
        assertEquals(4, Utils.getPreferences(activity, "USER_IMAGE_ID", 0));
        assertEquals(4, new JSONObject(call(ME, l -> RequestManager.getUserDetail(activity, ME, l))).getInt("image_id"));

        // Setting chat_change_times to 3 locks the name field the next time the dialog opens.
        Utils.savePreferences(activity, "chat_change_times", 3);
        menu(R.id.user_detail_edit);
        assertFalse(dialog().findViewById(R.id.edit_account_name_ed).isEnabled());
        assertEquals("You cannot change username anymore.", toast());
        dialog().dismiss();

        // The user detail list holds the joined tournament, and tapping it opens that tournament's
        // waiting room.
        tapRow(R.id.user_detail_list_view, 0);
        await(() -> shown() instanceof PreparingTournamentFragment);
    }
}
