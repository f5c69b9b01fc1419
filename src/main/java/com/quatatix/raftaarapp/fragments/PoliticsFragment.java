/*
 * Shows the politics category by passing NewsCategory.POLITICS to CategoryFragment, which builds
 * the list, loads posts and handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class PoliticsFragment extends CategoryFragment {

    public PoliticsFragment() {
        super(NewsCategory.POLITICS);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
