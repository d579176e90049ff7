/*
 * Builds the home screen: navigation buttons, a promotional image slider filled from a server
 * response, an interstitial ad that leads into the league screen, and an account-creation dialog.
 * onCreateView wires the buttons, starts the ad load and the slider request, and opens the account
 * dialog while no account flag is saved. The slider response also sets the maintenance, update and
 * ad flags that later gate the clicks handled in onClick. onClick is the single listener for both
 * the home buttons and the buttons of whichever dialog is open. The dialog and its input fields
 * live in shared fields that each dialog opening replaces, and onResponse finishes account
 * creation.
 */
package com.db.freetournamentclashroyale.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.data.Marketing;
import com.db.freetournamentclashroyale.fragments.cr_tournaments.TournamentsFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.ListFTTournamentsFragment;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import talravan.marketing.DbLibMarket;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment, where user chooses which type of tournaments to choose
 */
public class HomeFragment extends FTFragment implements View.OnClickListener, OnResponseListener {

    /**
     * Index of the chosen avatar, 0 to 7 once one is tapped; the starting value is above 999,
     * which onClick reads as no avatar chosen yet.
     */
    private int imageId = 1000;

    /**
     * Avatar views of the current account dialog, in the same order as the indices 0 to 7 written
     * to imageId; null until createAccount runs.
     */
    private ImageView[] avatars;
    /**
     * Input fields of the current account dialog, read when its create button is tapped.
     */
    private EditText name, email;
    /**
     * Whichever dialog was opened last, account or tournament chooser; both the dialog buttons and
     * onResponse dismiss through this reference.
     */
    private Dialog dialog;

    private SliderLayout sl;

    /**
     * Slides parsed from the server; each slide's bundle holds its index into this list, so the
     * list must not be reordered after the slider is built.
     */
    private ArrayList<Marketing> marketingList;

    /**
     * Set from the slider response; while true, every online click in onClick opens the
     * maintenance screen instead of its own action.
     */
    private boolean isFixing;
    private String isFixingDescription;
    /**
     * Copied into the BAD_ADS preference on each online click.
     */
    private boolean isAdmobBad;
    /**
     * True only between the interstitial's load and a failed load or leaving the app;
     * showInterstitial checks it together with isLoaded.
     */
    private boolean isAdsLoaded;

    private InterstitialAd mInterstitialAd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        this.view = inflater. inflate(R.layout.fragment_home, null, false);

        // The topic subscriptions run only while is_first_time is unset or true; clearing it right
        // after keeps them to one run per saved preferences.
        if (Utils.getPreferences(getContext(), "is_first_time", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("100");
            FirebaseMessaging.getInstance().subscribeToTopic("500");
            FirebaseMessaging.getInstance().subscribeToTopic("2000");
            FirebaseMessaging.getInstance().subscribeToTopic("10000");
            Utils.savePreferences(getContext(), "is_first_time", false);
        }

        view.findViewById(R.id.home_tournament_btn).setOnClickListener(this);
        view.findViewById(R.id.home_league_btn).setOnClickListener(this);
        view.findViewById(R.id.home_rate_btn).setOnClickListener(this);
        view.findViewById(R.id.home_info_btn).setOnClickListener(this);
        view.findViewById(R.id.home_settings_btn).setOnClickListener(this);
        view.findViewById(R.id.home_share_btn).setOnClickListener(this);
        view.findViewById(R.id.home_global_chat_btn).setOnClickListener(this);

        // The ad load starts here so an ad may already be ready when showInterstitial is called.
        onInterstitialAdsInit();

        mActionBar.onHomeScreenSelect(true);

        sl = (SliderLayout) view.findViewById(R.id.slider);

        // Asynchronous: the slider and the maintenance, version and ad flags stay at their
        // defaults until the response arrives, so early clicks see isFixing as false.
        getImageStatus();

        // Opens the account dialog on each creation of the home screen until a successful account
        // response saves the flag.
        if (!Utils.getPreferences(getContext(), "is_account_created", false))
            createAccount();

        return view;
    }

    /**
     * Get slider status
     */
    private void getImageStatus() {
        // Uses its own inline listener, so slider data never reaches onResponse, which is kept for
        // account creation.
        RequestManager.getSliderData(getActivity(), new OnResponseListener() {
            @Override
            public void onResponse(String response, int method, boolean success) {
                // A home screen the system has since re-created leaves the answer to its new one.
                if (success && isAdded()) {
                    // Responses of ten characters or fewer are ignored, leaving the slider empty
                    // and every flag at its default.
                    if (response != null && response.length() > 10)
                        getImages(response);
                }
            }
        });
    }

    /**
     * Get images from response
     * @param response
     */
    private void getImages(String response) {

        // A fresh list on each call, so slide indices always refer to the latest response.
        marketingList = new ArrayList<>();

        // Any missing key throws and skips the rest of this block: a failure inside the images
        // loop leaves the later flags unset, while the slider below is still built from the slides
        // parsed so far.
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("images");
            for (int i = 0; i < jsonArray.length(); i++) {
                String title = jsonArray.getJSONObject(i).getString("title");
                String imageUrl = jsonArray.getJSONObject(i).getString("image_url");
                String description = jsonArray.getJSONObject(i).getString("description");
                String actionLink = jsonArray.getJSONObject(i).getString("action_link");
                String buttonName = jsonArray.getJSONObject(i).getString("button_name");

                marketingList.add(new Marketing(title, imageUrl, description, actionLink, buttonName));
            }

            isFixing = json.getJSONObject("ft_tournament").getBoolean("is_fixing");
            isFixingDescription = json.getJSONObject("ft_tournament").getString("is_fixing_description");

            // When both maintenance and an update apply, both screens are pushed, and the update
            // screen, committed last, is the one left showing.
            if (json.getJSONObject("ft_tournament").getBoolean("is_fixing")) {
                getFragmentManager().beginTransaction().replace(R.id.main_container,
                        new MaintenanceFragment(isFixingDescription)).addToBackStack(null).commit();
            }

            int newVersion = json.getJSONObject("ft_tournament").getInt("version");
            // Stays 0 if the package lookup fails, so any positive server version then opens the
            // update screen.
            int myVersion = 0;
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                myVersion = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Example: server version 12 against app versionCode 11 pushes the update screen; an
            // equal or lower server version does nothing.
            if (newVersion > myVersion) {
                getFragmentManager().beginTransaction().replace(R.id.main_container,
                        new UpdateVersionFragment(json.getJSONObject("ft_tournament").getString("version_changed_message"))).addToBackStack(null).commit();
            }

            isAdmobBad = json.getJSONObject("ft_tournament").getBoolean("is_admob_bad");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keyed by title, so slides sharing a title collapse into one entry carrying the last
        // image URL; HashMap iteration also means slides need not appear in list order.
        HashMap<String, String> file_maps = new HashMap<>();

        for (int i = 0; i < marketingList.size(); i++) {
            file_maps.put(marketingList.get(i).getTitle(), marketingList.get(i).getImageUrl());
        }

        Log.d("Size", file_maps.size() + " SIZEE" + marketingList.size());

        // Each slide's bundle gets the list index found by getImageId, and a click reads it back
        // to open that entry.
        for (String name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            // configure the slide and open its marketing page on click
            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The index comes back from the bundle as a string and is parsed to
                            // pick the list entry; for duplicate titles it is the first match.
                            int id = Integer.parseInt("" + slider.getBundle().get("extra"));
                            String title = marketingList.get(id).getTitle();
                            String imageUrl = marketingList.get(id).getImageUrl();
                            String description = marketingList.get(id).getDescription();
                            String actionLink = marketingList.get(id).getActionLink();
                            String buttonName = marketingList.get(id).getButtonName();
                            // A new Marketing built from the stored fields is handed to the
                            // marketing screen.
                            Marketing marketing = new Marketing(title, imageUrl, description, actionLink, buttonName);
                            getFragmentManager().beginTransaction().replace(R.id.main_container,
                                    new MarketingFragment(marketing)).addToBackStack(null).commit();
                        }
                    });

            // The bundle must be attached before putString, since getBundle returns the object set
            // here.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", getImageId(name));
            sl.addSlider(textSliderView);
        }

        sl.setPresetTransformer(SliderLayout.Transformer.Accordion);
    }

    /**
     * Get image id
     * @param name
     * @return id
     */
    private String getImageId(String name) {
        Log.d("Name", name);
        // Linear search returning the first index whose title matches, as a decimal string;
        // example: a title at position 2 gives "2". With no match the empty starting value is
        // returned.
        String id = "";
        for (int i = 0; i < marketingList.size(); i++) {
            if (marketingList.get(i).getTitle().equals(name))  {
                id = "" + i;
                break;
            }
        }
        Log.d("Name", "" + id);
        return id;
    }

    /**
     * Initialises the ad SDK, builds the interstitial and starts one load; the listener then keeps
     * isAdsLoaded in step with the ad's state.
     */
    public void onInterstitialAdsInit() {

        MobileAds.initialize(getContext(), getResources().getString(R.string.admob_app_id));

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_intersitial));

        // The request registers a fixed test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5C640209632C215A281F073852A56848")
                .build();

        adRequest.isTestDevice(getContext());
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");

                // Waits half a second after the ad closes, then opens the league screen; onTick is
                // empty, so only the final callback has an effect.
                new CountDownTimer(500, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new LeagueFragment()).addToBackStack(null).commit();
                    }
                }.start();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("Ads", "inter onAdFailedToLoad" + i);
                // A failed load clears the flag, so showInterstitial falls back to opening the
                // league screen at once.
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

    /**
     * Both paths end on the league screen: a ready ad is shown first and its onAdClosed opens the
     * league after the delay, otherwise the league opens directly.
     */
    public void showInterstitial() {
        if (isAdsLoaded && mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        else
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new LeagueFragment()).addToBackStack(null).commit();
    }


    @Override
    public void onClick(View v) {
        // Offline, every click, dialog buttons included, only shows a toast.
        if (!Utils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "Make sure you have internet connection!", Toast.LENGTH_SHORT).show();
        } else {

            // Stores the server's ad flag for other screens to read; before the slider response
            // arrives it is false.
            Utils.savePreferences(getContext(), "BAD_ADS", isAdmobBad);

            // Maintenance mode overrides every button, including those of an open dialog.
            if (isFixing) {
                getFragmentManager().beginTransaction().replace(R.id.main_container,
                        new MaintenanceFragment(isFixingDescription)).addToBackStack(null).commit();
            } else {
                switch (v.getId()) {

                    case R.id.home_tournament_btn:
                        // FROM_PREPARE_TOURNAMENT is cleared before navigating, whether the
                        // chooser or the account dialog follows.
                        Utils.savePreferences(getContext(), "FROM_PREPARE_TOURNAMENT", false);
                        Chartboost.showInterstitial("Default");
                        if (Utils.getPreferences(getContext(), "is_account_created", false)) {
                            showChooseTournament();
                        } else {
                            createAccount();
                        }
                        break;

                    // Opens the league screen directly, without the AdMob interstitial; only the
                    // Chartboost one is requested.
                    case R.id.home_league_btn:
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new LeagueFragment()).addToBackStack(null).commit();
                        Chartboost.showInterstitial("Default");
                        break;
                    case R.id.home_global_chat_btn:
                        Chartboost.showInterstitial("Default");
                        if (Utils.getPreferences(getContext(), "is_account_created", false)) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new GlobalChatFragment()).addToBackStack(null).commit();
                        } else {
                            createAccount();
                        }
                        break;
                    case R.id.home_rate_btn:
                        DbLibMarket.rate(getActivity());
                        break;
                    case R.id.home_share_btn:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares a plain-text store link through a chooser with an empty title.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.db.freetournamentsclashroyale");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, ""));
                        break;
                    case R.id.home_info_btn:
                        Utils.showDialog(getContext(), getContext().getResources().getString(R.string.app_description));
                        break;
                    case R.id.home_settings_btn:
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new SettingsFragment()).addToBackStack(null).commit();
                        break;
                    case R.id.create_account_create_btn:
                        // Checks in order: empty name, empty email, no avatar, email format; the
                        // first failing check shows its toast and nothing is sent.
                        if (name.getText().toString().equals("")) {
                            Toast.makeText(getContext(), "Write your name to continue!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (email.getText().toString().equals("")) {
                                Toast.makeText(getContext(), "Write your email to continue!", Toast.LENGTH_SHORT).show();
                            } else {
                                if (imageId > 999) {
                                    Toast.makeText(getContext(), "Choose your avatar to continue!", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!Utils.isEmailValid(email.getText().toString())) {
                                        Toast.makeText(getContext(), "Please write your email correctly!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The username and avatar are saved locally around the
                                        // request whether or not it succeeds; only
                                        // is_account_created waits for onResponse.
                                        Utils.savePreferences(getContext(), "chat_username", name.getText().toString());
                                        RequestManager.createAccount(getContext(), name.getText().toString(), email.getText().toString(), imageId, this);
                                        Utils.savePreferences(getContext(), "USER_IMAGE_ID", imageId);
                                    }
                                }
                            }
                        }
                        break;
                    // Each avatar case stores its index, dims all eight, then brightens the chosen
                    // one, so exactly one is fully opaque.
                    case R.id.create_account_a_1:
                        imageId = 0;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_2:
                        imageId = 1;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_3:
                        imageId = 2;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_4:
                        imageId = 3;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_5:
                        imageId = 4;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_6:
                        imageId = 5;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_7:
                        imageId = 6;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    case R.id.create_account_a_8:
                        imageId = 7;
                        resetAvatars();
                        avatars[imageId].setAlpha(1f);
                        break;
                    // Tournament chooser buttons dismiss the chooser before replacing the screen.
                    case R.id.dialog_tournament_free_tournament:
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new TournamentsFragment()).addToBackStack(null).commit();
                        break;
                    case R.id.dialog_tournament_clan_tournament:
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ListFTTournamentsFragment()).addToBackStack(null).commit();
                        break;
                }
            }

        }
    }

    /**
     * Create account dialog
     */
    private void createAccount() {
        // Each call builds a new dialog and replaces dialog, name, email and avatars, so onClick
        // always reads the latest dialog's fields.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_create_account);
        dialog.setTitle("Create Account");

        name = (EditText) dialog.findViewById(R.id.create_account_name_ed);
        email = (EditText) dialog.findViewById(R.id.create_account_email_ed);

        // All dialog buttons route to onClick, which tells them apart by view id.
        dialog.findViewById(R.id.create_account_create_btn).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_1).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_2).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_3).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_4).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_5).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_6).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_7).setOnClickListener(this);
        dialog.findViewById(R.id.create_account_a_8).setOnClickListener(this);

        avatars = new ImageView[]{(ImageView) dialog.findViewById(R.id.create_account_a_1),
                (ImageView) dialog.findViewById(R.id.create_account_a_2),
                (ImageView) dialog.findViewById(R.id.create_account_a_3),
                (ImageView) dialog.findViewById(R.id.create_account_a_4),
                (ImageView) dialog.findViewById(R.id.create_account_a_5),
                (ImageView) dialog.findViewById(R.id.create_account_a_6),
                (ImageView) dialog.findViewById(R.id.create_account_a_7),
                (ImageView) dialog.findViewById(R.id.create_account_a_8)};
        // Starts with every avatar dimmed to 0.6 alpha.
        resetAvatars();

        Utils.setFonts(getContext(), dialog.findViewById(R.id.create_account_name_label), Utils.TextView);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.create_account_email_label), Utils.TextView);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.create_account_choose_avatar_label), Utils.TextView);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.create_account_name_ed), Utils.EditText);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.create_account_email_ed), Utils.EditText);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.create_account_create_btn), Utils.Button);

        dialog.show();
    }

    /**
     * Choose tournament dialog
     */
    private void showChooseTournament() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_tournament_choose);
        dialog.setTitle("Choose tournament");

        // Both buttons come back through onClick, which dismisses this dialog before navigating.
        dialog.findViewById(R.id.dialog_tournament_free_tournament).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_tournament_clan_tournament).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Reset all avatars
     */
    private void resetAvatars() {
        // Requires createAccount to have filled avatars; avatar clicks only come from that dialog.
        for (int i = 0; i < avatars.length; i++)
            avatars[i].setAlpha(0.6f);
    }

    @Override
    public void onResponse(String response, int method, boolean success) {
        // A failed request leaves the dialog open and the flag unset, so create can be tapped
        // again.
        if (success) {
            Utils.savePreferences(getContext(), "is_account_created", true);
            Toast.makeText(getContext(), "Your account is created!", Toast.LENGTH_SHORT).show();
            // Dismisses the dialog held in the shared field, which is the account dialog unless a
            // chooser was opened since.
            dialog.dismiss();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new SettingsFragment()).addToBackStack(null).commit();
        }
    }
}
