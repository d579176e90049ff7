/*
 * Shows a list of tournaments fetched through RequestManager, with search, refresh, create,
 * user-detail and tutorial actions. Responses arrive in onResponse, which appends parsed rows to
 * tList, the same list the adapter displays, and may open the tournament the user has already
 * joined. Tapping a row only records selectedPosition and shows a Chartboost interstitial;
 * showDialog later uses that index to open a password dialog or a preparing or bracket fragment. A
 * single dialog field is shared by the password dialog and the tutorial, and the stored
 * "chat_active" preference blocks joining and creating.
 */
package com.db.freetournamentclashroyale.fragments.ft_tournaments;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.adapter.FTTournamentAdapter;
import com.db.freetournamentclashroyale.data.FTTournament;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.fragments.UserDetailFragment;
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

public class ListFTTournamentsFragment extends FTFragment implements OnResponseListener, View.OnClickListener {
    private ListView tournamentsListView;
    /**
     * Backing list shared with tAdapter; onResponse only appends, so each caller that requests a
     * fresh list clears it first.
     */
    private ArrayList<FTTournament> tList;
    private FTTournamentAdapter tAdapter;
    private KProgressHUD progressHUD;
    /**
     * Index into tList recorded on row click and read later by showDialog and the join button; a
     * search or refresh clears tList, so the index refers to the list as it stood at the click.
     */
    private int selectedPosition;

    /**
     * Holds whichever dialog was created last, password or tutorial; onClick dismisses this field
     * for both kinds of buttons.
     */
    private Dialog dialog;
    private EditText dialogPassword;
    private ImageView tutorialImage;
    /**
     * Current tutorial page, from 0 to 6 as an index into tutorialImages; Next moves it to 7 to
     * close the dialog.
     */
    private int tutorialCount = 0;
    private int[] tutorialImages = {R.drawable.timg0, R.drawable.timg1, R.drawable.timg2, R.drawable.timg3, R.drawable.timg4, R.drawable.timg5, R.drawable.timg6};

    /** ads */
    private boolean isAdsLoaded;
    /**
     * True only after onAdLoaded; set back to false when loading fails or the ad leaves the app.
     */
    private InterstitialAd mInterstitialAd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tournaments_list, container, false);
        mActionBar.onTitleChange("Tourneys");
        setHasOptionsMenu(true);
        tournamentsListView = (ListView) view.findViewById(R.id.tournaments_list_tourneys);
        tList = new ArrayList<>();
        view.findViewById(R.id.tournament_list_search_submit).setOnClickListener(this);
        view.findViewById(R.id.tournament_list_info_submit).setOnClickListener(this);
        Utils.setFonts(getContext(), view.findViewById(R.id.tournament_list_search_ed), Utils.EditText);
        // When this preference is set the fragment pops itself off the back stack and returns
        // early, skipping the list request, adapter, ad banner and tutorial setup below.
        if (Utils.getPreferences(getContext(), "FROM_PREPARE_TOURNAMENT", false)) {
            getActivity().getSupportFragmentManager().popBackStack();
            return view;
        }
        progressHUD = new KProgressHUD(getActivity());
        // The HUD stays visible until onResponse dismisses it.
        progressHUD.show();
        RequestManager.getFTTournaments(getContext(),this);
        // The adapter wraps the same tList instance, so rows added in onResponse appear once
        // notifyDataSetChanged is called.
        tAdapter = new FTTournamentAdapter(tList, getContext());
        tournamentsListView.setAdapter(tAdapter);
        tournamentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // No navigation happens here; opening the chosen tournament goes through
                // showDialog with the stored position.
                Chartboost.showInterstitial("Default");
            }
        });
        AdView mAdView = (AdView) view.findViewById(R.id.tournament_list_ads_banner);
        // The banner is loaded only with a network connection; otherwise it is hidden rather than
        // left empty.
        if (Utils.isNetworkAvailable(getContext())) {
            MobileAds.initialize(getContext(),  getResources().getString(R.string.admob_app_id));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("5C640209632C215A281F073852A56848").build();
            adRequest.isTestDevice(getContext());
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        /**check tutorial*/
        if (Utils.getPreferences(getContext(), "BRACKET_FIRST_TIME", true)) {
            // The flag is cleared before the tutorial opens, so it appears automatically on the
            // first run only; the info button can still reopen it.
            Utils.savePreferences(getContext(), "BRACKET_FIRST_TIME", false);
            showBracketTutorial();
        }
        return view;
    }

    private void showDialog(int position) {
        // Mode 1 with an active account asks for a password first. Otherwise a blocked account
        // gets a toast, status 0 opens the preparing screen, and status 1 or 2 opens the bracket.
        // Any other status does nothing. For example, mode 0 with status 2 goes straight to
        // BracketTournamentFragment.
        if (tList.get(position).getMode() == 1 && Utils.getPreferences(getContext(), "chat_active", true)) {
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.dialog_tournament_password);
            dialog.setTitle("Enter password");
            dialog.findViewById(R.id.tournament_password_join).setOnClickListener(this);
            dialog.findViewById(R.id.tournament_password_cancel).setOnClickListener(this);
            dialogPassword = (EditText) dialog.findViewById(R.id.tournament_password_edittext);
            dialog.show();

        } else {
            if (!Utils.getPreferences(getContext(), "chat_active", true)) {
                Toast.makeText(getContext(), "Your account has been blocked!", Toast.LENGTH_SHORT).show();
            } else if (tList.get(selectedPosition).getStatus() == 0) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PreparingTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commit();

            } else if (tList.get(selectedPosition).getStatus() == 1 || tList.get(selectedPosition).getStatus() == 2) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new BracketTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commit();
            }
        }
    }


    @Override
    public void onResponse(String response, int method, boolean success) {
        // The HUD is dismissed for every response, including failed ones and other request codes.
        progressHUD.dismiss();
        // 5: tournament list request, 17: tournament search request
        if (success && (method == 5 || method == 17)) {
            try {
                Log.d("Response", "Response received, length: " + response.length());
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("tournaments");
                // Rows are appended without clearing. If any key is missing, getInt or getString
                // throws JSONException; rows parsed before it stay in tList, and the catch block
                // refreshes the adapter.
                for (int i = 0; i < jsonArray.length(); i++) {
                    tList.add(new FTTournament(jsonArray.getJSONObject(i).getInt("id"),
                            jsonArray.getJSONObject(i).getString("name"),
                            jsonArray.getJSONObject(i).getString("description"),
                            jsonArray.getJSONObject(i).getString("password"),
                            jsonArray.getJSONObject(i).getInt("mode"),
                            jsonArray.getJSONObject(i).getInt("status"),
                            jsonArray.getJSONObject(i).getString("winner"),
                            jsonArray.getJSONObject(i).getString("unique_id")));

                }
                tAdapter.notifyDataSetChanged();


                // check user status
                if (jsonObject.getJSONObject("user_info").getInt("status") != 1) {
                    Toast.makeText(getContext(), "Your account has been blocked!", Toast.LENGTH_SHORT).show();
                    Utils.savePreferences(getContext(),"chat_active",false);
                } else {
                    Utils.savePreferences(getContext(), "chat_active", true);

                   // A search can leave the joined tournament out of the list; nothing opens then.
                   // With the app in the background, it is open on the user's return.
                   if(jsonObject.getJSONObject("user_info").getInt("tournament_joined")==1
                           && getTournamentIndex(jsonObject.getJSONObject("user_info").getInt("tournament_id")) >= 0) {
                       int tournamentId = jsonObject.getJSONObject("user_info").getInt("tournament_id");

                       // Status 1 or 2 opens the bracket, and any other value opens the preparing
                       // screen. For example, a joined id found at index 3 with status 0 leads to
                       // PreparingTournamentFragment. commitAllowingStateLoss lets the transaction
                       // run even when the response arrives after the activity has saved its
                       // state.
                       if(tList.get(getTournamentIndex(tournamentId)).getStatus()==1 || tList.get(getTournamentIndex(tournamentId)).getStatus()==2)
                       {
                           // open bracket fragment
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new BracketTournamentFragment(tList.get(getTournamentIndex(tournamentId)))).addToBackStack(null).commitAllowingStateLoss();

                       }else{
                           getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PreparingTournamentFragment(tList.get(getTournamentIndex(tournamentId)))).addToBackStack(null).commitAllowingStateLoss();

                       }
                   }

                }

            } catch (JSONException e) {
                tAdapter.notifyDataSetChanged();
                e.printStackTrace();
            }

        }
    }

    /**
     * Linear scan by id that returns the first matching index, or -1 when no tournament has that
     * id or the list is empty.
     */
    private int getTournamentIndex(int tournamentId) {
        for(int i=0;i<tList.size();i++)
        {
            if(tList.get(i).getId() == tournamentId)
                return i;
        }
        return -1;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_bracket_info_Next:
                tutorialCount = tutorialCount + 1;
                // Seven images use indexes 0 to 6, so reaching 7 closes the dialog instead of
                // indexing past the array. The count then stays at 7 until showBracketTutorial
                // resets it.
                if (tutorialCount == 7) {
                    dialog.dismiss();
                } else {
                    tutorialImage.setImageResource(tutorialImages[tutorialCount]);
                }
                break;
            case R.id.dialog_bracket_info_back:
                // Back stops at the first page.
                if(tutorialCount > 0)
                {
                    tutorialCount = tutorialCount - 1;
                    tutorialImage.setImageResource(tutorialImages[tutorialCount]);

                }
                break;
            case R.id.dialog_bracket_info_cancel:
                dialog.dismiss();
                break;
            case R.id.tournament_password_cancel:
                dialog.dismiss();
                break;
            case R.id.tournament_password_join:
                // The dialog closes before the check, so a wrong password means tapping the row
                // again. The typed text must equal the stored password exactly, as String.equals
                // is case-sensitive. Status 0 opens the preparing screen, and any other status
                // opens the bracket.
                dialog.dismiss();
                if (dialogPassword.getText().toString().equals(tList.get(selectedPosition).getPassword())) {
                    if (tList.get(selectedPosition).getStatus() == 0) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PreparingTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commit();

                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new BracketTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commit();
                    }
                } else {
                    Toast.makeText(getContext(), "Password is incorrect!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tournament_list_search_submit:
                progressHUD.show();
                // The list is cleared before the search request because onResponse appends;
                // request code 17 in onResponse covers the search result.
                tList.clear();
                RequestManager.getSearchFTTournaments(getContext(),((EditText) view.findViewById(R.id.tournament_list_search_ed)).getText().toString(), this);
                break;
            case R.id.tournament_list_info_submit:
                showBracketTutorial();
                break;
        }
    }

    private void showBracketTutorial() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_bracket_info);
        dialog.setTitle("Tutorial");
        dialog.findViewById(R.id.dialog_bracket_info_back).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_bracket_info_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_bracket_info_Next).setOnClickListener(this);
        Utils.setFonts(getContext(),dialog.findViewById(R.id.dialog_bracket_info_back),Utils.Button);
        Utils.setFonts(getContext(),dialog.findViewById(R.id.dialog_bracket_info_cancel),Utils.Button);
        Utils.setFonts(getContext(),dialog.findViewById(R.id.dialog_bracket_info_Next),Utils.Button);
        tutorialImage = (ImageView) dialog.findViewById(R.id.dialog_bracket_info_img);
        dialogPassword = (EditText) dialog.findViewById(R.id.tournament_password_edittext);
        // Every opening of the tutorial starts again from the first image.
        tutorialCount = 0;
        tutorialImage.setImageResource(tutorialImages[tutorialCount]);
        dialog.show();
    }

    /**
     * Loads a new AdMob interstitial and attaches a listener. Closing the ad waits 500 ms, loads
     * the next interstitial and then continues to the selected tournament through showDialog.
     */
    public void onInterstitialAdsInit() {

        MobileAds.initialize(getContext(),  getResources().getString(R.string.admob_app_id));

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_intersitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("5C640209632C215A281F073852A56848").build();
        adRequest.isTestDevice(getContext());
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
                // The interval is longer than the total time and onTick is empty, so only onFinish
                // does any work, after about half a second.
                new CountDownTimer(500, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        // reload the interstitial and continue to the selected tournament
                        onInterstitialAdsInit();
                        showDialog(selectedPosition);
                    }
                }.start();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("Ads", "inter onAdFailedToLoad" + i);
                isAdsLoaded = false;
            }
            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
                isAdsLoaded = false;
            }
            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }
            @Override
            public void onAdLoaded() {
                isAdsLoaded = true;
            }
        });
    }
    public void showInterstitial() {
        // Shows the ad only when both the listener flag and the SDK report it loaded. Otherwise
        // the user goes straight to showDialog, so the selection still leads somewhere.
        if (isAdsLoaded && mInterstitialAd != null &&  mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            showDialog(selectedPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ft_tournaments, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ft_tournament_create:
                if (!Utils.getPreferences(getContext(), "chat_active", true)) {
                    Toast.makeText(getContext(), "Your account has been blocked!", Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike the other screens opened here, the create screen is not added to the
                    // back stack.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new CreateFTTournamentFragment()).commit();
                }
                break;
            case R.id.ft_tournament_refresh:
                // Clearing first makes the refresh replace the rows rather than append duplicates
                // when onResponse adds the new ones.
                tList.clear();
                progressHUD.show();
                RequestManager.getFTTournaments(getContext(),this);
                break;
            case R.id.ft_tournament_user_detail:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new UserDetailFragment()).addToBackStack(null).commit();
                break;
        }
        // Every handled item still falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
