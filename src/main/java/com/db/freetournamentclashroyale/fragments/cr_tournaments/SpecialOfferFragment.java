/*
 * Builds a screen at run time from a JSON description: each entry of its "views" array becomes a
 * text line, a link button or a progress bar, stacked in one container in array order. The JSON
 * string is handed to the constructor, kept as an argument, read back in onCreateView and parsed
 * by updateContent, which fills the container before the view is returned. Buttons send their
 * clicks back to this fragment, which opens each button's stored URL in whatever app handles it.
 */
package com.db.freetournamentclashroyale.fragments.cr_tournaments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.views.DButton;
import com.db.freetournamentclashroyale.views.ProgressView;

import talravan.graphics.DbLibGraphics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferFragment extends FTFragment implements View.OnClickListener{
    private String jsonString;
    private LinearLayout contentView;
    /**
     * Layouts shared by all generated children: text rows are full width and as tall as their
     * text, while buttons and progress views are full width and 50 dp tall.
     */
    private LinearLayout.LayoutParams textViewParams, buttonViewParams;

    public SpecialOfferFragment() {
    }

    @SuppressLint("ValidFragment")
    public SpecialOfferFragment(String jsonString) {
        this.jsonString = jsonString;
        // Kept under "json" so onCreateView can read it back from the arguments even when this
        // field is empty after the fragment is re-created.
        keepArgument("json", jsonString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_special_offer,container,false);
        // Overwrites the field with the value saved under "json"; if that is null, updateContent
        // adds no views.
        jsonString = (String) getArguments().getSerializable("json");
        contentView = view.findViewById(R.id.special_offer_content_view);

        textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DbLibGraphics.dpToPxInt(getContext(),50));
        Log.d("Json", ""+jsonString);
        // onCreateView runs on the UI thread, so runOnUiThread executes updateContent at once and
        // the container is filled before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateContent();
            }
        });
        return view;
    }

    private void updateContent(){

        if (jsonString!=null){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray views = jsonObject.getJSONArray("views");

                // Entries are handled in order, so array order is on-screen order; a missing key
                // throws JSONException, which ends the loop and leaves the views already added in
                // place.
                for (int i=0; i<views.length(); i++){

                    int type = views.getJSONObject(i).getInt("type");
                    if (type==1){
                        final TextView textView = new TextView(getContext());
                        textView.setText(views.getJSONObject(i).getString("textview_text"));
                        textView.setTextColor(Color.parseColor(views.getJSONObject(i).getString("textview_text_color")));
                        textView.setTextSize(views.getJSONObject(i).getInt("textview_text_size"));
                        textView.setLayoutParams(textViewParams);
                        textView.setTextColor(Color.WHITE);
                        Log.d("TTT", views.getJSONObject(i).getString("textview_text")+"");
                        contentView.addView(textView);
                    }else if (type==2){
                        DButton dButton = new DButton(getContext());
                        dButton.setText(views.getJSONObject(i).getString("button_title"));
                        dButton.setUrl(views.getJSONObject(i).getString("button_action"));
                        dButton.setBackgroundColor(Color.parseColor(views.getJSONObject(i).getString("button_background_color")));
                        dButton.setTextColor(Color.parseColor(views.getJSONObject(i).getString("button_text_color")));
                        dButton.setLayoutParams(buttonViewParams);
                        dButton.setOnClickListener(this);
                        contentView.addView(dButton);
                    }else {

                        // Any type other than 1 or 2 lands here, so an entry with type 3 or 0
                        // alike becomes a progress bar filled to progress_current out of
                        // progress_max.
                        ProgressView progressView = new ProgressView(getContext());
                        progressView.setMaxScore(views.getJSONObject(i).getInt("progress_max"));
                        progressView.setScore(views.getJSONObject(i).getInt("progress_current"));
                        progressView.setProgressColor(views.getJSONObject(i).getString("progress_color"));
                        progressView.setFillColor(views.getJSONObject(i).getString("progress_fill_color"));
                        progressView.setLayoutParams(buttonViewParams);
                        contentView.addView(progressView);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the generated DButtons register this listener, so the cast holds; the URL taken from
     * button_action is opened with ACTION_VIEW.
     */
    @Override
    public void onClick(View v) {
        DButton button = (DButton) v;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getUrl()));
        startActivity(intent);
    }
}
