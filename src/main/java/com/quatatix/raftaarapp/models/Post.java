/*
 * Gson fills these fields from a post's JSON, and the SerializedName keys map the site's names
 * onto the Java ones. Title and content arrive nested and are unwrapped by their getters.
 */
package com.quatatix.raftaarapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A post of the WordPress REST API (wp/v2/posts), with the site's added fields.
 */
public class Post {

    private int id;
    private Rendered title;
    private Rendered content;
    /**
     * featured_media is a media id number, separate from the ready image address in
     * featured_image_url.
     */
    @SerializedName("featured_media")
    private int imageId;
    @SerializedName("date_text")
    private String date;
    @SerializedName("comment_count")
    private int numComments;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("featured_image_url")
    private String imageUrl;

    public int getId() {
        return id;
    }

    /**
     * Dereferences the nested object, so for a post parsed without a title this throws
     * NullPointerException.
     */
    public String getTitle() {
        return title.getRendered();
    }

    public String getBody() {
        return content.getRendered();
    }

    public int getImageId() {
        return imageId;
    }

    public String getDate() {
        return date;
    }

    public int getNumComments() {
        return numComments;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
