/*
 * Shows the sports category by passing NewsCategory.SPORTS to CategoryFragment, which builds the
 * list, loads posts, handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class SportsFragment extends CategoryFragment {

    public SportsFragment() {
        super(NewsCategory.SPORTS);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
