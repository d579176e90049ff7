/*
 * Base fragment that requires its host activity to implement OnActionBarStatusListener and keeps
 * that listener so subclasses can change the title. On destroy it sets the title back to "Free
 * Tournaments". It forwards pause, resume and destroy to an ad banner when one is set.
 * keepArgument stores a single value in the fragment's arguments.
 */
package com.db.freetournamentclashroyale.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.db.freetournamentclashroyale.utils.OnActionBarStatusListener;
import com.google.android.gms.ads.AdView;

import java.io.Serializable;

public class FTFragment extends Fragment {
    protected View view;
    protected OnActionBarStatusListener mActionBar;
    private AdView mAdView;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onAttach(Context activity) {
        // The Context is cast to Activity before the listener check, so a host that is not an
        // Activity fails here with a plain ClassCastException.
        super.onAttach((Activity) activity);
        try {
            mActionBar = (OnActionBarStatusListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnActionBarStatusListener");
        }

    }


    /**
     * Keeps what the screen shows in its arguments, which the framework hands back when it
     * re-creates the fragment.
     */
    protected void keepArgument(String key, Serializable value) {
        // A fresh Bundle replaces any earlier arguments, so only the key stored by the latest call
        // survives.
        Bundle arguments = new Bundle();
        arguments.putSerializable(key, value);
        setArguments(arguments);
    }

    @Override
    public void onDestroy() {
        // Ad calls are guarded because the banner may not be set.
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
