/*
 * Shows the health category by passing NewsCategory.HEALTH to CategoryFragment, which builds the
 * list, loads posts, handles load-more.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;

import com.quatatix.raftaarapp.utilities.NewsCategory;

public class HealthFragment extends CategoryFragment {

    public HealthFragment() {
        super(NewsCategory.HEALTH);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
