/*
 * The message reaches the screen through the fragment's arguments, not the field. The one-argument
 * constructor stores it with keepArgument, and onCreateView reads it back, so the text survives
 * when the system rebuilds the fragment through the no-argument constructor. The button gives the
 * hosting activity to DbLibMarket.rate.
 */
package com.db.freetournamentclashroyale.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.utils.Utils;

import talravan.marketing.DbLibMarket;

/**
 * Tells the user that a newer version is out and opens its store page.
 */
public class UpdateVersionFragment extends FTFragment {

    private String message;

    /**
     * The system uses this constructor when it re-creates the fragment; the real text then comes
     * from the arguments in onCreateView.
     */
    public UpdateVersionFragment() {
        message = "";
    }

    @SuppressLint("ValidFragment")
    public UpdateVersionFragment(String message) {
        this.message = message;
        keepArgument("message", message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_update_version, container, false);
        // The arguments must hold "message", as the one-argument constructor stores it; this value
        // replaces whatever the constructor set.
        message = (String) getArguments().getSerializable("message");

        ((TextView) view.findViewById(R.id.update_version_message)).setText(message);
        view.findViewById(R.id.update_version_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbLibMarket.rate(getActivity());
            }
        });

        Utils.setFonts(getContext(), view.findViewById(R.id.update_version_message), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.update_version_update_btn), Utils.Button);

        return view;
    }
}
