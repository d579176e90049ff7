/*
 * Covers app start and the home screen's buttons. It checks the home layout, the default topic
 * subscriptions and the account dialog, then the order of the account checks through to the
 * settings screen. It also checks the rate, share and info intents or alerts, the settings
 * switches with their saved preferences and topics, and the offline toast. Tests start either with
 * no name, which leaves the account dialog open, or as Ann. Outcomes are read from shadows,
 * preferences, the topics set and server answers.
 */
package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.db.freetournamentclashroyale.fragments.HomeFragment;
import com.db.freetournamentclashroyale.fragments.SettingsFragment;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;

public class StartTest extends AppTestBase {

    /**
     * The seven home buttons, which are checked for visibility on start and each tapped while
     * offline.
     */
    private static final int[] HOME_BUTTONS = {R.id.home_tournament_btn, R.id.home_league_btn, R.id.home_global_chat_btn,
            R.id.home_settings_btn, R.id.home_rate_btn, R.id.home_share_btn, R.id.home_info_btn};

    @Test
    public void startShowsHomeWithTopicsAndAccountDialog() throws Exception {
        // Starting with no name leaves the account dialog open over the home screen, as the
        // asserts below show.
        start(null);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Free Tournaments", activity.getActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.slider).isShown());
        for (int id : HOME_BUTTONS)
            assertTrue(activity.findViewById(id).isShown());
        // topics is a sorted set of strings, so the order is lexicographic: "10000" sorts before
        // "2000", and "500" comes last.
        assertEquals(Arrays.asList("100", "10000", "2000", "500"), Arrays.asList(FirebaseMessaging.getInstance().topics.toArray()));
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.create_account_create_btn) != null);

        dialog().dismiss();
        // idle lets queued work run after the dismiss, so the drawing below shows the settled home
        // screen.
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Writes a PNG of the window. The target directory must exist or FileOutputStream throws,
        // and the quality of 100 has no effect on PNG.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void createAccountChecksInOrderThenOpensSettings() throws Exception {
        start(null);
        String[] expected = {"Write your name to continue!", "Write your email to continue!", "Choose your avatar to continue!",
                "Please write your email correctly!"};
        Runnable[] fixes = {
                () -> ((android.widget.EditText) dialog().findViewById(R.id.create_account_name_ed)).setText("Ann"),
                () -> ((android.widget.EditText) dialog().findViewById(R.id.create_account_email_ed)).setText("ann@mail"),
                () -> clickInDialog(R.id.create_account_a_3),
                () -> ((android.widget.EditText) dialog().findViewById(R.id.create_account_email_ed)).setText("ann@mail.com")};
        // Each pass clicks create, expects message i, then applies fix i so the next click gets
        // past that check. The passes fail in turn on no name, no email, no avatar, and then
        // "ann@mail" rejected as malformed, which proves the checks run in this order.
        for (int i = 0; i < expected.length; i++) {
            clickInDialog(R.id.create_account_create_btn);
            assertEquals(expected[i], toast());
            fixes[i].run();
        }
        // The chosen avatar is fully opaque, while the others are dimmed to about 0.6.
        assertEquals(1f, dialog().findViewById(R.id.create_account_a_3).getAlpha(), 0);
        assertEquals(0.6f, dialog().findViewById(R.id.create_account_a_1).getAlpha(), 0.01);

        clickInDialog(R.id.create_account_create_btn);
        await(() -> shown() instanceof SettingsFragment);
        assertEquals("Your account is created!", toast());
        assertTrue(Utils.getPreferences(activity, "is_account_created", false));
        // Avatar a_3 is saved as image id 2, both on the server and in the USER_IMAGE_ID
        // preference.
        JSONObject account = new JSONObject(call(ME, l -> RequestManager.getUserDetail(activity, ME, l)));
        assertEquals("Ann", account.getString("name"));
        assertEquals(2, account.getInt("image_id"));
        assertEquals(2, Utils.getPreferences(activity, "USER_IMAGE_ID", 0));
    }

    @Test
    public void rateOpensTheStorePage() {
        start("Ann");
        click(R.id.home_rate_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.db.freetournamentclashroyale", intent.getDataString());
    }

    @Test
    public void shareOpensTheChooser() {
        start("Ann");
        click(R.id.home_share_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void infoShowsTheDescription() {
        start("Ann");
        click(R.id.home_info_btn);
        assertEquals(activity.getString(R.string.app_description), shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void settingsSwitchesSaveAndSubscribe() {
        start("Ann");
        // Clearing the topics first means the asserts see only what the switch subscribes.
        FirebaseMessaging.getInstance().topics.clear();
        click(R.id.home_settings_btn);
        assertTrue(shown() instanceof SettingsFragment);
        tap(activity.findViewById(R.id.switch_500_gems));
        // A default of false makes this fail if the switch never wrote the key.
        assertTrue(Utils.getPreferences(activity, "500gems", false));
        assertEquals(Arrays.asList("500"), Arrays.asList(FirebaseMessaging.getInstance().topics.toArray()));
        tap(activity.findViewById(R.id.switch_500_gems));
        // A default of true makes this fail if the key was never written, so it proves the switch
        // stored false.
        assertFalse(Utils.getPreferences(activity, "500gems", true));
        assertTrue(FirebaseMessaging.getInstance().topics.isEmpty());

        // a new settings screen shows the saved choices
        Utils.savePreferences(activity, "2000gems", true);
        // Popping to home and clicking again builds a new settings fragment, which must show
        // 2000gems checked and leave 100gems off.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(R.id.home_settings_btn);
        assertTrue(((com.suke.widget.SwitchButton) activity.findViewById(R.id.switch_2000_gems)).isChecked());
        assertFalse(((com.suke.widget.SwitchButton) activity.findViewById(R.id.switch_100_gems)).isChecked());
    }

    @Test
    public void offlineEveryButtonShowsTheToast() {
        start("Ann");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every home button fails its connection check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int id : HOME_BUTTONS) {
            // Clearing the recorded toasts before each click means toast() sees only the message
            // this button raised. The screen must also stay on home.
            org.robolectric.shadows.ShadowToast.reset();
            click(id);
            assertEquals("Make sure you have internet connection!", toast());
            assertTrue(shown() instanceof HomeFragment);
        }
    }
}
