/*
 * Loads a tournament's bracket and draws it: a round label wherever the round number changes, then
 * one row per match with a SpotButton for each player. onCreateView asks for the bracket with
 * method 16. A tap by the admin, once confirmed, sends setMatchWinner with method 25, and that
 * answer makes onResponse fetch the bracket again, so the screen always redraws from the server's
 * state. The tournament travels in the fragment arguments so it survives re-creation, and view and
 * tournament are shared by the response and click handlers.
 */
package com.db.freetournamentclashroyale.fragments.ft_tournaments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.data.FTTournament;
import com.db.freetournamentclashroyale.data.FTTournamentDetail;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.utils.Constant;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.db.freetournamentclashroyale.views.SpotButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bracket of a started tournament: rounds of 4, 2 and 1 matches. The admin taps the winner of
 * each match; the final's winner ends the tournament.
 */
public class BracketTournamentFragment extends FTFragment implements OnResponseListener, View.OnClickListener {

    /**
     * Set from the arguments in onCreateView; onResponse and onClick read its id and admin unique
     * id.
     */
    private FTTournament tournament;

    /**
     * The system uses this constructor on re-creation, and the tournament then comes from the
     * arguments.
     */
    public BracketTournamentFragment() {
    }

    @SuppressLint("ValidFragment")
    public BracketTournamentFragment(FTTournament tournament) {
        this.tournament = tournament;
        keepArgument("tournament", tournament);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bracket_tournament, container, false);
        // This must come before getBracket, because every response and click reads tournament.
        tournament = (FTTournament) getArguments().getSerializable("tournament");
        mActionBar.onTitleChange(tournament.getName());
        Utils.setFonts(getContext(), view.findViewById(R.id.bracket_winner), Utils.TextView);
        RequestManager.getBracket(getContext(), tournament.getId(), this);
        return view;
    }

    @Override
    public void onResponse(String response, int method, boolean success) {
        // nothing to show once the user has left this screen
        if (!success || !isAdded())
            return;
        // 25: a winner was recorded, so the bracket is loaded again; 16: the bracket itself
        if (method == 25) {
            // After a winner is recorded, the rows are not patched locally; a fresh bracket from
            // the server replaces them.
            RequestManager.getBracket(getContext(), tournament.getId(), this);
            return;
        }
        try {
            // The answer must be an object with a matches array, an int status and, when status is
            // 2, a winner string. A missing key throws JSONException, and whatever rows were added
            // before it stay on screen.
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("matches");
            LinearLayout content = (LinearLayout) view.findViewById(R.id.bracket_content);
            // Clearing first makes a reload replace the old rows instead of appending a second
            // copy.
            content.removeAllViews();
            // Starting at 0 gives the first match a label. Later labels appear only where a
            // match's round differs from the one before, so matches should arrive grouped by
            // round: rounds 1,1,1,1,2,2,3 give three labels, while 1,2,1 would label round 1
            // twice.
            int round = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject m = jsonArray.getJSONObject(i);
                FTTournamentDetail match = new FTTournamentDetail(m.getInt("id"), m.getInt("tournament_id"),
                        m.getString("player1"), m.getString("player2"), m.getInt("player1_score"), m.getInt("player2_score"),
                        m.getString("player1_unique_id"), m.getString("player2_unique_id"),
                        m.getInt("player1_image_id"), m.getInt("player2_image_id"), m.getString("winner"), m.getInt("round"));
                if (match.getRound() != round) {
                    round = match.getRound();
                    TextView label = new TextView(getContext());
                    label.setText("Round " + round);
                    content.addView(label);
                }
                // The row is inflated against content for its layout params but not attached;
                // addView below attaches it.
                View row = getLayoutInflater().inflate(R.layout.row_bracket_match, content, false);
                showPlayer(row, R.id.match_player1, R.id.match_player1_text, match, match.getPlayer1(),
                        match.getPlayer1UniqueId(), match.getPlayer1ImageId(), match.getPlayer1Score());
                showPlayer(row, R.id.match_player2, R.id.match_player2_text, match, match.getPlayer2(),
                        match.getPlayer2UniqueId(), match.getPlayer2ImageId(), match.getPlayer2Score());
                content.addView(row);
            }
            ((TextView) view.findViewById(R.id.bracket_winner)).setText(jsonObject.getInt("status") == 2
                    ? "Winner: " + jsonObject.getString("winner") : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A place not filled yet has an empty unique id and shows the empty avatar.
     */
    private void showPlayer(View row, int spotId, int textId, FTTournamentDetail match, String name, String uniqueId, int imageId, int score) {
        // Each player spot keeps the name, unique id and avatar index that onClick and its dialog
        // read back later.
        SpotButton spot = (SpotButton) row.findViewById(spotId);
        spot.setName(name);
        spot.setUniqueId(uniqueId);
        // The avatar index is read back from the spot on the next line, so imageId must be a valid
        // index into Constant.AVATARS.
        spot.setImageId(uniqueId.equals("") ? 8 : imageId);
        spot.setImageResource(Constant.AVATARS[spot.getImageId()]);
        // The match rides on the spot as its tag, which is how onClick knows the match's players
        // and winner without a lookup.
        spot.setTag(match);
        spot.setOnClickListener(this);
        ((TextView) row.findViewById(textId)).setText(uniqueId.equals("") ? "Waiting..." : name + "  " + score);
    }

    @Override
    public void onClick(View v) {
        // Only showPlayer sets this listener, and only on SpotButtons, so the cast holds.
        final SpotButton spot = (SpotButton) v;
        final FTTournamentDetail match = (FTTournamentDetail) v.getTag();
        // Only the admin records a winner, once per match, and only when both players are there.
        if (!tournament.getUniqueId().equals(Utils.getUniqueId(getContext())) || match.getPlayer1UniqueId().equals("")
                || match.getPlayer2UniqueId().equals("") || !match.getWinner().equals(""))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(spot.getName());
        builder.setMessage("Did " + spot.getName() + " win this match?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped spot's unique id is sent as the winner. The answer returns to
                // onResponse as method 25, which reloads the bracket.
                RequestManager.setMatchWinner(getContext(), match.getId(), spot.getUniqueId(), BracketTournamentFragment.this);
            }
        });
        // Answering No only closes the dialog; nothing is sent.
        builder.setNegativeButton("No", null);
        builder.show();
    }
}
