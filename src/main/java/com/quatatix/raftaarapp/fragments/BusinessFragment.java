/*
 * Shows the business category by passing NewsCategory.BUSINESS to CategoryFragment, which builds
 * the list, loads posts and handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class BusinessFragment extends CategoryFragment {

    public BusinessFragment() {
        super(NewsCategory.BUSINESS);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
