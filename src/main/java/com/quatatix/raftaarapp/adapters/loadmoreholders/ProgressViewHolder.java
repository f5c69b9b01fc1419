/*
 * Holds the progress bar row that NewsListAdapter places at the end of its list. The adapter gets
 * the bar through getProgressBar and sets it to indeterminate on each bind.
 */
package com.quatatix.raftaarapp.adapters.loadmoreholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.quatatix.raftaarapp.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar progressBar;

    public ProgressViewHolder(View view) {
        super(view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.recycler_progressbar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
