/*
 * Binds CategoryFragment to the INTERVIEWS news category, fixed through the superclass
 * constructor.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class InterviewsFragment extends CategoryFragment {

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public InterviewsFragment() {
        super(NewsCategory.INTERVIEWS);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
