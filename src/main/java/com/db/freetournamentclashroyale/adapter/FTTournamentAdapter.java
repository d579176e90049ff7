package com.db.freetournamentclashroyale.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.freetournamentclashroyale.data.FTTournament;

import java.util.ArrayList;

/**
 * An app tournament: its name above, its description below. It shows the caller's list as it is, so rows added to that list appear on the next
 * notify call.
 */
public class FTTournamentAdapter extends ArrayAdapter<FTTournament> {

    public FTTournamentAdapter(ArrayList<FTTournament> list, Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        FTTournament item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
