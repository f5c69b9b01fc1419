/*
 * Drives a category news list. Its rows are, in order, an optional header article, the remaining
 * articles, an optional load-more button and an optional progress row. getItemCount adds one row
 * to the list size for each enabled trailing flag. getItemViewType maps a position to one of the
 * four types, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it after
 * a bounds and null check on the list. A null as the last list entry turns the final rows into
 * progress rows, and taps on the button go to the Callbacks set through setCallback.
 */
package com.quatatix.raftaarapp.adapters.newscategories;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.adapters.NewsViewHolder;
import com.quatatix.raftaarapp.adapters.loadmoreholders.LoadMoreButtonViewHolder;
import com.quatatix.raftaarapp.adapters.loadmoreholders.ProgressViewHolder;
import com.quatatix.raftaarapp.models.News;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types. getItemViewType returns -1 when no rule matches, which leads to the placeholder
     * holder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_BUTTON = 2;
    private static final int TYPE_PROGRESS = 3;

    /**
     * All three start on. Each is read on every count and type query, so changing one shifts which
     * position gets which row.
     */
    private boolean mWithHeader = true;
    private boolean mWithLoadMoreButton = true;
    private boolean mWithProgress = true;

    private Context context;
    private List<News> newsList;

    /**
     * Taken from the last bound button row and replaced each time a button holder is bound.
     */
    private Button mLoadMoreButton;
    private Callbacks mCallbacks;

    /**
     * Receives the load-more tap; what happens next is up to the implementer.
     */
    public interface Callbacks {
        void onClickLoadMore();
    }

    public NewsListAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_BUTTON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more_button, parent, false);
            return new LoadMoreButtonViewHolder(view);
        } else if (viewType == TYPE_PROGRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_progress, parent, false);
            return new ProgressViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list, parent, false);
            return new NewsViewHolder(view);
        }

        // Dummy just to move on
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dummy_layout, parent, false);
        // The parent is kept so onBindViewHolder can remove this view from it again. No data is
        // ever bound to it.
        return new DummyViewHolder(view, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DummyViewHolder) {
            DummyViewHolder dummyViewHolder = (DummyViewHolder) holder;
            // Removes the placeholder view from the RecyclerView it was created for.
            dummyViewHolder.getParent().removeView(dummyViewHolder.getView());
        } else if (holder instanceof LoadMoreButtonViewHolder) {
            mLoadMoreButton = ((LoadMoreButtonViewHolder) holder).getLoadMoreButton();

            // A new listener replaces the old one on every bind. mCallbacks is read at click time,
            // so setCallback may come after binding, and a tap with no callback does nothing.
            mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.onClickLoadMore();
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            // Covers a header type on an empty list: with both flags on and no entries,
            // getItemCount is 2 and position 0 is a header row, so nothing is bound there.
            if (position < newsList.size()) {
                News news = newsList.get(position);
                // A null entry is skipped, leaving whatever a reused holder showed before.
                if (news != null) {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                    // The category is turned into text with toString, so it must be non-null for
                    // an article shown in the header.
                    headerViewHolder.getHeaderTitle().setText(news.getCategory().toString());
                    headerViewHolder.getNewsTitle().setText(news.getNewsTitle());
                    headerViewHolder.getElapsedTime().setText(news.getDate());
                    headerViewHolder.getNumComments().setText(String.valueOf(news.getNumComments()));
                    headerViewHolder.setArticleId(news.getArticleId());
                    headerViewHolder.setAuthor(news.getAuthor());
                    headerViewHolder.setBody(news.getBody());
                    headerViewHolder.setImageUrl(news.getImageUrl());
                    headerViewHolder.setCategoryId(news.getCategoryId());

                    if (news.getImageUrl() != null) {
                        Glide.with(context).load(news.getImageUrl()).into(headerViewHolder.getThumbnail());
                    } else {
                        Glide.with(context).load(news.getImage()).into(headerViewHolder.getThumbnail());
                    }

                    headerViewHolder.itemView.setVisibility(View.VISIBLE);
                }
            }

        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;

            // Each bind sets the bar to indeterminate, since the adapter has no progress value to
            // show.
            progressViewHolder.getProgressBar().setIndeterminate(true);
        } else if (holder instanceof NewsViewHolder) {
            if (position < newsList.size()) {
                News news = newsList.get(position);
                if (news != null) {
                    NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                    newsViewHolder.getNewsTitle().setText(news.getNewsTitle());
                    newsViewHolder.getElapsedTime().setText(news.getDate());
                    newsViewHolder.getNumComments().setText(String.valueOf(news.getNumComments()));
                    newsViewHolder.setArticleId(news.getArticleId());
                    newsViewHolder.setBody(news.getBody());
                    newsViewHolder.setAuthor(news.getAuthor());
                    newsViewHolder.setImageUrl(news.getImageUrl());
                    newsViewHolder.setCategoryId(news.getCategoryId());

                    if (news.getImageUrl() != null) {
                        Glide.with(context).load(news.getImageUrl()).into(newsViewHolder.getThumbnail());
                    } else {
                        Glide.with(context).load(news.getImage()).into(newsViewHolder.getThumbnail());
                    }

                    newsViewHolder.itemView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 entries with the button on and progress off give 4 rows, with the button
        // at position 3. The header is one of the entries, not an extra row.
        int itemCount = newsList.size();
        if (mWithLoadMoreButton) {
            itemCount++;
        }
        if (mWithProgress) {
            itemCount++;
        }
        return itemCount;
    }

    private News getNews(int position) {
        return newsList.get(position);
    }

    /**
     * Checks run in this order, so earlier ones win. With 5 entries and both flags on: 0 is the
     * header, 1-4 are items, 5 is the button and 6 is the progress row. If entry 4 is null, rows
     * 4 to 6 become progress rows.
     */
    @Override
    public int getItemViewType(int position) {
        // A trailing null entry in the list marks that more items are loading; its own row shows
        // progress too.
        if (position >= newsList.size() - 1 && newsList.size() > 0
                && newsList.get(newsList.size() - 1) == null) {
            return TYPE_PROGRESS;
        }

        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }

        // Checked before the progress rule, so with both flags on the button takes position size
        // and the progress row takes size + 1.
        if (isPositionLoadMoreButton(position)) {
            return TYPE_BUTTON;
        }

        if (isPositionProgress(position)) {
            return TYPE_PROGRESS;
        }

        if (isPositionItem(position)) {
            return TYPE_ITEM;
        }

        // Reached when no rule claims the position; onCreateViewHolder then builds the placeholder
        // holder.
        return -1;
    }

    public boolean isPositionHeader(int position) {
        // With the header turned off, position 0 is an item.
        return position == 0 && mWithHeader;
    }

    public boolean isPositionItem(int position) {
        // Items are the entries after the header; the trailing rows come after the last entry.
        return ((position >= (mWithHeader ? 1 : 0)) && position < newsList.size());
    }

    /**
     * The button sits right after the last entry, at position size, so it is 4 for four entries.
     */
    public boolean isPositionLoadMoreButton(int position) {
        return (position == newsList.size()) && mWithLoadMoreButton;
    }

    /**
     * Depends on getItemCount, so with the button off the progress row moves to position size.
     */
    private boolean isPositionProgress(int position) {
        return (position == (getItemCount() - 1) && mWithProgress);
    }

    /**
     * Read by isPositionHeader and isPositionItem on every type query.
     */
    public void setWithHeader(boolean withHeader) {
        this.mWithHeader = withHeader;
    }

    public void setWithLoadMoreButton(boolean withLoadMoreButton) {
        this.mWithLoadMoreButton = withLoadMoreButton;
    }

    public void setWithProgress(boolean withProgress) {
        this.mWithProgress = withProgress;
    }

    /**
     * May be null, because the button click checks for null before calling.
     */
    public void setCallback(Callbacks callback) {
        this.mCallbacks = callback;
    }

    /**
     * Placeholder holder for positions with no matching type. It remembers its parent so binding
     * can detach its view.
     */
    private class DummyViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup parent;
        private View view;

        public DummyViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            this.view = itemView;
        }

        public ViewGroup getParent() {
            return parent;
        }

        public View getView() {
            return view;
        }
    }
}
