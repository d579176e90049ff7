/*
 * Shows the user's profile, meaning name, stats, avatar and the tournaments they take part in, and
 * lets them edit their name and avatar. onCreateView asks RequestManager for the details, and
 * onResponse fills the header and the list when the reply arrives; it also moves imageId off its
 * 1000 sentinel, which is what lets the edit dialog open. Tapping a tournament records
 * selectedPosition and goes through showInterstitial. With a loaded ad, the tournament screen
 * opens from the ad's close callback; otherwise it opens at once, and in both cases the preparing
 * or bracket screen is chosen by status. Saving from the edit dialog sends changeUserDetail, and
 * the method-22 reply updates preferences and the header.
 */
package com.db.freetournamentclashroyale.fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.adapter.FTTournamentAdapter;
import com.db.freetournamentclashroyale.data.FTTournament;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.BracketTournamentFragment;
import com.db.freetournamentclashroyale.fragments.ft_tournaments.PreparingTournamentFragment;
import com.db.freetournamentclashroyale.utils.Constant;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailFragment extends FTFragment implements OnResponseListener, View.OnClickListener {

    /**
     * This backing list is shared with tAdapter: onResponse appends to it, and the tap and
     * ad-close handlers read it at selectedPosition.
     */
    private ArrayList<FTTournament> tList;
    private FTTournamentAdapter tAdapter;
    private ListView tournamentsListView;
    private Dialog dialog;
    private EditText name;
    /**
     * Holds the eight avatar views of the most recently built edit dialog, indexed 0 to 7 to match
     * imageId.
     */
    private ImageView[] avatars;
    private String nameValue;
    /**
     * The value 1000 means the details are not loaded yet, and editAccountDialog does nothing
     * while it holds. After loading, it is the avatar index into Constant.AVATARS and into
     * avatars, so 0 to 7 for the dialog.
     */
    private int imageId = 1000;
    /**
     * Set on a list tap and read later, possibly only after the ad closes, to pick which
     * tournament to open.
     */
    private int selectedPosition;
    private EditText email;

    private InterstitialAd mInterstitialAd;
    /**
     * True from onAdLoaded until a load failure or until the ad sends the user out of the app.
     */
    private boolean isAdsLoaded;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        // The title comes from the saved username and is empty if none is saved yet.
        mActionBar.onTitleChange(Utils.getPreferences(getContext(), "chat_username", ""));
        // => FONTS
        Utils.setFonts(getContext(), view.findViewById(R.id.user_detail_name), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.user_detail_stats), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.user_detail_tournaments_label), Utils.TextView);


        // => MENU Items Added
        setHasOptionsMenu(true);

        // => List View initialize
        tournamentsListView = (ListView) view.findViewById(R.id.user_detail_list_view);
        // The adapter holds this same list, so rows added later show up after
        // notifyDataSetChanged.
        tList = new ArrayList<>();
        tAdapter = new FTTournamentAdapter(tList, getContext());

        tournamentsListView.setAdapter(tAdapter);

        // Starts loading the ad while the screen is built, so it may be ready by the first tap.
        onInterstitialAdsInit();

        tournamentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored in a field because, on the ad path, the screen opens later from the
                // ad-close callback, which reads this field.
                selectedPosition = i;
                showInterstitial();
            }
        });
        // The reply arrives in onResponse with this fragment as listener, and the header and list
        // stay empty until then.
        RequestManager.getUserDetail(getContext(), Utils.getUniqueId(getContext()), this);
        return view;
    }

    /**
     * Sets up the interstitial that showInterstitial relies on: it initializes the ads SDK with
     * the app id, creates the ad for the unit id and starts loading it. The listener tracks the
     * load state and, once the ad is closed, opens the tournament at selectedPosition.
     */
    public void onInterstitialAdsInit(){
        MobileAds.initialize(getContext(),getResources().getString(R.string.admob_app_id));


        // Creates the interstitial ad
        mInterstitialAd = new InterstitialAd(getContext());

        // Sets the Ad Unit ID.
        mInterstitialAd.setAdUnitId(getString(R.string.admob_intersitial));


        // Registers one device as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5C640209632C215A281F073852A56848").build();

        adRequest.isTestDevice(getContext());

        mInterstitialAd.loadAd(adRequest);

        // After the ad is closed, opens the selected tournament
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
                // With a 500 ms total and a 1000 ms interval, onFinish runs once about half a
                // second after the ad closes, and onTick is empty.
                new CountDownTimer(500,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Status 0 opens the preparing screen, and 1 or 2 opens the bracket. Any
                        // other status opens nothing, nor does a screen the user has left; one in
                        // the background opens it for the user's return.
                        if (!isAdded())
                            return;
                        if (tList.get(selectedPosition).getStatus() == 0) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                                    new PreparingTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commitAllowingStateLoss();
                        } else if (tList.get(selectedPosition).getStatus() == 1 || tList.get(selectedPosition).getStatus() == 2) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                                    new BracketTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                }.start();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("Ads", "inter onAdFailedToLoad"+i);
                // Clearing the flag makes later taps open tournaments straight away.
                isAdsLoaded=false;
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
                // Also clears the flag, so the next tap skips the ad.
                isAdsLoaded=false;
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                isAdsLoaded=true;
            }
        });


    }

    /**
     * Every list tap comes here, and it depends on selectedPosition having been set just before.
     */
    public void showInterstitial() {
        // Shows the ad if it is loaded, otherwise opens the tournament directly
        if(isAdsLoaded && mInterstitialAd!=null && mInterstitialAd.isLoaded()) mInterstitialAd.show();
        else {
            // Uses the same status rule as the ad-close path: 0 opens the preparing screen, 1 or 2
            // opens the bracket, and any other status opens nothing.
            if (tList.get(selectedPosition).getStatus() == 0) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                        new PreparingTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commit();
            } else if (tList.get(selectedPosition).getStatus() == 1 || tList.get(selectedPosition).getStatus() == 2) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                        new BracketTournamentFragment(tList.get(selectedPosition))).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the edit item, which appears because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.userdetailmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit item is handled, and the result of super is returned in every case.
        switch (item.getItemId()) {
            case R.id.user_detail_edit: {
                editAccountDialog();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String response, int method, boolean success) {
        // A failed reply changes nothing on screen.
        if (success) {
            switch (method) {
                // The method-21 branch parses a user-detail object with name, player_stats,
                // image_id and a tournaments array.
                case 21: {
                    try {
                        JSONObject userDetailObject = new JSONObject(response);

                        ((TextView) view.findViewById(R.id.user_detail_name)).setText(userDetailObject.getString("name"));
                        ((TextView) view.findViewById(R.id.user_detail_stats)).setText(userDetailObject.getString("player_stats"));
                        ((ImageView) view.findViewById(R.id.user_detail_avatar)).setImageResource(Constant.AVATARS[userDetailObject.getInt("image_id")]);
                        // Kept for the edit dialog, which prefills its name field from nameValue
                        // and reads the avatar back from USER_IMAGE_ID.
                        nameValue = userDetailObject.getString("name");
                        // Replacing the 1000 sentinel here is what lets editAccountDialog open.
                        imageId = userDetailObject.getInt("image_id");
                        Utils.savePreferences(getContext(), "USER_IMAGE_ID", imageId);

                        JSONArray tArray = userDetailObject.getJSONArray("tournaments");

                        // Each tournament needs all eight keys. A missing key throws
                        // JSONException, which ends the loop; the rows added so far still show.
                        for (int i = 0; i < tArray.length(); i++) {
                            // Every field for a row is read from the same tArray element i, and
                            // the rows are appended to tList.
                            tList.add(new FTTournament(
                                    tArray.getJSONObject(i).getInt("id"),
                                    tArray.getJSONObject(i).getString("name"),
                                    tArray.getJSONObject(i).getString("description"),
                                    tArray.getJSONObject(i).getString("password"),
                                    tArray.getJSONObject(i).getInt("mode"),
                                    tArray.getJSONObject(i).getInt("status"),
                                    tArray.getJSONObject(i).getString("winner"),
                                    tArray.getJSONObject(i).getString("unique_id")
                            ));
                        }
                        tAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // This also runs when a header key such as "name" is missing, and in that
                        // case no rows have been added.
                        tAdapter.notifyDataSetChanged();
                        e.printStackTrace();
                    }
                    break;
                }
                // The method-22 branch follows a saved edit. It reads the new values from the
                // dialog's name field and from the imageId picked there, not from the response
                // text.
                case 22: {
                    // Counts every successful save, whatever was changed. After three saves (0 to
                    // 1, then 2, then 3), editAccountDialog sees a count above 2 and disables the
                    // name field.
                    Utils.savePreferences(getContext(), "chat_change_times", (Utils.getPreferences(getContext(), "chat_change_times", 0) + 1));
                    // The dialog is dismissed by now, but its name field still holds the text that
                    // was sent.
                    Utils.savePreferences(getContext(), "chat_username", name.getText().toString());
                    Toast.makeText(getContext(), "Your account has been updated!", Toast.LENGTH_SHORT).show();

                    ((TextView) view.findViewById(R.id.user_detail_name)).setText(name.getText().toString());
                    ((ImageView) view.findViewById(R.id.user_detail_avatar)).setImageResource(Constant.AVATARS[imageId]);

                    // Keeps USER_IMAGE_ID in step so the next dialog opens with this avatar
                    // selected.
                    Utils.savePreferences(getContext(),"USER_IMAGE_ID",imageId);
                    mActionBar.onTitleChange(name.getText().toString());
                    nameValue = name.getText().toString();
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Avatar views a_1 to a_8 set imageId to 0 to 7; all avatars are dimmed, then the picked
        // one is made fully opaque. The choice is sent only when the save button is pressed.
        switch (view.getId()) {
            case R.id.edit_account_a_1: {
                imageId = 0;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_2: {
                imageId = 1;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_3: {
                imageId = 2;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_4: {
                imageId = 3;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_5: {
                imageId = 4;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_6: {
                imageId = 5;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_7: {
                imageId = 6;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_a_8: {
                imageId = 7;
                resetAvatars();
                avatars[imageId].setAlpha(1f);
                break;
            }
            case R.id.edit_account_save_changes_btn: {
                // The name must be 1 to 8 characters. Otherwise a toast is shown and the dialog
                // stays open so the user can correct it.
                if (((EditText) dialog.findViewById(R.id.edit_account_name_ed)).getText().toString().equals("")) {
                    Toast.makeText(getContext(), "Username can't be empty!", Toast.LENGTH_SHORT).show();
                } else if (((EditText) dialog.findViewById(R.id.edit_account_name_ed)).getText().toString().length() > 8) {
                    Toast.makeText(getContext(), "Username cannot exceed 8 characters!", Toast.LENGTH_SHORT).show();
                } else {
                    // The header and preferences change only when the method-22 reply reports
                    // success; the dialog closes before the request is sent.
                    dialog.dismiss();
                    RequestManager.changeUserDetail(getContext(), name.getText().toString(), imageId, this);
                }
                break;
            }
        }
    }

    // Opens the edit dialog only after the user details have been loaded
    private void editAccountDialog() {
        if (imageId != 1000) {
            // an avatar picked in a dialog that was closed unsaved is dropped
            imageId = Utils.getPreferences(getContext(), "USER_IMAGE_ID", imageId);
            // A new dialog is built on every open, so name and avatars always refer to the views
            // of the current one.
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.dialog_edit_account);
            dialog.setTitle("Edit Account");
            name = (EditText) dialog.findViewById(R.id.edit_account_name_ed);
            name.setText(nameValue);

            // More than two saved changes lock the name field, while the avatars can still be
            // picked and saved.
            if (Utils.getPreferences(getContext(), "chat_change_times", 0) > 2) {
                name.setEnabled(false);
                Toast.makeText(getContext(), "You cannot change username anymore.", Toast.LENGTH_SHORT).show();
            }

            dialog.findViewById(R.id.edit_account_save_changes_btn).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_1).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_2).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_3).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_4).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_5).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_6).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_7).setOnClickListener(this);
            dialog.findViewById(R.id.edit_account_a_8).setOnClickListener(this);

            // This order matches the imageId values that onClick assigns.
            avatars = new ImageView[8];
            avatars[0] = (ImageView) dialog.findViewById(R.id.edit_account_a_1);
            avatars[1] = (ImageView) dialog.findViewById(R.id.edit_account_a_2);
            avatars[2] = (ImageView) dialog.findViewById(R.id.edit_account_a_3);
            avatars[3] = (ImageView) dialog.findViewById(R.id.edit_account_a_4);
            avatars[4] = (ImageView) dialog.findViewById(R.id.edit_account_a_5);
            avatars[5] = (ImageView) dialog.findViewById(R.id.edit_account_a_6);
            avatars[6] = (ImageView) dialog.findViewById(R.id.edit_account_a_7);
            avatars[7] = (ImageView) dialog.findViewById(R.id.edit_account_a_8);
            resetAvatars();
            // imageId must be 0 to 7 here, because a stored value outside that range throws
            // ArrayIndexOutOfBoundsException.
            avatars[imageId].setAlpha(1f);

            Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_account_name_label), Utils.TextView);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_account_choose_avatar_label), Utils.TextView);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_account_name_ed), Utils.EditText);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_account_save_changes_btn), Utils.Button);


            dialog.show();
        }
    }

    /**
     * Dims all eight avatars to 60% opacity, which needs the avatars array that editAccountDialog
     * fills, so it only runs once a dialog exists.
     */
    private void resetAvatars() {
        for (int i = 0; i < avatars.length; i++) {
            avatars[i].setAlpha(0.6f);
        }
    }

}
