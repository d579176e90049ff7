/*
 * Collects a new tournament's name, tag, description, password, link and a gem tier from a form,
 * and sends them through RequestManager.postTournament when Post is pressed. The views are looked
 * up once in onCreateView but read only at click time, so whatever is on screen when Post is
 * pressed is what goes out. A successful response pops this fragment off the back stack, while a
 * failed one leaves the form as it was filled in.
 */
package com.db.freetournamentclashroyale.fragments.cr_tournaments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.fragments.FTFragment;
import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;

public class PostTournamentFragment extends FTFragment{

    private EditText name, tag, description, password, link;
    private Button post;
    private RadioButton g100, g500, g2000, g10000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_tournament,null,false);
        mActionBar.onTitleChange("Post Tournament");

        name = view.findViewById(R.id.post_tournament_name);
        tag = view.findViewById(R.id.post_tournament_tag);
        description = view.findViewById(R.id.post_tournament_description);
        password = view.findViewById(R.id.post_tournament_password);
        link = view.findViewById(R.id.post_tournament_link);
        post = view.findViewById(R.id.post_tournament_post);
        g100 = view.findViewById(R.id.radioButton_100);
        g500 = view.findViewById(R.id.radioButton_500);
        g2000 = view.findViewById(R.id.radioButton_2000);
        g10000 = view.findViewById(R.id.radioButton_10000);

        // Each text field, the button and the four radio buttons get the app font; the third
        // argument picks which widget style Utils applies.
        Utils.setFonts(getContext(),name,Utils.EditText);
        Utils.setFonts(getContext(),tag,Utils.EditText);
        Utils.setFonts(getContext(),description,Utils.EditText);
        Utils.setFonts(getContext(),password,Utils.EditText);
        Utils.setFonts(getContext(),link,Utils.EditText);
        Utils.setFonts(getContext(),post,Utils.Button);
        Utils.setFonts(getContext(),g100,Utils.RadioButton);
        Utils.setFonts(getContext(),g500,Utils.RadioButton);
        Utils.setFonts(getContext(),g2000,Utils.RadioButton);
        Utils.setFonts(getContext(),g10000,Utils.RadioButton);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gem value is the first checked button in ascending order, so with 2000
                // checked the chain passes 100 and 500 and yields 2000; with none checked it sends
                // 0.
                int gems = g100.isChecked() ? 100 : g500.isChecked() ? 500 : g2000.isChecked() ? 2000 : g10000.isChecked() ? 10000 : 0;
                // Every field goes out as its current string, so an empty field is sent as an
                // empty string.
                RequestManager.postTournament(getContext(), name.getText().toString(), tag.getText().toString(),
                        description.getText().toString(), password.getText().toString(), link.getText().toString(), gems,
                        new OnResponseListener() {
                            // Only the success flag is used here; the response body and the method
                            // code are not read.
                            @Override
                            public void onResponse(String response, int method, boolean success) {
                                // back to the list, which loads again with the new tournament
                                if (success)
                                    getFragmentManager().popBackStack();
                            }
                        });
            }
        });

        return view;
    }
}
