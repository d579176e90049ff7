/*
 * Drives the home screen's slider, its maintenance and update flags, the league screen and the
 * marketing-image check through a running activity. Where a test needs a flag, it changes the
 * server's admin content before the app starts. Each test starts the app as Ann and waits for
 * asynchronous loads with await. It then checks which fragment is shown and its texts, and several
 * tests recreate the activity to prove the screen keeps its content. Started intents are read from
 * the activity's shadow and are not launched.
 */
package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.db.freetournamentclashroyale.fragments.LeagueFragment;
import com.db.freetournamentclashroyale.fragments.MaintenanceFragment;
import com.db.freetournamentclashroyale.fragments.MarketingFragment;
import com.db.freetournamentclashroyale.fragments.UpdateVersionFragment;
import com.db.freetournamentclashroyale.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

public class HomeContentTest extends AppTestBase {

    /**
     * Returns the ft_tournament object inside the admin slider content. The server answers
     * getSliderData with that same slider object, so a put here before start changes what the home
     * screen reads.
     */
    private JSONObject flags() throws Exception {
        return server.admin.getJSONObject("slider").getJSONObject("ft_tournament");
    }

    @Test
    public void slideOpensItsMarketingPage() {
        start("Ann");
        SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
        // getCurrentSlider can throw while the slider has no slides yet, so a RuntimeException
        // counts as not ready and await keeps polling.
        await(() -> {
            try {
                return slider.getCurrentSlider() != null;
            } catch (RuntimeException e) {
                return false;
            }
        });
        slider.getCurrentSlider().getView().performClick();
        idle();
        assertTrue(shown() instanceof MarketingFragment);
        assertEquals("Season tournament", text(R.id.banner_detail_title));
        assertEquals("Win gems in this season's big tournament.", text(R.id.banner_detail_description));
        assertEquals("Join now", text(R.id.banner_detail_button));
        // Recreating the activity checks that the marketing screen comes back showing the same
        // banner, not an empty one.
        recreate();
        assertEquals("Season tournament", text(R.id.banner_detail_title));
        click(R.id.banner_detail_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8787/season", intent.getDataString());
    }

    @Test
    public void maintenanceFlagOpensMaintenanceFromEveryButton() throws Exception {
        // Setting is_fixing before start makes the home screen open maintenance straight away, as
        // the await below checks.
        flags().put("is_fixing", true);
        start("Ann");
        await(() -> shown() instanceof MaintenanceFragment);
        assertEquals("We are improving the tournaments, back soon!", text(R.id.mainteance_description_tv));
        // The pop returns to home so the league button can be tried. executePendingTransactions
        // after the click makes the button's fragment change take effect before the assert reads
        // it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.home_league_btn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof MaintenanceFragment);
        recreate();
        assertEquals("We are improving the tournaments, back soon!", text(R.id.mainteance_description_tv));
    }

    @Test
    public void newerVersionOpensUpdateScreen() throws Exception {
        // Version 2 in the flags makes start open the update screen, and its button then points
        // the user at the app's store page.
        flags().put("version", 2);
        start("Ann");
        await(() -> shown() instanceof UpdateVersionFragment);
        recreate();
        assertEquals("A new version is out, update to keep playing!", text(R.id.update_version_message));
        click(R.id.update_version_update_btn);
        assertEquals("market://details?id=com.db.freetournamentclashroyale", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void leagueShowsTableAndDialogs() {
        start("Ann");
        click(R.id.home_league_btn);
        assertTrue(shown() instanceof LeagueFragment);
        assertEquals("League", activity.getActionBar().getTitle());
        // The league list loads asynchronously, so the test waits for its two rows before reading
        // them.
        await(() -> list(R.id.league_listview).getAdapter().getCount() == 2);
        assertRowsShown(R.id.league_listview);
        assertEquals("Rex", text(R.id.league_member_of_month));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.league_ads_banner).getVisibility());
        int[] buttons = {R.id.league_rewards_btn, R.id.league_info_btn, R.id.league_rules_btn, R.id.league_player_month_btn};
        String[] texts = {"The top three get gems at the end of the month.", "Players earn points in every tournament they win.",
                "Play fair: reported players lose their points.", "The player of the month is the one with most points."};
        // The button at index i must open an alert whose message is texts[i], so the two arrays
        // must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(texts[i], shadowOf(alert()).getMessage().toString());
        }
        // Rows are numbered from position plus one, so the row at position 1 reads "2. Mia".
        View row = list(R.id.league_listview).getAdapter().getView(1, null, list(R.id.league_listview));
        assertEquals("2. Mia", ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void leagueOfflineHidesTheBanner() {
        start("Ann");
        click(R.id.home_league_btn);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly created LeagueFragment must hide its ad banner. The
        // fragment is replaced with commitNow so the check runs on the new fragment synchronously.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new LeagueFragment()).commitNow();
        assertEquals(View.GONE, activity.findViewById(R.id.league_ads_banner).getVisibility());
    }

    @Test
    public void withImagesHandsTheMarketingFlag() throws Exception {
        // The proxy properties send the marketing status request to the local server, which picks
        // its answer from the last path segment only, so the request's host does not matter. The
        // finally block clears them so later tests are not proxied.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stubserver.StubServer.PORT));
        try {
            // Both values of showImages are tried in turn. The AtomicReference lets the callback,
            // which may run on another thread, hand its withImages value to the await and the
            // assert.
            for (boolean flag : new boolean[]{true, false}) {
                server.admin.getJSONObject("marketing").put("showImages", flag);
                AtomicReference<Boolean> shown = new AtomicReference<>();
                Utils.withImages(RuntimeEnvironment.getApplication(), (response, type, withImages) -> shown.set(withImages));
                await(() -> shown.get() != null);
                assertEquals(flag, shown.get());
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
