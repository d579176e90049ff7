package com.db.freetournamentclashroyale.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.db.freetournamentclashroyale.utils.OnActionBarStatusListener;
import com.google.android.gms.ads.AdView;

public class FTFragment extends Fragment {
    protected View view;
    protected OnActionBarStatusListener mActionBar;
    private AdView mAdView;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onAttach(Context activity) {
        super.onAttach((Activity) activity);
        try {
            mActionBar = (OnActionBarStatusListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHomeButtonClickedListener");
        }

    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        Log.d("LifeCycle", "onDestroy");
        mActionBar.onTitleChange("Free Tournaments");
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycle", "onResume");
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        Log.d("LifeCycle", "onPause");
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
}
