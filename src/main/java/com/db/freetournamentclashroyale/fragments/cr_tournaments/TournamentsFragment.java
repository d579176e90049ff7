/*
 * Shows a list of tournaments loaded from the back end, with a banner ad and an interstitial ad
 * between tapping a row and opening that row's detail screen. onCreateView builds the list and
 * adapter, starts the ad loads when a network is available, and calls getTournaments. The callback
 * of getTournaments fills the shared list and, from the same JSON, may show an info dialog and set
 * up the special-offer button. A row tap stores its position and calls showInterstitial, which
 * either shows a loaded ad, with the detail screen opening from onAdClosed, or opens the detail
 * screen at once. The refresh item sets isRefreshed so that neither path opens a detail screen,
 * then clears and reloads the list.
 */
package com.db.freetournamentclashroyale.fragments.cr_tournaments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.chartboost.sdk.Chartboost;
import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.adapter.TournamentAdapter;
import com.db.freetournamentclashroyale.data.Tournament;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentsFragment extends FTFragment{

    /**
     * Backing list shared with the adapter: getTournaments appends to it, refresh clears it, and
     * positionId indexes into it to pick the tournament to open.
     */
    private ArrayList<Tournament> list;
    private TournamentAdapter adapter;
    private ListView listView;

    /**
     * Parsed response, kept in a field so the dialog and special-offer step after the parse loop
     * can read it; it stays null until a response parses.
     */
    private JSONObject jsonObject;
    private KProgressHUD progressHUD;
    /**
     * Text of the "special_offer" JSON object, handed to SpecialOfferFragment by the special
     * button; null until a response with has_special_offer true arrives.
     */
    private String specialOfferContent;

    /**
     * Started when an interstitial closes; onStop cancels it so that no detail screen is opened
     * after the fragment has stopped.
     */
    private CountDownTimer countTimer;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the ad listener: true on load, false when loading fails or the user leaves the app
     * through the ad; showInterstitial shows an ad only while it is true.
     */
    private boolean isAdsLoaded;
    /**
     * True after a refresh and false after a row tap; while true, neither showInterstitial nor the
     * post-ad timer opens a detail screen.
     */
    private boolean isRefreshed;
    /**
     * Row index of the last tap, read when the detail screen is finally opened.
     */
    private int positionId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tournaments,null, false);
        setHasOptionsMenu(true);

        //initialize listview and adapter
        listView = (ListView)view.findViewById(R.id.tournament_listview);

        list = new ArrayList<>();
        adapter = new TournamentAdapter(list, getContext());
        Log.d("Response","starting...");

        Chartboost.showInterstitial("Default");

        AdView mAdView = (AdView) view.findViewById(R.id.tournament_list_ads_banner);

        // Ads are requested only with a network; otherwise the banner is hidden and no
        // interstitial is created here, so showInterstitial goes straight to the detail screen.
        if (Utils.isNetworkAvailable(getContext())) {
            MobileAds.initialize(getContext(), getResources().getString(R.string.admob_app_id));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("5C640209632C215A281F073852A56848").build();

            adRequest.isTestDevice(getContext());

            mAdView.loadAd(adRequest);
            onInterstitialAdsInit();
        }else{
            mAdView.setVisibility(View.GONE);
        }

        mActionBar.onTitleChange(getContext().getResources().getString(R.string.tournaments));

        // Created before getTournaments is called, because that method shows it right away.
        progressHUD = new KProgressHUD(getActivity());

        //get tournaments from back end
        getTournaments(adapter);
        listView.setAdapter(adapter);

        /**
        * get tournament detail on click listener
        */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap clears the refresh flag so this row's detail screen can open, directly or
                // after the ad.
                isRefreshed = false;
                positionId = position;
                showInterstitial();
            }
        });

        // specialOfferContent is null until a response with an active special offer has set it.
        view.findViewById(R.id.tournament_league_special_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.main_container, new SpecialOfferFragment(specialOfferContent)).addToBackStack(null).commit();
            }
        });

        return view;
    }

    /**
     * Creates a fresh InterstitialAd and starts loading it; called from onCreateView and again
     * after each show so that a new ad is loading for the next tap.
     */
    public void onInterstitialAdsInit(){
        MobileAds.initialize(getContext(), getResources().getString(R.string.admob_app_id));
        mInterstitialAd  = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_intersitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("5C640209632C215A281F073852A56848").build();
        adRequest.isTestDevice(getContext());
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
               // Runs for 500 ms with a 1000 ms interval, so onFinish fires about half a second
               // after the ad closes; onTick is left empty.
               countTimer = new CountDownTimer(500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Opens the tapped row only when a tap, not a refresh, led to the ad.
                        if(!isRefreshed) {
                            getFragmentManager().beginTransaction().replace(R.id.main_container, new TournamentDetailFragment(list.get(positionId))).addToBackStack(null).commit();
                        }
                    }
                }.start();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Ads", "inter onAdFailedToLoad" + errorCode);
                isAdsLoaded = false;
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("Ads", "onAdLeftApplication");
                isAdsLoaded = false;
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                isAdsLoaded = true;
            }
        });
    }

    public void showInterstitial(){
        // An ad is shown only when the listener reported a load and the ad object exists and is
        // loaded.
        if(isAdsLoaded && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // Starts loading the next ad; the detail screen for this tap opens from onAdClosed,
            // not here.
            onInterstitialAdsInit();
        }else{
            // Without a shown ad the detail screen opens at once; after a refresh nothing opens.
            if(!isRefreshed){
                getFragmentManager().beginTransaction().replace(R.id.main_container, new TournamentDetailFragment(list.get(positionId))).addToBackStack(null).commit();
            }
        }
    }

    /**
     * method to get tournaments from back end
     */
    private void getTournaments(final TournamentAdapter adapter){

        // Shown here and dismissed at the top of the callback, whatever the outcome.
        progressHUD.show();
        //create request
        RequestManager.getTournaments(getActivity(), new OnResponseListener() {
            @Override
            public void onResponse(String response, int method, boolean success) {

                //hide progress
                progressHUD.dismiss();
                // Bodies shorter than 30 characters are skipped, so a failed or short reply leaves
                // the list as it is, which is empty after a refresh.
                if (success && response.length() >= 30) {
                    Log.d("Response", "" + response);
                    //get response
                    try {
                        jsonObject = new JSONObject(response);
                        //get tournament
                        JSONObject tObject = jsonObject.getJSONObject("tournament");
                        JSONArray jsonArray = tObject.getJSONArray("tournaments");
                        // Each field is read with getInt or getString, which throw when a key is
                        // missing or has the wrong type; a throw ends the loop, keeps the
                        // tournaments already added, and the catch still notifies the adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            int id = jsonArray.getJSONObject(i).getInt("id");
                            String title = jsonArray.getJSONObject(i).getString("title");
                            String tag = jsonArray.getJSONObject(i).getString("tag");
                            String length = jsonArray.getJSONObject(i).getString("length");
                            String players = jsonArray.getJSONObject(i).getString("players");
                            String status = jsonArray.getJSONObject(i).getString("status");
                            String golds = jsonArray.getJSONObject(i).getString("golds");
                            String cards = jsonArray.getJSONObject(i).getString("cards");
                            String password = jsonArray.getJSONObject(i).getString("password");
                            int gems = jsonArray.getJSONObject(i).getInt("gems");
                            String description = jsonArray.getJSONObject(i).getString("description");

                            list.add(new Tournament(id, title, tag, length, players, status, golds, cards, password, gems, description));
                        }

                        //notify dataset changes
                        adapter.notifyDataSetInvalidated();
                    } catch (JSONException e) {
                        adapter.notifyDataSetInvalidated();
                        e.printStackTrace();
                    }

                    //display dialog
                    try {
                        // getJSONObject throws rather than returning null when the key is absent.
                        // A response without "inform" therefore also skips the special-offer block
                        // below, which is nested inside this one. jsonObject is null when the first
                        // response was no JSON.
                        if (jsonObject != null && jsonObject.getJSONObject("inform") != null) {
                            final JSONObject informUsers = jsonObject.getJSONObject("inform");
                            // no dialog once the user has left this screen
                            if (informUsers.getBoolean("has_dialog_message") && isAdded()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Free Tournaments: Clash Royale");
                                builder.setMessage(informUsers.getString("inform_text"));
                                builder.setPositiveButton(informUsers.getString("inform_positive_button"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Opens the URL from "inform_positive_action" with
                                            // ACTION_VIEW; a missing key is caught and only
                                            // logged.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(informUsers.getString("inform_positive_action"))));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // A null listener, so the negative button just closes the dialog.
                                builder.setNegativeButton(informUsers.getString("inform_negative_button"), null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }

                            //special offer
                            if (jsonObject.getJSONObject("special_offer") != null) {
                                JSONObject specialOffer = jsonObject.getJSONObject("special_offer");
                                // When the offer is on, the button shows button_title and the
                                // whole object is kept for SpecialOfferFragment; when it is off,
                                // both the button and the bottom_menu view are hidden.
                                if(specialOffer.getBoolean("has_special_offer")){
                                    view.findViewById(R.id.tournament_league_special_btn).setVisibility(View.VISIBLE);
                                    ((Button)view.findViewById(R.id.tournament_league_special_btn)).setText(specialOffer.getString("button_title"));
                                    specialOfferContent = specialOffer.toString();
                                }else{

                                    view.findViewById(R.id.tournament_league_special_btn).setVisibility(View.GONE);
                                    view.findViewById(R.id.bottom_menu).setVisibility(View.GONE);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tournaments, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.tournaments_refresh:
                // The flag is set first so that showInterstitial and any ad closed later open no
                // detail screen; the list is then cleared and redrawn empty before the reload
                // refills it.
                isRefreshed = true;
                list.clear();
                adapter.notifyDataSetChanged();
                showInterstitial();
                getTournaments(adapter);
                break;
            case R.id.tournaments_post:
                // Opens the posting screen on the back stack, so back returns to this list.
                getFragmentManager().beginTransaction().replace(R.id.main_container, new PostTournamentFragment()).addToBackStack(null).commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer exists only after an ad has closed.
        if(countTimer != null) {
            countTimer.cancel();
        }
    }
}
