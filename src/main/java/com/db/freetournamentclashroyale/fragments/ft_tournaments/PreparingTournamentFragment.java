/*
 * Shows one tournament's waiting room before it starts: title, description, admin name and eight
 * player slots with avatars, with the battle button shown only on the owner's device. onCreateView
 * sends the join request through RequestManager and opens a socket.io connection to the room
 * "prepare:<id>". Every request passes this fragment as listener, so replies arrive in onResponse,
 * where the integer method code picks the reaction. Several of those branches call
 * sendNotification so the other clients in the room refetch the player list on their "update"
 * event. playerList, the shared dialog field and reportPosition tie the slot buttons to the
 * detail, report and kick dialogs. Ownership is decided by comparing the device's unique id with
 * the tournament's unique id, which server replies keep current.
 */
package com.db.freetournamentclashroyale.fragments.ft_tournaments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.data.FTTournament;
import com.db.freetournamentclashroyale.data.Player;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.utils.Constant;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.suke.widget.SwitchButton;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Prepare tournament fragment for waiting players to join
 before the tournament starts.
 */
public class PreparingTournamentFragment extends FTFragment implements OnResponseListener, View.OnClickListener
{
    /**
     * Kept in step with the server: onResponse overwrites name, description and owner id from each
     * player-list reply, and the edit dialog overwrites name, description, password and mode
     * locally.
     */
    private FTTournament tournament;
    /**
     * The eight slot buttons in layout order; slot i shows playerList entry i, and onClick maps
     * each button id back to its index.
     */
    private Button[] players;
    /**
     * Avatar images parallel to players, reset to the empty avatar before each refill.
     */
    private ImageView[] avatars;
    /**
     * Rebuilt from scratch on every player-list reply, so its order follows the server's "players"
     * array and indexes taken from it are only valid until the next refresh.
     */
    private ArrayList<Player> playerList;
    private Button leaveBtn;
    /**
     * One field shared by the detail, report and edit dialogs; each dismiss in onClick acts on
     * whichever dialog was built last.
     */
    private Dialog dialog;
    private EditText reportDetail;
    /**
     * Target of the report dialog, set in reportUser and read when the report is submitted.
     */
    private String userUniqueId;
    private EditText title;
    private EditText description;
    private EditText password;
    private SwitchButton switchButton;
    /**
     * Slot index of the open user-detail dialog, reused by its report and kick buttons.
     */
    private int reportPosition;
    /**
     * When true, sendNotification also leaves this screen after a short delay; onResponse clears
     * it on every successful reply and sets it only for codes 11 and 20.
     */
    private boolean isLeavingTournament;
    private Socket mSocket; // notifies the other players of changes
    private int tournamentId;
    /**
     * Unique id of the player the owner picked as new admin; set only by showUserListDialog and
     * applied to the tournament when the code 13 reply arrives.
     */
    private String uniqueIdSelect;

    /**
     * No-argument form used when the system recreates the fragment; the tournament then comes only
     * from the saved arguments.
     */
    public PreparingTournamentFragment()
    {
    }

    /**
     * keepArgument stores the tournament in the arguments, which onCreateView reads back, so both
     * constructors end in the same state.
     */
    @SuppressLint("ValidFragment")
    public PreparingTournamentFragment(FTTournament ftTournament)
    {
        tournament = ftTournament;
        this.tournamentId = tournament.getId();
        keepArgument("tournament", tournament);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_preparing_tournament, container, false);
        // Re-read from the arguments rather than trusting the field, so a recreated instance also
        // has its tournament and id.
        tournament = (FTTournament) getArguments().getSerializable("tournament");
        tournamentId = tournament.getId();
        playerList = new ArrayList<>();
        setHasOptionsMenu(true);
        mActionBar.onTitleChange("Waiting...");
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_title_label), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_title), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_description_label), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_description), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_admin_label), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_admin), Utils.TextView);
        ((TextView) view.findViewById(R.id.preparing_title)).setText(tournament.getName());
        ((TextView) view.findViewById(R.id.preparing_description)).setText(tournament.getDescription());
        Utils.setFonts(getContext(), view.findViewById(R.id.player1), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player2), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player3), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player4), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player5), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player6), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player7), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.player8), Utils.Button);
        // Order here fixes slot numbering: player1 is index 0 and player8 is index 7.
        players = new Button[]{(Button) view.findViewById(R.id.player1), (Button) view.findViewById(R.id.player2), (Button) view.findViewById(R.id.player3),
                (Button) view.findViewById(R.id.player4), (Button) view.findViewById(R.id.player5), (Button) view.findViewById(R.id.player6),
                (Button) view.findViewById(R.id.player7), (Button) view.findViewById(R.id.player8)};
        avatars = new ImageView[]{(ImageView) view.findViewById(R.id.player1img), (ImageView) view.findViewById(R.id.player2img), (ImageView) view.findViewById(R.id.player3img),
                (ImageView) view.findViewById(R.id.player4img), (ImageView) view.findViewById(R.id.player5img), (ImageView) view.findViewById(R.id.player6img),
                (ImageView) view.findViewById(R.id.player7img), (ImageView) view.findViewById(R.id.player8img)};

        for (int i = 0; i < players.length; i++)
            players[i].setOnClickListener(this);

        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_battle), Utils.Button);
        Utils.setFonts(getContext(), view.findViewById(R.id.preparing_leave_btn), Utils.Button);
        leaveBtn = (Button) view.findViewById(R.id.preparing_leave_btn);

        view.findViewById(R.id.preparing_battle).setOnClickListener(this);
        view.findViewById(R.id.preparing_leave_btn).setOnClickListener(this);
        // playerList is still empty here, so the leave button starts as "Close" and the battle
        // button disabled until the first list reply.
        updateBattleButton();

        // join player
        RequestManager.joinPlayer(getContext(), Utils.getPreferences(getContext(), "chat_username", ""), tournament.getId(), this);
        // The flag is set to true on entering and back to false when the leave button is pressed.
        Utils.savePreferences(getContext(), "FROM_PREPARE_TOURNAMENT", true);

        // Only the device whose unique id equals the tournament owner's id can start the battle;
        // the check is repeated after every list reply because ownership can change.
        if (tournament.getUniqueId().equals(Utils.getUniqueId(getContext())))
            view.findViewById(R.id.preparing_battle).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.preparing_battle).setVisibility(View.GONE);

        // init socket
        try
        {
            mSocket = IO.socket(getString(R.string.socket_url));
        } catch (URISyntaxException e)
        {
            Log.d("CRASH", "crash");
        }
        // Joining the room after connecting is what makes the "update" events below and the emits
        // in sendNotification reach the other players of this tournament.
        mSocket.connect();
        // join the tournament room
        mSocket.emit("room", "prepare:"+tournament.getId());
        // Any update from another client in the room triggers a fresh player list request.
        // tournamentId is used because it is fixed from the arguments.
        mSocket.on("update", new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // refresh
                RequestManager.getTournamentPlayers(getContext(), tournamentId, PreparingTournamentFragment.this);
            }
        });

        return view;
    }

    /**
     * Any failed reply, whatever the method code, takes the user back off this screen; successful
     * replies are dispatched by code.
     */
    @Override
    public void onResponse(String response, int method, boolean success)
    {
        Log.d("response", "response");
        //response from server
        if (success)
        {
            // Cleared first so a stale leave flag from an earlier reply never causes an unwanted
            // pop.
            isLeavingTournament = false;
            switch (method)
            {
                // The owner has handed over admin rights: the local owner id is switched to the
                // chosen player before the leave request, so this device no longer counts as
                // owner.
                case 13:
                    tournament.setUniqueId(uniqueIdSelect);
                    RequestManager.leaveTournament(getContext(), tournament.getId(), tournament.getStatus(), this);
                    break;
                case 15:
                    Toast.makeText(getContext(), "Thank you for reporting the user!", Toast.LENGTH_SHORT).show();
                    break;
                // Leaving: the flag makes sendNotification pop this screen roughly 400 ms after
                // telling the room.
                case 11:
                    isLeavingTournament = true;
                    sendNotification();
                    break;
                // Both codes carry a full tournament snapshot; only code 10 also notifies the
                // room, while code 6 just redraws.
                case 6:
                case 10:
                    try
                    {
                        Log.d("method", "method: "+method);
                        Log.d("Response", "response: "+response);
                        JSONObject jsonObject = new JSONObject(response);
                        // An error_code of 2 only adds the "full" toast; parsing continues, and if
                        // "players" is absent the JSONException below skips the rest of the
                        // update.
                        if (!jsonObject.getBoolean("success") && jsonObject.getInt("error_code") == 2)
                            Toast.makeText(getContext(), "Tournament is full, you cannot join!", Toast.LENGTH_SHORT).show();

                        if (method == 10)
                        {
                            Log.d("send", "send notification");
                            sendNotification();
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("players");
                        playerList.clear();
                        // All eight slots are blanked first so a player who left no longer shows.
                        // Example: going from 5 players to 4 blanks slot 5, then refills slots 1
                        // to 4.
                        for (int i = 0; i < players.length; i++)
                        {
                            players[i].setText("Waiting...");
                            avatars[i].setImageResource(R.drawable.emptyavatar);
                        }
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // The owning tournament id comes from the fixed field rather than the
                            // reply; every parsed player is created with the flag true.
                            playerList.add(new Player(jsonArray.getJSONObject(i).getInt("id"), tournamentId,
                                    jsonArray.getJSONObject(i).getInt("group_id"),jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).getString("unique_id"), true,
                                    jsonArray.getJSONObject(i).getInt("image_id"), jsonArray.getJSONObject(i).getString("player_stats")));
                        }
                        for (int i = 0; i < playerList.size(); i++)
                        {
                            // Labels are numbered from 1, so index 0 shows as "1. name"; the
                            // avatar resource is looked up by the player's image_id in
                            // Constant.AVATARS.
                            players[i].setText((i + 1) + ". " + playerList.get(i).getName());
                            avatars[i].setImageResource(Constant.AVATARS[playerList.get(i).getImageId()]);
                        }
                        // Called after the list is rebuilt so the Leave/Close text and the battle
                        // enablement match the new count.
                        updateBattleButton();
                        tournament.setName(jsonObject.getString("name"));
                        tournament.setDescription(jsonObject.getString("description"));
                        // Taking the owner id from the reply lets an admin change made on another
                        // device reach this screen, which recomputes battle visibility next.
                        tournament.setUniqueId(jsonObject.getString("unique_id"));
                        ((TextView) view.findViewById(R.id.preparing_title)).setText(tournament.getName());
                        ((TextView) view.findViewById(R.id.preparing_description)).setText(tournament.getDescription());
                        ((TextView) view.findViewById(R.id.preparing_admin)).setText(jsonObject.getString("admin_name"));
                        if (tournament.getUniqueId().equals(Utils.getUniqueId(getContext())))
                            view.findViewById(R.id.preparing_battle).setVisibility(View.VISIBLE);
                        else
                            view.findViewById(R.id.preparing_battle).setVisibility(View.GONE);

                        // Status 1 means the tournament has moved past the waiting stage, so every
                        // client on this screen switches to the bracket view, one in the background
                        // too.
                        if (jsonObject.getInt("status") == 1)
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new BracketTournamentFragment(tournament)).commitAllowingStateLoss();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    break;
                // Only tells the room; no local change.
                case 18:
                    sendNotification();
                    break;
                // On a successful reply this device announces the change to the room before moving
                // to the bracket, so the others see status 1 on their refetch and follow.
                case 19:
                    try
                    {
                        if (new JSONObject(response).getBoolean("success"))
                        {
                            sendNotification();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new BracketTournamentFragment(tournament)).commitAllowingStateLoss();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    break;
                // The list is also fetched here directly so this screen drops the kicked player
                // without waiting for a room event.
                case 14:
                    Toast.makeText(getContext(), "Player has been kicked out from this tournament!", Toast.LENGTH_SHORT).show();
                    sendNotification();
                    RequestManager.getTournamentPlayers(getContext(), tournamentId, this);
                    break;
                // Handled like code 11: notify the room, then leave after the delay.
                case 20:
                    isLeavingTournament = true;
                    sendNotification();
                    break;

            }
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Broadcasts an "update" to this tournament's room, tagged with the chat username; each
     * receiver answers by refetching the player list.
     */
    private void sendNotification()
    {
        JSONObject sendJson = new JSONObject();
        try
        {
            sendJson.put("room", "prepare:" + tournament.getId());
            sendJson.put("username", Utils.getPreferences(getContext(), "chat_username", ""));
            mSocket.emit("update", sendJson);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (isLeavingTournament)
        {
            // The 1000 ms interval is longer than the 400 ms total, so onFinish is the only
            // callback that matters and onTick is left empty.
            new CountDownTimer(400, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    // The fragment may already be detached when the delay ends, in which case
                    // there is no activity to pop from.
                    if (getActivity() != null)
                    {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }.start();
        }
    }


    // for options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.ft_tournament_prepare, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // for options menu selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both cases fall through to the superclass call at the end unless a guard returns false
        // first.
        switch (item.getItemId())
        {
            case R.id.tournament_prepare_edit:
                // Non-owners get a toast and no dialog.
                if (!Utils.getUniqueId(getContext()).equals(tournament.getUniqueId()))
                {
                    Toast.makeText(getContext(), "Only creator of tournament can edit!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.dialog_edit_tournament);
                dialog.setTitle("Edit tournament");
                title = (EditText) dialog.findViewById(R.id.edit_tournament_title);
                description = (EditText) dialog.findViewById(R.id.edit_tournament_desription);
                password = (EditText) dialog.findViewById(R.id.edit_tournament_password);
                switchButton = (SwitchButton) dialog.findViewById(R.id.edit_tournament_private_switch);
                title.setText(tournament.getName());
                description.setText(tournament.getDescription());
                password.setText(tournament.getPassword());
                // The listener is attached before setChecked below, so checking the switch for a
                // private tournament also runs it and leaves the password field visible.
                switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked)
                    {
                        if (isChecked)
                            PreparingTournamentFragment.this.password.setVisibility(View.VISIBLE);
                        else
                            PreparingTournamentFragment.this.password.setVisibility(View.GONE);
                    }
                });
                // Mode 1 means private here: the switch starts checked and the password stays
                // visible; otherwise the password field starts hidden.
                if (tournament.getMode() == 1)
                    switchButton.setChecked(true);
                else
                    password.setVisibility(View.GONE);
                // The dialog's buttons go to this fragment's onClick, which reads the title,
                // description, password and switch fields saved above.
                dialog.findViewById(R.id.edit_tournament_create_now).setOnClickListener(this);
                dialog.findViewById(R.id.edit_tournament_cancel).setOnClickListener(this);
                Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_tournament_private_label), Utils.TextView);
                Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_tournament_title), Utils.EditText);
                Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_tournament_desription), Utils.EditText);
                Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_tournament_password), Utils.EditText);
                Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_tournament_create_now), Utils.Button);
                Utils.setFonts(getContext(), dialog.findViewById(R.id.edit_tournament_cancel), Utils.Button);
                dialog.show();
                break;
            case R.id.tournament_prepare_report:
                // Only the owner is blocked here; reportUser itself also refuses when the target
                // is this device.
                if (Utils.getUniqueId(getContext()).equals(tournament.getUniqueId()))
                {
                    Toast.makeText(getContext(), "You cannot report yourself", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The menu report always targets the player at index 0 of playerList, once the
                // list has loaded. The owner is blocked just above.
                if (!playerList.isEmpty())
                    reportUser(0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Derives both buttons from the player count. Example: 1 player gives "Close" and a disabled
     * battle button at 0.7 alpha, 5 players give "Leave", and only exactly 8 enables the battle.
     */
    private void updateBattleButton()
    {
        if (playerList.size() > 1)
        {
            leaveBtn.setText("Leave");
        }
        else
        {
            leaveBtn.setText("Close");
        }
        if (playerList.size() == 8)
        {
            view.findViewById(R.id.preparing_battle).setAlpha(1.0f);
            view.findViewById(R.id.preparing_battle).setEnabled(true);
        }
        else
        {
            view.findViewById(R.id.preparing_battle).setAlpha(0.7f);
            view.findViewById(R.id.preparing_battle).setEnabled(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Handles the slot buttons, the screen buttons and the buttons of every dialog this
        // fragment builds, all matched by view id.
        switch (v.getId())
        {
            case R.id.user_detail_report:
                dialog.dismiss();
                reportUser(reportPosition);
                break;
            case R.id.user_detail_cancel:
            case R.id.report_cancel_btn:
                dialog.dismiss();
                break;
            case R.id.report_submit_btn:
                // The two trailing numbers sent with the report differ when the reported user is
                // the tournament owner.
                if (userUniqueId.equals(tournament.getUniqueId()))
                    RequestManager.report(getContext(), reportDetail.getText().toString(), userUniqueId, 2, 1, this);
                else
                    RequestManager.report(getContext(), reportDetail.getText().toString(), userUniqueId, 1, 0, this);
                dialog.dismiss();
                break;
            case R.id.player1:
                showUserDetail(0);
                break;
            case R.id.player2:

                showUserDetail(1);
                break;
            case R.id.player3:
                showUserDetail(2);
                break;
            case R.id.player4:
                showUserDetail(3);
                break;
            case R.id.player5:
                showUserDetail(4);
                break;
            case R.id.player6:
                showUserDetail(5);
                break;
            case R.id.player7:
                showUserDetail(6);
                break;
            case R.id.player8:
                showUserDetail(7);
                break;
            case R.id.preparing_battle:
                if (tournament.getUniqueId().equals(Utils.getUniqueId(getContext())))
                    RequestManager.startBattle(getContext(), tournament.getId(), this);
                break;
            case R.id.preparing_leave_btn:
                Utils.savePreferences(getContext(), "FROM_PREPARE_TOURNAMENT", false);
                // The button text set by updateBattleButton picks the path: "Close" (at most one
                // player) deletes the tournament, "Leave" leaves it.
                if (leaveBtn.getText().toString().equals("Close"))
                {
                    if (tournament.getUniqueId().equals(Utils.getUniqueId(getContext())))
                    {
                        RequestManager.deleteTournament(getContext(), tournamentId, this);
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Only admin can close the tournament!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // An owner leaving a room with other players must first hand admin rights to
                    // someone; the code 13 reply then sends the actual leave request.
                    if (Utils.getUniqueId(getContext()).equals(tournament.getUniqueId()))
                    {
                        showUserListDialog();
                    }
                    else
                    {
                        RequestManager.leaveTournament(getContext(), tournament.getId(), tournament.getStatus(), this);
                    }
                }
                break;
            case R.id.user_detail_kick:
                dialog.dismiss();
                kickUser(reportPosition);
                break;
            // The local tournament and on-screen texts are updated before the request is sent,
            // from the switch state: checked gives mode 1, unchecked mode 0.
            case R.id.edit_tournament_create_now:
                dialog.dismiss();
                tournament.setName(title.getText().toString());
                tournament.setDescription(description.getText().toString());
                tournament.setPassword(password.getText().toString());
                tournament.setMode(switchButton.isChecked() == true ? 1 : 0);
                ((TextView) view.findViewById(R.id.preparing_title)).setText(tournament.getName());
                ((TextView) view.findViewById(R.id.preparing_description)).setText(tournament.getDescription());
                RequestManager.updateTournament(getContext(), tournament.getId(), tournament.getName(), tournament.getDescription(),
                        tournament.getPassword(), tournament.getMode(), this);
                break;
            case R.id.edit_tournament_cancel:
                dialog.dismiss();
                break;

        }
    }

    /**
     * Offers every player except this user, recognised by matching the chat username, as the next
     * admin.
     */
    private void showUserListDialog()
    {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Select which player do you want to promote as Admin?");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < playerList.size(); i++)
        {
            if (!playerList.get(i).getName().equals(Utils.getPreferences(getContext(), "chat_username", "")))
                arrayAdapter.add(playerList.get(i).getName());
        }
        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.d("item", "itemSelected");
                // The chosen name is matched back to a player by name; with duplicate names the
                // last match wins, and with no match the id stays empty.
                uniqueIdSelect = "";
                for (int i = 0; i < playerList.size(); i++)
                {
                    if (arrayAdapter.getItem(which).equals(playerList.get(i).getName()))
                    {
                        uniqueIdSelect = playerList.get(i).getUniqueId();
                    }
                }
                // Its reply comes back through onResponse, where code 13 applies uniqueIdSelect
                // and then sends the leave request.
                RequestManager.changeAdmin(getContext(), tournamentId, uniqueIdSelect, PreparingTournamentFragment.this);
            }
        });
        builderSingle.show();
    }

    /**
     * A dialog is built on every tap, but it is shown only for a filled slot that is not this
     * device's own player. Example: with 3 players, tapping player5 gives position 4, which
     * exceeds 2, so nothing appears.
     */
    private void showUserDetail(int position)
    {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_user_detail);
        dialog.setTitle("User detail");
        this.reportPosition = position;
        if (position <= playerList.size() - 1 && !playerList.get(position).getUniqueId().equals(Utils.getUniqueId(getContext())))
        {
            TextView nameTv = (TextView) dialog.findViewById(R.id.user_detail_name);
            TextView statsTv = (TextView) dialog.findViewById(R.id.user_detail_stats);
            nameTv.setText(playerList.get(position).getName());
            statsTv.setText("Player stats:\n" + playerList.get(position).getPlayerStats());
            // Only the owner sees the kick button; report and cancel are available to everyone.
            if (Utils.getUniqueId(getContext()).equals(tournament.getUniqueId()))
                dialog.findViewById(R.id.user_detail_kick).setVisibility(View.VISIBLE);
            else
                dialog.findViewById(R.id.user_detail_kick).setVisibility(View.GONE);
            ((ImageView) dialog.findViewById(R.id.user_detail_avatar)).setImageResource(Constant.AVATARS[playerList.get(position).getImageId()]);
            dialog.findViewById(R.id.user_detail_report).setOnClickListener(this);
            dialog.findViewById(R.id.user_detail_cancel).setOnClickListener(this);
            dialog.findViewById(R.id.user_detail_kick).setOnClickListener(this);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.user_detail_name), Utils.TextView);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.user_detail_stats), Utils.TextView);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.user_detail_report), Utils.Button);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.user_detail_cancel), Utils.Button);
            Utils.setFonts(getContext(), dialog.findViewById(R.id.user_detail_kick), Utils.Button);
            dialog.show();
        }
    }

    /**
     * Assumes position is within playerList; it is reached from the detail dialog or from the menu
     * with index 0.
     */
    private void reportUser(int position)
    {
        this.dialog = new Dialog(getContext());
        this.dialog.setContentView(R.layout.dialog_report_user);
        this.dialog.setTitle(playerList.get(position).getName());
        reportDetail = (EditText) dialog.findViewById(R.id.report_detail_ed);
        dialog.findViewById(R.id.report_submit_btn).setOnClickListener(this);
        dialog.findViewById(R.id.report_cancel_btn).setOnClickListener(this);
        this.userUniqueId = playerList.get(position).getUniqueId();
        // When the target is the owner, the hint changes to an admin complaint, and onClick later
        // sends the report with the owner-specific numbers.
        if (userUniqueId.equals(tournament.getUniqueId()))
            reportDetail.setHint("Report admin here for not organizing the tournament well...");
        Utils.setFonts(getContext(), dialog.findViewById(R.id.report_detail_ed), Utils.EditText);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.report_submit_btn), Utils.Button);
        Utils.setFonts(getContext(), dialog.findViewById(R.id.report_cancel_btn), Utils.Button);
        // The dialog is built either way but shown only when the target is not this device.
        if (userUniqueId.equals(Utils.getUniqueId(getContext())))
            Toast.makeText(getContext(), "You cannot report yourself!", Toast.LENGTH_SHORT).show();
        else
            dialog.show();
    }

    /**
     * The player's unique id is captured for the Yes handler, as a refresh may reorder playerList
     * while the dialog is open. The kick request goes out only after confirmation, and its reply
     * comes back as method 14.
     */
    private void kickUser(final int position)
    {
        // Reads the player by position while the list still matches the tapped slot.
        final String uniqueId = playerList.get(position).getUniqueId();
        // init alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(playerList.get(position).getName());
        builder.setMessage("Are you sure that you want to kick the user ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                RequestManager.kickUser(getContext(), tournamentId, uniqueId, PreparingTournamentFragment.this);
                dialog.dismiss();
            }
        });
        // A null listener lets "No" simply close the dialog without sending anything.
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("Destroy", "destroy");
        // Closing the socket here stops this device from receiving room updates once the fragment
        // is gone; off then removes the "update" listener registered in onCreateView.
        mSocket.disconnect();
        mSocket.off(); // turns off all of the listeners
    }
}
