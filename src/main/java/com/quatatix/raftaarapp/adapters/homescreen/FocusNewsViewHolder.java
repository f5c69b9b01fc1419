/*
 * Holds the views of the home screen's first, larger news row, plus the article data the row does
 * not display, and turns a tap on the title into a launch of NewsActivity. ItemRecyclerViewAdapter
 * fills the views and calls the setters in onBindViewHolder. The click listener set up in the
 * constructor reads the fields and view texts at click time, so a reused holder sends whichever
 * article was bound to it last.
 */
package com.quatatix.raftaarapp.adapters.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.NewsActivity;

/**
 * This class represents the viewHolder of the row in the recyclerview. This is passed to
 * the ItemRecyclerViewAdapter.
 *
 */
public class FocusNewsViewHolder extends RecyclerView.ViewHolder {
    private TextView newsTitle;
    private ImageView thumbnail;
    private TextView elapsedTime;
    private TextView numComments;

    /**
     * Article data kept only for the click handler. These are 0 or null until the adapter binds an
     * article.
     */
    private int articleId;
    private String body;
    private String author;
    private String imageUrl;
    private int categoryId;


    public FocusNewsViewHolder(View view) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.focus_image);
        this.newsTitle = (TextView) view.findViewById(R.id.focus_title);
        this.elapsedTime = (TextView) view.findViewById(R.id.focus_elapsed_time);
        this.numComments = (TextView) view.findViewById(R.id.focus_num_comments);

        // Registered once per holder. Holders are reused, so the listener reads the current fields
        // and views on each click rather than capturing values.
        newsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the row to sit in an Activity's context; any other context
                // type would throw ClassCastException here.
                Activity activity = (Activity) v.getContext();
                Intent intent = new Intent(activity, NewsActivity.class);

                intent.putExtra("id", articleId);
                intent.putExtra("title", newsTitle.getText());
                intent.putExtra("body", body);
                // Turns the shown text back into an int. The adapter writes it as
                // String.valueOf(count), so "12" becomes 12; non-numeric text would throw
                // NumberFormatException.
                intent.putExtra("num_comments", Integer.parseInt(numComments.getText().toString()));
                intent.putExtra("author", author);
                intent.putExtra("time_elapsed", elapsedTime.getText());
                intent.putExtra("image_url", imageUrl);
                intent.putExtra("cat_id", categoryId);

                // Started for a result, so the launching activity's onActivityResult receives
                // NewsActivity's reply under this request code.
                activity.startActivityForResult(intent, 11111);
            }
        });
    }

    public TextView getNewsTitle() {
        return newsTitle;
    }

    /**
     * The click listener stays on the view found in the constructor, but the handler reads the
     * title text from whichever view this field holds.
     */
    public void setNewsTitle(TextView newsTitle) {
        this.newsTitle = newsTitle;
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageView thumbnail) {
        this.thumbnail = thumbnail;
    }

    public TextView getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(TextView elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public TextView getNumComments() {
        return numComments;
    }

    public void setNumComments(TextView numComments) {
        this.numComments = numComments;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

}
