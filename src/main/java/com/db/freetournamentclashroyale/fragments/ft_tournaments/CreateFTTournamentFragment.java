/*
 * Form for creating a tournament from a title, a description and, when the switch is on, a
 * password. The switch only toggles whether the password field is visible. The create button
 * checks the fields in order and sends them with RequestManager.createTournament, using mode 1
 * when the switch is on and 0 otherwise. On success it replaces this screen with the tournament
 * list. While the request runs, the progress HUD is shown and the button is disabled, so it takes
 * no second tap.
 */
package com.db.freetournamentclashroyale.fragments.ft_tournaments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.suke.widget.SwitchButton;

public class CreateFTTournamentFragment extends FTFragment{

    //components
    private EditText titleEd;
    private EditText descriptionEd;
    private EditText passwordEd;
    private TextView privateTv;

    private SwitchButton switchButton;

    private Button  createNowBtn;

    //progress
    private KProgressHUD progressHUD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_fttournament, container, false);

        //set title
        mActionBar.onTitleChange("Create Tournament");

        //components
        titleEd = (EditText)view.findViewById(R.id.create_tournament_title);
        descriptionEd = (EditText)view.findViewById(R.id.create_tournament_desription);
        passwordEd = (EditText)view.findViewById(R.id.create_tournament_password);
        privateTv = (TextView)view.findViewById(R.id.create_tournament_private_label);
        switchButton = (SwitchButton)view.findViewById(R.id.create_tournament_private_switch);
        createNowBtn = (Button)view.findViewById(R.id.create_tournament_create_now);

        //set font
        Utils.setFonts(getContext(), titleEd, Utils.EditText);
        Utils.setFonts(getContext(), descriptionEd, Utils.EditText);
        Utils.setFonts(getContext(), passwordEd, Utils.EditText);
        Utils.setFonts(getContext(), privateTv, Utils.TextView);
        Utils.setFonts(getContext(), createNowBtn, Utils.Button);

        //progress hud
        progressHUD = new KProgressHUD(getActivity());


        //set fitler to private
        passwordEd.setVisibility(View.GONE);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final SwitchButton view, boolean isChecked) {
                if (isChecked){
                    passwordEd.setVisibility(View.VISIBLE);
                }else{
                    passwordEd.setVisibility(View.GONE);
                }
            }
        });

        createNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so an empty title is reported
                // even when the description is empty too; only an exactly empty string fails, so a
                // single space passes.
                if(titleEd.getText().toString().equals("")){
                    Toast.makeText(getContext(), "Title can't be empty!", Toast.LENGTH_SHORT).show();
                }else if(descriptionEd.getText().toString().equals("")){
                    Toast.makeText(getContext(), "Description can't be empty!", Toast.LENGTH_SHORT).show();
                }else if(switchButton.isChecked() && passwordEd.getText().toString().equals("")){
                    Toast.makeText(getContext(), "Password can't be empty!", Toast.LENGTH_SHORT).show();
                }else{
                    // Mode is 1 when the switch is on and 0 otherwise; the server receives no
                    // other value.
                    int mode = 0;
                    if(switchButton.isChecked()){
                        mode = 1;
                    }
                    progressHUD.show();
                    createNowBtn.setEnabled(false);
                    // The password text is sent even when the switch is off, since turning the
                    // switch off only hides the field, which may still hold text typed earlier.
                    RequestManager.createTournament(getContext(), titleEd.getText().toString(), descriptionEd.getText().toString(), mode , passwordEd.getText().toString(), new OnResponseListener() {
                        @Override
                        public void onResponse(String response, int method, boolean success) {

                            Log.d("response", ""+response);
                            // The HUD is dismissed and the button re-enabled before the isAdded
                            // check, so both reset even when the screen is gone.
                            progressHUD.dismiss();
                            createNowBtn.setEnabled(true);
                            // nothing more once the user has left this screen
                            if(!isAdded())
                                return;
                            if(success){
                                // No back-stack entry is added for this replace, so pressing back
                                // does not reverse it. With the app in the background, the list
                                // is there on the user's return.
                                getFragmentManager().beginTransaction().replace(R.id.main_container, new ListFTTournamentsFragment()).commitAllowingStateLoss();
                            }else{
                                // Any failure reported by the callback gives this one generic
                                // message, and the form keeps its input for another try.
                                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        return view;
    }
}
