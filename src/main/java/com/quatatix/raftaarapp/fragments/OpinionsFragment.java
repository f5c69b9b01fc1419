/*
 * Shows the opinions category by passing NewsCategory.OPINIONS to CategoryFragment, which builds
 * the list, loads posts and handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class OpinionsFragment extends CategoryFragment {

    public OpinionsFragment() {
        super(NewsCategory.OPINIONS);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
