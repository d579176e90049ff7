/*
 * Shows one tournament's password, description and tag together with a live chat room for it.
 * onCreateView fills the header from the Tournament it was given, loads earlier messages through
 * RequestManager and joins a socket.io room named by the tournament id; incoming "chat" events are
 * appended to the list behind the ChatAdapter. Sending takes two steps: insertMessage is called
 * first, and only when its reply shows the player is not blocked is the text emitted to the room
 * over the socket. Every RequestManager reply comes back through onResponse, which branches on the
 * method code, and the chat username and its change counter are kept in preferences through Utils.
 */
package com.db.freetournamentclashroyale.fragments.cr_tournaments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.adapter.ChatAdapter;
import com.db.freetournamentclashroyale.data.Chat;
import com.db.freetournamentclashroyale.data.Tournament;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.utils.Constant;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentDetailFragment extends FTFragment implements View.OnClickListener, OnResponseListener {

    private InterstitialAd mInterstitialAd;
    /**
     * Checked by showInterstitial together with the ad's own loaded state.
     */
    private boolean isAdsLoaded;
    private Tournament tournament;
    private EditText chatTextField;
    private ListView listView;
    /**
     * Backing list of the ChatAdapter; both the history load and socket events append to it and
     * then notify the adapter.
     */
    private ArrayList<Chat> list;
    private ChatAdapter adapter;
    /**
     * Shown only by the refresh item but dismissed on every response, so replies to other requests
     * also close it.
     */
    private KProgressHUD progressHUD;
    private boolean isRefreshed;
    /**
     * Name typed in the edit dialog, held until the change request succeeds and onResponse saves
     * it under chat_username.
     */
    private String username;
    /**
     * Live chat connection, disconnected and stripped of its listeners in onDestroyView.
     */
    private Socket mSocket;


    public TournamentDetailFragment() {
    }

    @SuppressLint("ValidFragment")
    public TournamentDetailFragment(Tournament tournament) {
        this.tournament = tournament;
        // Kept under "tournament" so onCreateView can read it back from the arguments after the
        // framework re-creates the fragment with the no-argument constructor.
        keepArgument("tournament", tournament);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tournament_detail, container, false);
        tournament = (Tournament) getArguments().getSerializable("tournament");

        // Without a tournament only the bare layout is returned, with no listeners, no history
        // request and no socket, which is why onDestroyView checks mSocket for null.
        if (tournament == null) {
            return view;
        } else {
            if (mActionBar != null && tournament.getTitle() != null) {
                mActionBar.onTitleChange(tournament.getTitle());
            }

            // Needed for onCreateOptionsMenu to add the refresh item.
            setHasOptionsMenu(true);

            Chartboost.showInterstitial("Default");

            Utils.setFonts(getContext(), view.findViewById(R.id.tournament_detail_chat_label), Utils.TextView);
            Utils.setFonts(getContext(), view.findViewById(R.id.password_activity_description), Utils.TextView);

            AdView mAdView = (AdView) view.findViewById(R.id.tournament_detail_ads_banner);

            if (Utils.isNetworkAvailable(getContext())) {
                MobileAds.initialize(getContext(), getResources().getString(R.string.admob_app_id));

                AdRequest adRequest = new AdRequest.Builder().addTestDevice("5C640209632C215A281F073852A56848").build();
                adRequest.isTestDevice(getContext());

                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.GONE);
            }

            // The HUD is created for later use; the two header texts then show the password alone
            // and, in the description block, the password, description and tag on separate lines,
            // the same layout a refresh rewrites in onResponse.
            progressHUD = new KProgressHUD(getActivity());

            ((TextView) view.findViewById(R.id.password_activity_password)).setText(tournament.getPassword());
            ((TextView) view.findViewById(R.id.password_activity_description)).setText(tournament.getPassword() + "\n" + tournament.getDescription() +
                    "\nTournament tag: " + tournament.getTag());

            listView = (ListView) view.findViewById(R.id.tournament_detail_chat_listview);
            chatTextField = (EditText) view.findViewById(R.id.tournament_detail_chat_edittext);
            list = new ArrayList<>();
            adapter = new ChatAdapter(list, getContext());
            listView.setAdapter(adapter);

            view.findViewById(R.id.tournament_detail_chat_send).setOnClickListener(this);
            view.findViewById(R.id.tournament_detail_chat_settings).setOnClickListener(this);

            // History comes back in onResponse under method 2; this is the only call that asks for
            // it, so the list is loaded once per view.
            RequestManager.getMessages(getContext(), tournament.getId(), this);


            try {
                mSocket = IO.socket(getString(R.string.socket_url));
            } catch (URISyntaxException e) {
            }
            mSocket.connect();

            // The tournament id goes out as the "room" event, and the same id is sent as "room"
            // inside each message emitted from onResponse.
            mSocket.emit("room", tournament.getId());
            mSocket.on("chat", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {

                    // Socket callbacks arrive off the main thread, so the handler moves to the UI
                    // thread before it touches the list and the adapter.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Chat", args+"");
                            // The payload is taken as a JSONObject in the first argument; a
                            // message without message or username is dropped, while a missing
                            // type_user leaves it at 0.
                            JSONObject data = (JSONObject) args[0];
                            Log.d("ServerData", "Data:"+ data);

                            String message;
                            String username;
                            int typeUser=0;

                            try {
                                message = data.getString("message");
                                username = data.getString("username");

                            } catch (JSONException e) {
                                return;
                            }

                            try {
                                typeUser = data.getInt("type_user");
                            } catch (JSONException e) {

                            }

                            // The row is added to the list before the adapter is notified, then
                            // the view scrolls to it.
                            list.add(new Chat(username, message, typeUser));
                            adapter.notifyDataSetChanged();
                            scrollMyListViewToBottom();
                        }
                    });
                }
            });

            return view;
        }
    }


    private void scrollMyListViewToBottom() {
        // Posted to the list's queue so the selection is applied after the adapter change is
        // processed; used after both history loads and new messages.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tournament_detail_chat_send:
                // Empty input is ignored; the first send without a stored chat_username opens an
                // account dialog instead of sending, and the typed text stays in the field.
                if (!chatTextField.getText().toString().equals("")) {
                    if (Utils.getPreferences(getContext(), "chat_username", "").equals("")) {
                        final Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(R.layout.chat_settings);
                        dialog.setTitle("Create Account");
                        ((EditText) dialog.findViewById(R.id.chat_settings_textfield)).setText(Utils.getPreferences(getContext(), "chat_username", ""));
                        ((Button) dialog.findViewById(R.id.chat_settings_save)).setText("Create account");
                        dialog.findViewById(R.id.chat_settings_save).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This create branch does nothing when the counter is above 3,
                                // while the edit dialog stops above 2; a name must be 1 to 8
                                // characters, and once accepted it is saved at once and the
                                // counter goes up by one.
                                if (Utils.getPreferences(getContext(), "chat_change_times", 0) > 3) {

                                } else if (((EditText) dialog.findViewById(R.id.chat_settings_textfield)).getText().toString().equals("")) {
                                    ((TextView) dialog.findViewById(R.id.chat_settings_times)).setText("Username can't be empty!");
                                    ((TextView) dialog.findViewById(R.id.chat_settings_times)).setTextColor(Color.RED);

                                } else if (((EditText) dialog.findViewById(R.id.chat_settings_textfield)).getText().toString().length() > 8) {
                                    ((TextView) dialog.findViewById(R.id.chat_settings_times)).setText("Username cannot exceed 8 characters!");
                                    ((TextView) dialog.findViewById(R.id.chat_settings_times)).setTextColor(Color.RED);
                                } else {
                                    String username = ((EditText) dialog.findViewById(R.id.chat_settings_textfield)).getText().toString();
                                    Utils.savePreferences(getContext(), "chat_username", username);
                                    // Example: creating an account moves the counter from 0 to 1;
                                    // the edit dialog then allows changes at 1 and 2, reaching 3,
                                    // after which it only offers CLOSE.
                                    Utils.savePreferences(getContext(), "chat_change_times", Utils.getPreferences(getContext(), "chat_change_times", 0) + 1);
                                    Toast.makeText(getContext(), "Account created!", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            }
                        });

                        dialog.show();
                    } else {
                        // The field and button stay disabled until insertMessage answers under
                        // method 3; the text stays in the field because onResponse reads it from
                        // there to emit it.
                        chatTextField.setEnabled(false);
                        view.findViewById(R.id.tournament_detail_chat_send).setEnabled(false);
                        view.findViewById(R.id.tournament_detail_chat_send).setAlpha(0.5f);
                        RequestManager.insertMessage(getContext(),tournament.getId(), chatTextField.getText().toString(), this);
                        scrollMyListViewToBottom();
                    }


                }
                break;

            case R.id.tournament_detail_chat_settings:
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.chat_settings);
                dialog.setTitle("Edit Username");
                ((EditText) dialog.findViewById(R.id.chat_settings_textfield)).setText(Utils.getPreferences(getContext(), "chat_username", ""));

                // Above 2 changes the dialog turns read-only and its button only closes it; the
                // same check is repeated when the button is clicked.
                if (Utils.getPreferences(getContext(), "chat_change_times", 0) > 2) {
                    ((TextView) dialog.findViewById(R.id.chat_settings_times)).setText("You cannot change username anymore.");
                    ((TextView) dialog.findViewById(R.id.chat_settings_times)).setTextColor(Color.RED);
                    ((EditText) dialog.findViewById(R.id.chat_settings_textfield)).setEnabled(false);
                    ((Button) dialog.findViewById(R.id.chat_settings_save)).setText("CLOSE");
                }

                dialog.findViewById(R.id.chat_settings_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.getPreferences(getContext(), "chat_change_times", 0) > 2) {
                            dialog.dismiss();
                        } else if (((EditText) dialog.findViewById(R.id.chat_settings_textfield)).getText().toString().equals("")) {
                            ((TextView) dialog.findViewById(R.id.chat_settings_times)).setText("Username can't be empty!");
                            ((TextView) dialog.findViewById(R.id.chat_settings_times)).setTextColor(Color.RED);

                        } else if (((EditText) dialog.findViewById(R.id.chat_settings_textfield)).getText().toString().length() > 8) {
                            ((TextView) dialog.findViewById(R.id.chat_settings_times)).setText("Username cannot exceed 8 characters!");
                            ((TextView) dialog.findViewById(R.id.chat_settings_times)).setTextColor(Color.RED);

                        } else {
                            // Unlike account creation, nothing is saved here: the name waits in
                            // this field and is written to preferences, with the counter raised,
                            // only when onResponse sees method 22 succeed.
                            username = ((EditText) dialog.findViewById(R.id.chat_settings_textfield)).getText().toString();
                            // The stored USER_IMAGE_ID, default 0, is sent along with the new
                            // name.
                            RequestManager.changeUserDetail(getContext(), username, Utils.getPreferences(getContext(), "USER_IMAGE_ID", 0), TournamentDetailFragment.this);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Destroy", "destroy");
        // off() with no arguments removes every listener, so a late chat event cannot reach this
        // fragment's destroyed views.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
    }


    @Override
    public void onResponse(String response, int method, boolean success) {

        progressHUD.dismiss();

        if (success) {
            // messages of the tournament chat
            if (method == 2) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The user_active flag is both saved as chat_active and used below to lock the
                    // input behind a blocked notice.
                    Utils.savePreferences(getContext(), "chat_active", jsonObject.getBoolean("user_active"));
                    JSONObject messages = jsonObject.getJSONObject("messages");
                    // Messages are nested under messages.messages; each entry's player_name,
                    // message and type_user become one Chat, appended in server order.
                    JSONArray jsonArray = messages.getJSONArray("messages");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new Chat(jsonArray.getJSONObject(i).getString("player_name"),
                                jsonArray.getJSONObject(i).getString("message"), jsonArray.getJSONObject(i).getInt("type_user")));
                    }

                    if (!jsonObject.getBoolean("user_active")) {
                        chatTextField.setText("Your account has been blocked!");
                        chatTextField.setEnabled(false);
                        view.findViewById(R.id.tournament_detail_chat_send).setEnabled(false);
                        view.findViewById(R.id.tournament_detail_chat_send).setAlpha(0.5f);
                    }

                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // tournament detail
            } else if (method == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject tObject = jsonObject.getJSONObject("tournament");

                    JSONArray jsonArray = tObject.getJSONArray("tournaments");

                    String title = null;
                    String tag = null;
                    String password = null;
                    String description = null;

                    // Only the values of the last array entry survive the loop; with an empty
                    // array all four stay null and the description block shows "null" in each
                    // slot.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // The id is read and discarded, so an entry without an id still throws and
                        // stops the update.
                        jsonArray.getJSONObject(i).getInt("id");
                        title = jsonArray.getJSONObject(i).getString("title");
                        tag = jsonArray.getJSONObject(i).getString("tag");
                        password = jsonArray.getJSONObject(i).getString("password");
                        description = jsonArray.getJSONObject(i).getString("description");
                    }

                    ((TextView) view.findViewById(R.id.password_activity_password)).setText(password);
                    ((TextView) view.findViewById(R.id.password_activity_description)).setText(password + "\n" + description + "\nTournament tag: " + tag);
                    mActionBar.onTitleChange(title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // username changed
            } else if (method == 22) {
                // The name is saved only now that the server has accepted it, and the counter
                // rises by one, the same step account creation takes.
                Utils.savePreferences(getContext(), "chat_username", username);
                Utils.savePreferences(getContext(), "chat_change_times", Utils.getPreferences(getContext(), "chat_change_times", 0) + 1);
                Toast.makeText(getContext(), "Username changed!", Toast.LENGTH_LONG).show();


            // message inserted
            } else if (method == 3) {
                // Defaults apply when parsing fails: status 1 lets the message through and
                // type_user stays 0; a missing player_status also skips reading type_user.
                int player_status = 1;
                int type_user = 0;
                try {
                    player_status = new JSONObject(response).getInt("player_status");
                    type_user = new JSONObject(response).getInt("type_user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("HEYY STATUS","P Status: "+player_status);

                // Status 0 replaces the input with a blocked notice, locks it, and saves
                // chat_active as false.
                if (player_status == 0) {
                    chatTextField.setText("Your account has been blocked!");
                    chatTextField.setEnabled(false);
                    view.findViewById(R.id.tournament_detail_chat_send).setEnabled(false);
                    view.findViewById(R.id.tournament_detail_chat_send).setAlpha(0.5f);
                    Utils.savePreferences(getContext(), "chat_active", false);
                } else {
                    view.findViewById(R.id.tournament_detail_chat_send).setEnabled(true);
                    view.findViewById(R.id.tournament_detail_chat_send).setAlpha(1f);
                    chatTextField.setEnabled(true);
                    // The text is read from the field before the field is cleared below; the
                    // payload carries the room id, the stored username, the device unique id, the
                    // platform and the type_user from the server.
                    JSONObject sendJson = new JSONObject();
                    try {
                        sendJson.put("message", chatTextField.getText().toString());
                        sendJson.put("room",tournament.getId());
                        sendJson.put("username", Utils.getPreferences(getContext(), "chat_username", ""));
                        sendJson.put("unique_id", Utils.getUniqueId(getContext()));
                        sendJson.put("mobile_platform",Constant.MOBILE_PLATFORM);
                        sendJson.put("type_user",type_user);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mSocket.emit("chat", sendJson);

                    chatTextField.setText("");
                }
            }
        } else if (method == 3) {
            // the message did not go out: it can be sent again
            view.findViewById(R.id.tournament_detail_chat_send).setEnabled(true);
            view.findViewById(R.id.tournament_detail_chat_send).setAlpha(1f);
            chatTextField.setEnabled(true);
        }

    }


    public void onInterstitialAdsInit() {

    }

    public void showInterstitial() {
        // The interstitial is shown only when both the flag and the ad's own loaded state allow
        // it, and onInterstitialAdsInit is called after it.
        if (isAdsLoaded) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                onInterstitialAdsInit();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tournamentdetailmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Refresh reloads the header through method 4 and shows an interstitial: Chartboost
            // when CHARTBOOST_LOADED is true, which is also the default when it is unset, and
            // otherwise the Google Mobile Ads one through showInterstitial.
            case R.id.tournament_detail_refresh:
                progressHUD.show();
                RequestManager.getTournamentDetail(getContext(), tournament.getId(), TournamentDetailFragment.this);

                if (Utils.getPreferences(getContext(), "CHARTBOOST_LOADED", true))
                    Chartboost.showInterstitial("Default");
                else
                    showInterstitial();
                break;
        }


        return super.onOptionsItemSelected(item);
    }
}
