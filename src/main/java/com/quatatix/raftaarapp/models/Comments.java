package com.quatatix.raftaarapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment of the WordPress REST API (wp/v2/comments) with its like and dislike counts. Replies
 * are not sent by the server: ViewCommentsFragment nests them by their parent.
 */
public class Comments {

    private int id;
    private int parent;
    @SerializedName("author_name")
    private String author;
    @SerializedName("author")
    private int authorId;
    private String status;
    private Rendered content;
    @SerializedName("date_text")
    private String postedTime;
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("dislike_count")
    private int dislikeCount;
    private transient List<Comments> replies = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserComment() {
        return content.getRendered();
    }

    public String getPostedTime() {
        return postedTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public List<Comments> getReplies() {
        return replies;
    }
}
