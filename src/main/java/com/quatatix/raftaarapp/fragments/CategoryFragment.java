/*
 * Shows one category's posts in a RecyclerView. onCreateView builds an empty list, hands that same
 * list to NewsListAdapter and to LoadMorePostsHelper, and starts the helper. The adapter reports
 * load-more taps through onClickLoadMore, which asks the helper for more. Subclasses choose only
 * the category, through the constructor.
 */
package com.quatatix.raftaarapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.adapters.newscategories.NewsListAdapter;
import com.quatatix.raftaarapp.models.News;
import com.quatatix.raftaarapp.utilities.LoadMorePostsHelper;
import com.quatatix.raftaarapp.utilities.NewsCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A category page: the category's posts, page by page, with a load-more button. The nine
 * category fragments differ only in their category.
 */
public abstract class CategoryFragment extends Fragment implements NewsListAdapter.Callbacks {

    /**
     * Set once by the subclass constructor and handed to LoadMorePostsHelper.
     */
    private final NewsCategory mNewsCategory;
    private ProgressBar mProgressBar;
    private LoadMorePostsHelper mLoadMorePostsHelper;

    protected CategoryFragment(NewsCategory newsCategory) {
        mNewsCategory = newsCategory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        mProgressBar = rootView.findViewById(R.id.category_progress);
        RecyclerView recyclerView = rootView.findViewById(R.id.category_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter and LoadMorePostsHelper below receive this same list object.
        List<News> newsList = new ArrayList<>();
        NewsListAdapter adapter = new NewsListAdapter(getActivity(), newsList);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);

        // The bar is made visible before the helper starts. Nothing in this class hides it, though
        // showProgress is public and the helper receives this fragment.
        showProgress(true);
        mLoadMorePostsHelper = new LoadMorePostsHelper(recyclerView, newsList, mNewsCategory, this);
        mLoadMorePostsHelper.start();
        return rootView;
    }

    @Override
    public void onClickLoadMore() {
        // Taps arrive only after onCreateView has returned, and by then mLoadMorePostsHelper has
        // been set.
        mLoadMorePostsHelper.loadMore();
    }

    public void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
