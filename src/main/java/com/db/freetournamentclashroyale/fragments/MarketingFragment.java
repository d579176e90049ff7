/*
 * Shows one marketing banner in detail: a title, a description, a button label and an image loaded
 * from a URL, all taken from a Marketing object that onCreateView reads back from the fragment's
 * arguments. Tapping the button passes the banner's action link and the hosting activity to
 * DbLibMarketing.goToWebsite.
 */
package com.db.freetournamentclashroyale.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.freetournamentclashroyale.R;
import com.db.freetournamentclashroyale.data.Marketing;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import talravan.marketing.DbLibMarketing;

public class MarketingFragment extends FTFragment {
    private Marketing marketing;
    private String placeToGo="";
    /**
     * The framework uses this no-arg constructor when it recreates the fragment; marketing then
     * comes from the arguments.
     */
    public MarketingFragment(){

    }

    /**
     * Stores the banner under the "marketing" argument key, and onCreateView reads it back with
     * that exact key, so the two keys must stay the same.
     */
    @SuppressLint("ValidFragment")
    public MarketingFragment(Marketing marketing){
        this.marketing=marketing;
        keepArgument("marketing", marketing);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_marketing,null,false);
        marketing = (Marketing) getArguments().getSerializable("marketing");

        ((TextView) view.findViewById(R.id.banner_detail_button)).setText(marketing.getButtonName());
        ((TextView) view.findViewById(R.id.banner_detail_description)).setText(marketing.getDescription());
        ((TextView) view.findViewById(R.id.banner_detail_title)).setText(marketing.getTitle());
        // R.drawable.cover is the placeholder the image view shows until the drawable from the URL
        // is set.
        UrlImageViewHelper.setUrlDrawable((ImageView) view.findViewById(R.id.banner_detail_image),
                marketing.getImageUrl(),R.drawable.cover);

        // This is captured once each time the view is created, and the click listener below reads
        // this field rather than the Marketing object.
        placeToGo=marketing.getActionLink();

        view.findViewById(R.id.banner_detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbLibMarketing.goToWebsite(getActivity(), placeToGo);

            }
        });
        return view;
    }
}
