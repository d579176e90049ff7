package com.db.freetournamentclashroyale.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.freetournamentclashroyale.data.League;

import java.util.ArrayList;

/**
 * A league row: rank and player above, points and details below. It shows the caller's list as it is, so rows added to that list appear on the next
 * notify call.
 */
public class LeagueAdapter extends ArrayAdapter<League> {

    public LeagueAdapter(ArrayList<League> list, Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        League item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getNr() + ". " + item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getPoints() + " points, " + item.getSubtitle());
        return row;
    }
}
