/*
 * Binds CategoryFragment to the INTERNATIONAL news category, fixed through the superclass
 * constructor.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class InternationalFragment extends CategoryFragment {

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public InternationalFragment() {
        super(NewsCategory.INTERNATIONAL);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
