/*
 * Holds the views of the first row of a category news list, which shows the category label and a
 * large news entry, plus the article data the row does not show. NewsListAdapter fills the views
 * and calls the setters on bind. A tap on the title builds an Intent from those fields and the
 * current texts, then starts NewsActivity for a result. Fields are read at click time, so a reused
 * holder sends whichever article was bound last.
 */
package com.quatatix.raftaarapp.adapters.newscategories;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.NewsActivity;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerTitle;
    private TextView newsTitle;
    private ImageView thumbnail;
    private TextView elapsedTime;
    private TextView numComments;

    /**
     * These stay 0 or null until the adapter binds an article. The adapter skips binding for a
     * null list entry, which leaves earlier values in place.
     */
    private int articleId;
    private String body;
    private String author;
    private String imageUrl;
    private int categoryId;

    public HeaderViewHolder(View view) {
        super(view);

        headerTitle = (TextView) view.findViewById(R.id.header_category);
        this.thumbnail = (ImageView) view.findViewById(R.id.header_image);
        this.newsTitle = (TextView) view.findViewById(R.id.header_title);
        this.elapsedTime = (TextView) view.findViewById(R.id.header_elapsed_time);
        this.numComments = (TextView) view.findViewById(R.id.header_num_comments);

        newsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivityForResult needs an Activity context; any other context type makes
                // this cast throw ClassCastException.
                Activity activity = (Activity) v.getContext();
                Intent intent = new Intent(activity, NewsActivity.class);

                intent.putExtra("id", articleId);
                intent.putExtra("title", newsTitle.getText());
                intent.putExtra("body", body);
                // Sent as an int, as FocusNewsViewHolder does, since NewsActivity reads it with
                // getIntExtra.
                intent.putExtra("num_comments", Integer.parseInt(numComments.getText().toString()));
                intent.putExtra("author", author);
                intent.putExtra("time_elapsed", elapsedTime.getText());
                intent.putExtra("image_url", imageUrl);
                intent.putExtra("cat_id", categoryId);

                // The request code lets the launching activity pick out NewsActivity's reply in
                // onActivityResult.
                activity.startActivityForResult(intent, 11111);
            }
        });
    }

    public TextView getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(TextView headerTitle) {
        this.headerTitle = headerTitle;
    }

    public TextView getNewsTitle() {
        return newsTitle;
    }

    /**
     * The title's click listener stays on the view found in the constructor; only the text read at
     * click time comes from the view set here.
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
