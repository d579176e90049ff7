/*
 * Shows the global chat. When the view is created, it loads past messages over HTTP and opens a
 * socket.io connection joined to the global_chat room; both sources append Chat items to one list
 * behind a ChatAdapter. Sending takes two steps: the text first goes to the server through
 * insertGlobalMessage, and it is emitted over the socket only when that reply reports an active
 * player. onResponse tells replies apart by method 24 for history and 23 for a send. Input is
 * disabled while a send is pending and stays disabled once the account is reported blocked.
 */
package com.db.freetournamentclashroyale.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.adapter.ChatAdapter;
import com.db.freetournamentclashroyale.data.Chat;
import com.db.freetournamentclashroyale.utils.Constant;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.ads.AdView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalChatFragment extends FTFragment implements View.OnClickListener, OnResponseListener {

    private ListView listView;
    private ArrayList<Chat> list;
    private ChatAdapter adapter;
    private KProgressHUD progressHUD;
    private EditText chatTextField;
    private boolean isAdsLoaded;
    private String username;
    private boolean isRefreshed;
    private Socket mSocket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited view field because onClick and onResponse later look up the send
        // button through it.
        view = inflater.inflate(R.layout.fragment_global_chat, container, false);
        // FTFragment.onDestroy sets the title back to "Free Tournaments" when this fragment goes
        // away.
        mActionBar.onTitleChange("Global Chat");
        setHasOptionsMenu(true);
        Utils.setFonts(getContext(), view.findViewById(R.id.global_chat_chat_label), Utils.TextView);
        final AdView adView = (AdView) view.findViewById(R.id.global_chat_ads_banner);
        progressHUD = new KProgressHUD(getActivity());
        listView = (ListView) view.findViewById(R.id.global_chat_chat_listview);
        chatTextField = (EditText) view.findViewById(R.id.global_chat_chat_edittext);
        // A new empty list is made on every view creation, so a re-created view starts blank and
        // refills from the history request below.
        list = new ArrayList<>();
        adapter = new ChatAdapter(list, getContext());
        listView.setAdapter(adapter);
        view.findViewById(R.id.global_chat_chat_send).setOnClickListener(this);
        view.findViewById(R.id.global_chat_chat_settings).setOnClickListener(this);
        // The HUD stays up until onResponse dismisses it, which the history reply (method 24)
        // triggers.
        progressHUD.show();
        RequestManager.getGlobalMessages(getContext(), this);

        try {
            mSocket = IO.socket(getString(R.string.socket_url));
        } catch (URISyntaxException e) {
        }
        mSocket.connect();
        // Joins the room right after connect, without waiting for a connect event.
        mSocket.emit("room", "global_chat");

        mSocket.on("chat", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // The list feeds a ListView, which must be changed on the UI thread, so the append
                // from the socket callback is posted there.
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        Log.d("Chat", "" + args);
                        JSONObject data = (JSONObject) args[0];
                        String message;
                        String username;
                        // type_user is optional: if it is missing, typeUser stays 0, while a
                        // missing message or username drops the whole event through the return
                        // below.
                        int typeUser = 0;
                        try {
                            message = data.getString("message");
                            username = data.getString("username");
                            try {
                                typeUser = data.getInt("type_user");
                            } catch (JSONException e1) {

                            }
                        } catch (JSONException e) {
                            return;
                        }

                        // For example, {"message":"hi","username":"player1"} adds
                        // Chat("player1","hi",0) to the end and scrolls to it.
                        list.add(new Chat(username, message, typeUser));
                        adapter.notifyDataSetChanged();
                        scrollMyListViewToBottom();
                        // add the message to view

                    }
                });
            }
        });
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.global_chat_chat_settings:
                // Settings opens UserDetailFragment in main_container and adds it to the back
                // stack, so Back returns to this chat.
                getFragmentManager().beginTransaction().replace(R.id.main_container, new UserDetailFragment()).addToBackStack(null).commit();
                break;
            case R.id.global_chat_chat_send:
                // Only a fully empty field is skipped; text made only of spaces is still sent.
                if (chatTextField.getText().toString().equals("")) {
                    Log.d("FT:CR", "empty");
                } else {
                    // Field and button stay disabled, with the button dimmed, until onResponse
                    // sees method 23; the text stays in the field because that reply handler reads
                    // it again to build the socket message.
                    chatTextField.setEnabled(false);
                    view.findViewById(R.id.global_chat_chat_send).setEnabled(false);
                    view.findViewById(R.id.global_chat_chat_send).setAlpha(0.5f);
                    RequestManager.insertGlobalMessage(getContext(), chatTextField.getText().toString(), this);
                    scrollMyListViewToBottom();
                }

                break;
        }
    }

    private void scrollMyListViewToBottom() {
        // Posting runs the selection after the list has handled the pending change, so the count
        // includes rows just added by notifyDataSetChanged.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void onResponse(String response, int method, boolean success) {
        // Dismissed on every reply, though only the history load shows it.
        progressHUD.dismiss();
        Log.d("Response", "response: " + response);
        if (success) {
            // 24: global messages loaded
            if (method == 24) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Utils.savePreferences(getContext(), "chat_active", jsonObject.getBoolean("user_active"));
                    // History is nested as a messages object that holds a messages array.
                    JSONArray messagesArray = jsonObject.getJSONObject("messages").getJSONArray("messages");

                    for (int i = 0; i < messagesArray.length(); i++) {
                        // Each entry needs player_name, message and type_user; if any is missing,
                        // the JSONException skips the rest of this block, so the blocked check and
                        // list refresh below do not run.
                        list.add(new Chat(messagesArray.getJSONObject(i).getString("player_name"), messagesArray.getJSONObject(i).getString("message"), messagesArray.getJSONObject(i).getInt("type_user")));

                    }

                    if (!jsonObject.getBoolean("user_active")) {
                        chatTextField.setText("Your account has been blocked!");
                        chatTextField.setEnabled(false);
                        view.findViewById(R.id.global_chat_chat_send).setEnabled(false);
                        view.findViewById(R.id.global_chat_chat_send).setAlpha(0.5f);

                    }

                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // 23: global message inserted
            } else if (method == 23) {
                // These defaults apply when the reply can't be parsed: status 1 counts as active,
                // and typeUser 0 is also kept when only type_user is missing.
                int playerStatus = 1;
                int typeUser = 0;
                try {
                    playerStatus = new JSONObject(response).getInt("player_status");
                    typeUser = new JSONObject(response).getInt("type_user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status 0 means blocked: input stays disabled and chat_active is saved as false.
                if (playerStatus == 0) {
                    chatTextField.setText("Your account has been blocked!");
                    chatTextField.setEnabled(false);
                    view.findViewById(R.id.global_chat_chat_send).setEnabled(false);
                    view.findViewById(R.id.global_chat_chat_send).setAlpha(0.5f);
                    Utils.savePreferences(getContext(), "chat_active", false);
                } else {
                    view.findViewById(R.id.global_chat_chat_send).setEnabled(true);
                    view.findViewById(R.id.global_chat_chat_send).setAlpha(1);
                    chatTextField.setEnabled(true);
                    // The message is read from the field, which still holds the sent text because
                    // it was disabled at send time; username comes from the saved chat_username
                    // preference.
                    JSONObject sendJson = new JSONObject();
                    try {
                        sendJson.put("message", chatTextField.getText().toString());
                        sendJson.put("room", "global_chat");
                        sendJson.put("username", Utils.getPreferences(getContext(), "chat_username", ""));
                        sendJson.put("unique_id", Utils.getUniqueId(getContext()));
                        sendJson.put("mobile_platform", Constant.MOBILE_PLATFORM);
                        sendJson.put("type_user", typeUser);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mSocket.emit("chat", sendJson);

                    // Cleared only after the emit, because the payload above read its text from
                    // the field.
                    chatTextField.setText("");
                }

            }

        } else if (method == 23) {
            // the message did not go out: it can be sent again
            view.findViewById(R.id.global_chat_chat_send).setEnabled(true);
            view.findViewById(R.id.global_chat_chat_send).setAlpha(1);
            chatTextField.setEnabled(true);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Destroy", "destroy");
        mSocket.disconnect();
        // off() removes every listener, including the chat handler, so it no longer posts rows
        // into a list whose view is gone.
        mSocket.off();

    }

}
