/*
 * Shows a maintenance screen with a message supplied by the screen that opens it. The
 * message-taking constructor stores it as the argument description, and onCreateView reads it back
 * from the arguments rather than from the field.
 */
package com.db.freetournamentclashroyale.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.utils.Utils;
import com.db.freetournamentclashroyale.views.StrokeTextView;

/**
 * Maintenance fragment
 */
public class MaintenanceFragment extends FTFragment {

    private String isFixingDescription;

    /**
     * Used when the framework re-creates the fragment; the description then comes from the arguments.
     */
    public MaintenanceFragment() {
        isFixingDescription = "";
    }

    @SuppressLint("ValidFragment")
    public MaintenanceFragment(String isFixingDescription) {
        this.isFixingDescription = isFixingDescription;
        // Stores the message under the same key that onCreateView reads.
        keepArgument("description", isFixingDescription);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_maintenance, container, false);
        // Overwrites whatever a constructor set, so arguments without a description leave the
        // field null.
        isFixingDescription = (String) getArguments().getSerializable("description");

        ((StrokeTextView)view.findViewById(R.id.mainteance_description_tv)).setText(isFixingDescription);

        Utils.setFonts(getContext(), view.findViewById(R.id.mainteance_title_tv), Utils.TextView);
        Utils.setFonts(getContext(), view.findViewById(R.id.mainteance_description_tv), Utils.TextView);

        return view;
    }
}
