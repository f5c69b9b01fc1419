/*
 * Shows the entertainment category by passing NewsCategory.ENTERTAINMENT to CategoryFragment,
 * which builds the list, loads posts and handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class EntertainmentFragment extends CategoryFragment {

    public EntertainmentFragment() {
        super(NewsCategory.ENTERTAINMENT);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
