/*
 * Wraps the load-more row of NewsListAdapter and exposes its button, so the adapter can attach a
 * click handler that forwards to its callback.
 */
package com.quatatix.raftaarapp.adapters.loadmoreholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.quatatix.raftaarapp.R;

public class LoadMoreButtonViewHolder extends RecyclerView.ViewHolder {
    private Button loadMoreButton;

    public LoadMoreButtonViewHolder(View view) {
        super(view);
        this.loadMoreButton = (Button) view.findViewById(R.id.recycler_load_more_button);
    }

    public Button getLoadMoreButton() {
        return loadMoreButton;
    }
}
