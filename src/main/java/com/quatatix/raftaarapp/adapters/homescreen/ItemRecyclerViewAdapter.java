/*
 * Supplies the rows of one nested news list: position 0 gets the focus_news layout with a
 * FocusNewsViewHolder, and every later position gets the news_list layout with a NewsViewHolder.
 * getItemViewType picks the type and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then copies one News into the holder's views and fields and starts the
 * thumbnail load with Glide. The list is held by reference, and image URLs are rewritten inside
 * the News objects themselves during binding.
 */
package com.quatatix.raftaarapp.adapters.homescreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.adapters.NewsViewHolder;
import com.quatatix.raftaarapp.models.News;

import java.util.List;

/**
 * This adapter takes in a list of news and creates a recycler view
 * with the specified list. The first item is shown as a focus item.
 *
 */
public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private static final int TYPE_FOCUS_ITEM = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Used for Glide loads; the layouts are inflated from the parent's context instead.
     */
    private Context context;
    private List<News> newsList;


    public ItemRecyclerViewAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOCUS_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.focus_news, parent, false);
            return new FocusNewsViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list, parent, false);
            return new NewsViewHolder(view);
        }

        // Reached only for a type other than the two constants, which getItemViewType does not
        // return.
        throw new RuntimeException("Invalid view type!");
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes the entry is non-null: there is no null check, so a null entry would throw on
        // the next line.
        News news = newsList.get(position);

        // Replace the localhost with the server IP
        if (news.getImageUrl() != null) {
            // The News object is changed in place, so the holder and Glide below get the new URL,
            // and a later rebind finds no "localhost" left to replace.
            news.setImageUrl(news.getImageUrl().replace("localhost", "203.0.113.10"));
        }

        // Both branches do the same work on different holder classes; only the holder type, and so
        // the layout, differs.
        if (holder instanceof FocusNewsViewHolder) {
            FocusNewsViewHolder focusNewsViewHolder = (FocusNewsViewHolder) holder;

            focusNewsViewHolder.getNewsTitle().setText(news.getNewsTitle());
            focusNewsViewHolder.getElapsedTime().setText(news.getDate());
            focusNewsViewHolder.getNumComments().setText(String.valueOf(news.getNumComments()));
            focusNewsViewHolder.setArticleId(news.getArticleId());
            focusNewsViewHolder.setBody(news.getBody());
            focusNewsViewHolder.setAuthor(news.getAuthor());
            focusNewsViewHolder.setImageUrl(news.getImageUrl());
            focusNewsViewHolder.setCategoryId(news.getCategoryId());

            // A null URL falls back to the model's getImage() value, so the thumbnail gets a load
            // request either way.
            if (news.getImageUrl() != null) {
                Glide.with(context).load(news.getImageUrl()).into(focusNewsViewHolder.getThumbnail());
            } else {
                Glide.with(context).load(news.getImage()).into(focusNewsViewHolder.getThumbnail());
            }

            // Sets the row visible on every bind, whatever state a reused holder had.
            focusNewsViewHolder.itemView.setVisibility(View.VISIBLE);
        } else if (holder instanceof NewsViewHolder) {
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


    @Override
    public int getItemCount() {
        return newsList.size();
    }

    private News getNews(int position) {
        return newsList.get(position);
    }


    /**
     * Only position 0 is the focus row. A list of 4 gives types 0, 1, 1, 1; an empty list asks for
     * no types at all.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_FOCUS_ITEM;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
