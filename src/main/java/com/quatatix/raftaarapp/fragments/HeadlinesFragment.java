/*
 * Shows the headlines category by passing NewsCategory.HEADLINES to CategoryFragment, which builds
 * the list, loads posts and handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class HeadlinesFragment extends CategoryFragment {

    public HeadlinesFragment() {
        super(NewsCategory.HEADLINES);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
