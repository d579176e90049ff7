/*
 * Lets the user turn notifications for four gem amounts on or off with switches. When the view is
 * built, each switch's saved state is restored from preferences. Every toggle goes through
 * onCheckedChanged to updateSettings, which subscribes to or leaves the Firebase Cloud Messaging
 * topic named after the amount. It then saves the new state under the same preference key that the
 * view reads at start.
 */
package com.db.freetournamentclashroyale.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.suke.widget.SwitchButton;

public class SettingsFragment extends FTFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        SwitchButton switch100gems = (SwitchButton) view.findViewById(R.id.switch_100_gems);
        SwitchButton switch500gems = (SwitchButton) view.findViewById(R.id.switch_500_gems);
        SwitchButton switch2000gems = (SwitchButton) view.findViewById(R.id.switch_2000_gems);
        SwitchButton switch10000gems = (SwitchButton) view.findViewById(R.id.switch_10000_gems);

        switch100gems.setOnCheckedChangeListener(this);
        switch500gems.setOnCheckedChangeListener(this);
        switch2000gems.setOnCheckedChangeListener(this);
        switch10000gems.setOnCheckedChangeListener(this);

        // Each key defaults to false, so a switch starts off until the user has turned it on once.
        switch100gems.setChecked(Utils.getPreferences(getActivity(),"100gems",false));
        switch500gems.setChecked(Utils.getPreferences(getActivity(),"500gems",false));
        switch2000gems.setChecked(Utils.getPreferences(getActivity(),"2000gems",false));
        switch10000gems.setChecked(Utils.getPreferences(getActivity(),"10000gems",false));

        return view;
    }


    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch id maps to its amount string, and any id not listed here is ignored.
        switch (view.getId()){
            case R.id.switch_100_gems:{
                updateSettings("100",isChecked);
                break;
            }
            case R.id.switch_500_gems:{
                updateSettings("500",isChecked);
                break;
            }
            case R.id.switch_2000_gems:{
                updateSettings("2000",isChecked);
                break;
            }
            case R.id.switch_10000_gems:{
                updateSettings("10000",isChecked);
                break;
            }
        }
    }

    // Subscribes to or leaves the topic and remembers the choice
    private void updateSettings(String type,boolean isChecked) {
        // The topic name is the bare amount, for example "500".
        if(isChecked) FirebaseMessaging.getInstance().subscribeToTopic(type);
        else FirebaseMessaging.getInstance().unsubscribeFromTopic(type);

        // The key is the amount followed by "gems", so "500" gives "500gems", which matches the
        // key onCreateView reads for that switch.
        Utils.savePreferences(getActivity(),(type+"gems"),isChecked);
    }

    /**
     * This is required by View.OnClickListener, and clicks do nothing here.
     */
    @Override
    public void onClick(View view) {
    }
}
