/*
 * Holds one news row of a RecyclerView and opens the full article when its title is tapped. The
 * click handler copies the title, elapsed time and comment count shown in the row, plus the
 * article fields, into an Intent and starts NewsActivity for a result. Because the handler reads
 * the article fields only at tap time, they must be filled through the setters before a tap, and
 * any unset ones go out as 0 or null. The setters for the view fields replace the views found in
 * the constructor, and the handler reads whichever views are set when the tap happens.
 */
package com.quatatix.raftaarapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.NewsActivity;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    private TextView newsTitle;
    private ImageView thumbnail;
    private TextView elapsedTime;
    private TextView numComments;
    private int articleId;
    private String body;
    private String author;
    private String imageUrl;
    private int categoryId;

    public NewsViewHolder(View v) {

        super(v);
        newsTitle = (TextView) v.findViewById(R.id.news_title);
        thumbnail = (ImageView) v.findViewById(R.id.news_thumbnail);
        elapsedTime = (TextView) v.findViewById(R.id.news_elapsed_time);
        numComments = (TextView) v.findViewById(R.id.news_num_comments);

        // Only the title is clickable. The tapped view's context is cast to Activity, so this row
        // must sit in a list hosted by an Activity.
        newsTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = (Activity) v.getContext();
                Intent newsIntent = new Intent(activity, NewsActivity.class);
                newsIntent.putExtra("id", articleId);
                newsIntent.putExtra("title", newsTitle.getText());
                newsIntent.putExtra("body", body);
                // The comment count is read back from its text view, so that text must be a plain
                // integer such as "12"; any other text makes parseInt throw inside the click.
                newsIntent.putExtra("num_comments", Integer.parseInt(numComments.getText().toString()));
                newsIntent.putExtra("author", author);
                newsIntent.putExtra("time_elapsed", elapsedTime.getText());
                newsIntent.putExtra("image_url", imageUrl);
                newsIntent.putExtra("cat_id", categoryId);
                // NewsActivity's result comes back to this activity's onActivityResult under
                // request code 11111.
                activity.startActivityForResult(newsIntent, 11111);
            }
        });
    }

    public TextView getNewsTitle() {
        return newsTitle;
    }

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
