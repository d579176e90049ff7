/*
 * Besides hosting the screens, the activity registers a Chartboost delegate that stores under
 * IS_CHARTBOOST_LOADED whether an interstitial is cached. When an interstitial fails to load or is
 * dismissed, the activity passes control back to the tournaments list, but only if that list is
 * the screen in main_container. The two action-bar callbacks switch the up arrow and the title for
 * whichever screen calls them.
 */
package com.db.freetournamentclashroyale;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.db.freetournamentclashroyale.fragments.HomeFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.ListFTTournamentsFragment;
import com.db.freetournamentclashroyale.utils.Constant;
import com.db.freetournamentclashroyale.utils.OnActionBarStatusListener;
import com.db.freetournamentclashroyale.utils.Utils;

/**
 * The start: hosts every screen in main_container, beginning with HomeFragment, and owns the
 * action bar the screens retitle.
 */
public class MainActivity extends FragmentActivity implements OnActionBarStatusListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The failure path and the dismissal path both continue to openTappedTournament, so the
        // user reaches the tapped tournament whether or not an ad was shown.
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                Utils.savePreferences(MainActivity.this, Constant.IS_CHARTBOOST_LOADED, true);
            }

            @Override
            public void didFailToLoadInterstitial(String location) {
                Utils.savePreferences(MainActivity.this, Constant.IS_CHARTBOOST_LOADED, false);
                openTappedTournament();
            }

            @Override
            public void didDismissInterstitial(String location) {
                openTappedTournament();
            }
        });

        // This runs only on a first launch. After re-creation the fragment manager restores the
        // shown screen itself, and adding here would put a second HomeFragment in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new HomeFragment()).commit();
    }

    /**
     * The tournaments list opens its tapped tournament once the interstitial is over or missing.
     */
    private void openTappedTournament() {
        // If the user has already moved to another screen, this is not the list and nothing
        // happens.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (shown instanceof ListFTTournamentsFragment)
            ((ListFTTournamentsFragment) shown).showInterstitial();
    }

    @Override
    public void onHomeScreenSelect(boolean isHomeScreen) {
        // The up arrow shows on every screen except home.
        getActionBar().setDisplayHomeAsUpEnabled(!isHomeScreen);
    }

    @Override
    public void onTitleChange(String title) {
        getActionBar().setTitle(title);
    }
}
