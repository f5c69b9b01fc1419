/*
 * Builds the home page as a list of sections, one per category in SECTIONS order. onCreateView
 * attaches an adapter to the still-empty mSections and starts LoadSections. That task fetches the
 * ads once on a background thread, then fetches each category's posts in turn. onPostExecute
 * replaces mSections with the result on the main thread, refreshes the adapter and hides the
 * progress bar. If no ads arrive, the page ends up with no sections.
 */
package com.quatatix.raftaarapp.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.adapters.homescreen.SectionRecyclerViewAdapter;
import com.quatatix.raftaarapp.models.Ad;
import com.quatatix.raftaarapp.models.SectionModel;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.NewsCategory;
import com.quatatix.raftaarapp.wordpress_handlers.WordPressPostsHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page: one section per category, in the drawer's order, each with the category's
 * newest posts and an ad.
 */
public class HomeFragment extends Fragment {

    /**
     * This order sets both the order of the sections on screen and the index used to pick each
     * section's ad.
     */
    private static final NewsCategory[] SECTIONS = {
            NewsCategory.HEADLINES, NewsCategory.POLITICS, NewsCategory.OPINIONS,
            NewsCategory.INTERVIEWS, NewsCategory.BUSINESS, NewsCategory.HEALTH,
            NewsCategory.ENTERTAINMENT, NewsCategory.SPORTS, NewsCategory.INTERNATIONAL};

    /**
     * The adapter is given this list itself. LoadSections refills it on the main thread and then
     * notifies the adapter.
     */
    private final ArrayList<SectionModel> mSections = new ArrayList<>();
    private SectionRecyclerViewAdapter mAdapter;
    private ProgressBar mProgressBar;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        mProgressBar = rootView.findViewById(R.id.home_progress);
        RecyclerView recyclerView = rootView.findViewById(R.id.home_sections);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SectionRecyclerViewAdapter(getActivity(), mSections);
        recyclerView.setAdapter(mAdapter);
        new LoadSections(getActivity()).execute();
        return rootView;
    }

    /**
     * WordPressPostsHandler.getNewsSync blocks, so the sections are fetched off the main thread.
     */
    private class LoadSections extends AsyncTask<Void, Void, List<SectionModel>> {

        /**
         * Captured when the task is created and passed to each WordPressPostsHandler built in the
         * background.
         */
        private final Activity activity;

        LoadSections(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected List<SectionModel> doInBackground(Void... voids) {
            List<SectionModel> sections = new ArrayList<>();
            List<Ad> ads = null;
            try {
                // execute() runs the request on this background thread. A thrown IOException
                // leaves ads null, and Retrofit's body() is also null for an unsuccessful
                // response.
                ads = WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class)
                        .getAds().execute().body();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // SectionRecyclerViewAdapter needs an ad for every section.
            if (ads == null || ads.isEmpty()) {
                return sections;
            }
            // Makes one blocking getNewsSync call per category, in order. Ads cycle by index: with
            // 3 ads, sections 0 to 8 get ads 0, 1, 2, 0, 1, 2, 0, 1, 2.
            for (int i = 0; i < SECTIONS.length; i++) {
                sections.add(new SectionModel(SECTIONS[i].toString(),
                        new WordPressPostsHandler(activity, SECTIONS[i]).getNewsSync(),
                        ads.get(i % ads.size())));
            }
            return sections;
        }

        @Override
        protected void onPostExecute(List<SectionModel> sections) {
            // Clearing first stops a repeat run from doubling the sections. An empty result still
            // hides the progress bar.
            mSections.clear();
            mSections.addAll(sections);
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
