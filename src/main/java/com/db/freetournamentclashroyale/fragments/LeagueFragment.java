/*
 * Shows the league standings with a progress indicator and, when online, a banner ad. onCreateView
 * binds an empty list to the adapter, then the league request fills both the list and four text
 * fields that the buttons show in dialogs. Until that response arrives, the list stays empty and
 * the four texts are null.
 */
package com.db.freetournamentclashroyale.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.adapter.LeagueAdapter;
import com.db.freetournamentclashroyale.data.League;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueFragment extends FTFragment implements View.OnClickListener {

    /**
     * Shown while the league request runs and dismissed on any response, success or not.
     */
    private KProgressHUD progressHUD;
    private ArrayList<League> list;

    /**
     * Texts for the four info buttons, set only by a successful league response.
     */
    private String rules, reward, info, mom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_league, container, false);

        mActionBar.onTitleChange(getContext().getResources().getString(R.string.league));

        view.findViewById(R.id.league_rewards_btn).setOnClickListener(this);
        view.findViewById(R.id.league_info_btn).setOnClickListener(this);
        view.findViewById(R.id.league_rules_btn).setOnClickListener(this);
        view.findViewById(R.id.league_player_month_btn).setOnClickListener(this);

        Utils.setFonts(getContext(), view.findViewById(R.id.league_member_of_month_label), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.league_member_of_month), Utils.TextView);

        progressHUD = new KProgressHUD(getContext());
        progressHUD.show();

        AdView mAdView = (AdView) view.findViewById(R.id.league_ads_banner);
        // Offline, no ad is requested and the banner is hidden so it takes no space.
        if (Utils.isNetworkAvailable(getContext())) {
            MobileAds.initialize(getContext(), getResources().getString(R.string.admob_app_id));

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("5C640209632C215A281F073852A56848")
                    .build();

            adRequest.isTestDevice(getContext());
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        ListView listView = (ListView) view.findViewById(R.id.league_listview);
        // The adapter holds this same list, so rows added in the callback appear once the adapter
        // is notified.
        list = new ArrayList<>();

        LeagueAdapter adapter = new LeagueAdapter(list, getContext());
        listView.setAdapter(adapter);

        RequestManager.getLeague(getContext(), new OnResponseListener() {
            @Override
            public void onResponse(String response, int method, boolean success) {

                Log.d("response", "Response: " + response);
                // Dismissed before the success check so a failed request does not leave the
                // indicator spinning.
                progressHUD.dismiss();
                if (success) {
                    JSONObject lObject;
                    try {
                        // The response nests an array named league inside an object also named
                        // league.
                        lObject = new JSONObject(response).getJSONObject("league");
                        info = lObject.getString("information");
                        reward = lObject.getString("rewards");
                        rules = lObject.getString("rules");
                        mom = lObject.getString("player_month");
                        ((TextView) view.findViewById(R.id.league_member_of_month)).setText(lObject.getString("player_of_the_month"));

                        JSONArray jsonArray = lObject.getJSONArray("league");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String title = jsonArray.getJSONObject(i).getString("player");
                            String subtitle = jsonArray.getJSONObject(i).getString("details");
                            int points = jsonArray.getJSONObject(i).getInt("points");

                            // Rank is the array position plus one, so the first entry is rank 1
                            // and ranks follow the server's order.
                            list.add(new League(title, subtitle, points, i + 1));
                        }
                        // Skipped when parsing throws partway, so any rows already added are not
                        // announced to the adapter.
                        adapter.notifyDataSetInvalidated();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onClick(View v) {
        // Each button opens a dialog with its stored text; before a successful response that text
        // is still null.
        switch (v.getId()) {
            case R.id.league_rewards_btn:
                Utils.showDialog(getContext(), reward);
                break;
            case R.id.league_info_btn:
                Utils.showDialog(getContext(), info);
                break;
            case R.id.league_rules_btn:
                Utils.showDialog(getContext(), rules);
                break;
            case R.id.league_player_month_btn:
                Utils.showDialog(getContext(), mom);
                break;
        }
    }
}
