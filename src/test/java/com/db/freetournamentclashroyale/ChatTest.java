/*
 * Tests the chat screens and the posted-tournament screens opened from the home tournament dialog.
 * The global chat test runs two activities for one user and checks that a message reaches both,
 * appears only once after returning from settings, and can be sent again after a failure. Other
 * tests cover a blocked account, the list's inform dialog, refresh and special offer, posting a
 * tournament, and the detail screen with its chat and username settings. rowTitle builds a row
 * view from an adapter to read its text1 title.
 */
package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.db.freetournamentclashroyale.fragments.GlobalChatFragment;
import com.db.freetournamentclashroyale.fragments.HomeFragment;
import com.db.freetournamentclashroyale.fragments.UserDetailFragment;
import com.db.freetournamentclashroyale.fragments.cr_tournaments.PostTournamentFragment;
import com.db.freetournamentclashroyale.fragments.cr_tournaments.SpecialOfferFragment;
import com.db.freetournamentclashroyale.fragments.cr_tournaments.TournamentDetailFragment;
import com.db.freetournamentclashroyale.fragments.cr_tournaments.TournamentsFragment;
import com.db.freetournamentclashroyale.utils.Utils;
import com.db.freetournamentclashroyale.views.DButton;
import com.db.freetournamentclashroyale.views.ProgressView;

import org.junit.Test;

import android.widget.LinearLayout;

public class ChatTest extends AppTestBase {

    private static String rowTitle(ListView listView, int position) {
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void globalChatMessageReachesEveryOpenChat() throws InterruptedException {
        // start returns the first activity and open() makes a second one, so the message can be
        // checked in two open chats.
        MainActivity other = start("Ann");
        click(R.id.home_global_chat_btn);
        open();
        click(R.id.home_global_chat_btn);
        assertTrue(shown() instanceof GlobalChatFragment);
        assertEquals("Global Chat", activity.getActionBar().getTitle());
        ListView mine = list(R.id.global_chat_chat_listview);
        ListView theirs = (ListView) other.findViewById(R.id.global_chat_chat_listview);
        // Waits until chat_active is stored as true before sending, so the send is not attempted
        // before that.
        await(() -> Utils.getPreferences(activity, "chat_active", false));

        type(R.id.global_chat_chat_edittext, "hello all");
        click(R.id.global_chat_chat_send);
        await(() -> mine.getAdapter().getCount() == 1 && theirs.getAdapter().getCount() == 1);
        assertEquals("hello all", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Ann", rowTitle(theirs, 0));
        // After a successful send the input field is cleared.
        assertEquals("", text(R.id.global_chat_chat_edittext));
        assertRowsShown(R.id.global_chat_chat_listview);

        // a chat opened later loads it from the server
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(R.id.home_global_chat_btn);
        await(() -> list(R.id.global_chat_chat_listview).getAdapter().getCount() == 1);

        click(R.id.global_chat_chat_settings);
        assertTrue(shown() instanceof UserDetailFragment);

        // back from the settings, the chat shows each new message once
        activity.getSupportFragmentManager().popBackStackImmediate();
        ListView again = list(R.id.global_chat_chat_listview);
        await(() -> again.getAdapter().getCount() == 1);
        type(R.id.global_chat_chat_edittext, "once");
        click(R.id.global_chat_chat_send);
        await(() -> again.getAdapter().getCount() == 2);
        // Sleeps and idles so that any late second delivery of "once" would land; the count must
        // still be 2.
        Thread.sleep(500);
        idle();
        assertEquals(2, again.getAdapter().getCount());

        // with the server gone, the message can be sent again
        server.stop();
        server = null;
        type(R.id.global_chat_chat_edittext, "lost");
        click(R.id.global_chat_chat_send);
        // The failed send must re-enable the send button and the field and keep the typed text, so
        // the user can retry.
        await(() -> activity.findViewById(R.id.global_chat_chat_send).isEnabled());
        assertTrue(activity.findViewById(R.id.global_chat_chat_edittext).isEnabled());
        assertEquals("lost", text(R.id.global_chat_chat_edittext));
    }

    @Test
    public void blockedAccountCannotChat() {
        start("Bo");
        device("blocked-device");
        click(R.id.home_global_chat_btn);
        // A blocked account sees the block message inside the input field, with both the field and
        // the send button disabled.
        await(() -> text(R.id.global_chat_chat_edittext).equals("Your account has been blocked!"));
        assertFalse(activity.findViewById(R.id.global_chat_chat_edittext).isEnabled());
        assertFalse(activity.findViewById(R.id.global_chat_chat_send).isEnabled());
        assertFalse(Utils.getPreferences(activity, "chat_active", true));
    }

    @Test
    public void postedTournamentsListInformDialogOfferAndRefresh() {
        start("Ann");
        // back home before the list arrives: its inform dialog is not shown
        click(R.id.home_tournament_btn);
        // Picks the free tournament option, commits the transaction, then goes back before the
        // list arrives. The inform dialog must not appear over the home screen.
        dialog().findViewById(R.id.dialog_tournament_free_tournament).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(() -> !dialog().isShowing());
        assertTrue(shown() instanceof HomeFragment);

        openTournaments(R.id.dialog_tournament_free_tournament);
        assertTrue(shown() instanceof TournamentsFragment);
        assertEquals("Weekend cup", rowTitle(list(R.id.tournament_listview), 0));
        assertRowsShown(R.id.tournament_listview);
        // When the list arrives on its own screen, the inform dialog does appear.
        assertEquals("Post your own tournament from the menu!", shadowOf(alert()).getMessage().toString());

        menu(R.id.tournaments_refresh);
        await(() -> list(R.id.tournament_listview).getAdapter().getCount() == 1);
        assertTrue(shown() instanceof TournamentsFragment);

        assertEquals("Gem offer", text(R.id.tournament_league_special_btn));
        click(R.id.tournament_league_special_btn);
        assertTrue(shown() instanceof SpecialOfferFragment);
        recreate();
        // After recreation, the offer screen shows the offer text, then a DButton, then a
        // ProgressView, in that order.
        LinearLayout content = (LinearLayout) activity.findViewById(R.id.special_offer_content_view);
        assertEquals("Double gems this week!", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(content.getChildAt(2) instanceof ProgressView);
        DButton button = (DButton) content.getChildAt(1);
        assertEquals("Get the offer", button.getText().toString());
        // The offer button starts an activity for the offer address.
        button.performClick();
        assertEquals("http://127.0.0.1:8787/offer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void postedTournamentShowsInTheList() {
        start("Ann");
        openTournaments(R.id.dialog_tournament_free_tournament);
        menu(R.id.tournaments_post);
        assertTrue(shown() instanceof PostTournamentFragment);
        type(R.id.post_tournament_name, "Night cup");
        type(R.id.post_tournament_tag, "#NC");
        type(R.id.post_tournament_description, "Late games");
        // The 2000 radio button sets the gem amount that the row shows as "2000 gems".
        activity.findViewById(R.id.radioButton_2000).performClick();
        click(R.id.post_tournament_post);
        // The new post is added after the seeded one, at index 1.
        await(() -> shown() instanceof TournamentsFragment && list(R.id.tournament_listview).getAdapter().getCount() == 2);
        ListView listView = list(R.id.tournament_listview);
        assertEquals("Night cup", rowTitle(listView, 1));
        assertEquals("2000 gems, tag #NC",
                ((TextView) listView.getAdapter().getView(1, null, listView).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void postedTournamentDetailChatAndUsername() {
        start("Ann");
        openTournaments(R.id.dialog_tournament_free_tournament);
        tapRow(R.id.tournament_listview, 0);
        assertTrue(shown() instanceof TournamentDetailFragment);
        recreate();
        assertEquals("Weekend cup", activity.getActionBar().getTitle());
        assertEquals("cup123", text(R.id.password_activity_password));
        // The description combines the password, the description and the tournament tag, one per
        // line.
        assertEquals("cup123\nOpen to all, level 8 and up.\nTournament tag: #2PP", text(R.id.password_activity_description));
        await(() -> Utils.getPreferences(activity, "chat_active", false));

        type(R.id.tournament_detail_chat_edittext, "gl hf");
        click(R.id.tournament_detail_chat_send);
        ListView chat = list(R.id.tournament_detail_chat_listview);
        await(() -> chat.getAdapter().getCount() == 1);
        assertEquals("Ann", rowTitle(chat, 0));

        click(R.id.tournament_detail_chat_settings);
        EditText name = (EditText) dialog().findViewById(R.id.chat_settings_textfield);
        assertEquals("Ann", name.getText().toString());
        name.setText("");
        clickInDialog(R.id.chat_settings_save);
        // Username errors appear in the dialog's chat_settings_times text rather than as a toast.
        assertEquals("Username can't be empty!", ((TextView) dialog().findViewById(R.id.chat_settings_times)).getText().toString());
        name.setText("Annabellee");
        clickInDialog(R.id.chat_settings_save);
        assertEquals("Username cannot exceed 8 characters!", ((TextView) dialog().findViewById(R.id.chat_settings_times)).getText().toString());
        name.setText("Anna");
        clickInDialog(R.id.chat_settings_save);
        await(() -> "Username changed!".equals(toast()));
        // An accepted name is stored locally as chat_username.
        assertEquals("Anna", Utils.getPreferences(activity, "chat_username", ""));

        Utils.savePreferences(activity, "chat_change_times", 3);
        click(R.id.tournament_detail_chat_settings);
        assertEquals("You cannot change username anymore.", ((TextView) dialog().findViewById(R.id.chat_settings_times)).getText().toString());
        assertFalse(dialog().findViewById(R.id.chat_settings_textfield).isEnabled());

        // Clearing the title first proves that the refresh sets it again.
        activity.setTitle("");
        activity.getActionBar().setTitle("");
        menu(R.id.tournament_detail_refresh);
        await(() -> "Weekend cup".equals(String.valueOf(activity.getActionBar().getTitle())));

        // with the server gone, the message can be sent again
        server.stop();
        server = null;
        type(R.id.tournament_detail_chat_edittext, "lost");
        click(R.id.tournament_detail_chat_send);
        await(() -> activity.findViewById(R.id.tournament_detail_chat_send).isEnabled());
        assertTrue(activity.findViewById(R.id.tournament_detail_chat_edittext).isEnabled());
    }
}
