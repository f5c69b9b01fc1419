/*
 * Nothing can change after construction except imageUrl, because the constructor sets every field
 * and setImageUrl is the only setter. The image address can therefore be replaced after the
 * article is built.
 */
package com.quatatix.raftaarapp.models;

import com.quatatix.raftaarapp.utilities.NewsCategory;

/**
 * One article as the lists and the article screen show it.
 */
public class News {

    private int articleId;
    private String newsTitle;
    private String body;
    private int image;
    private NewsCategory category;
    private String date;
    private int numComments;
    private String author;
    private String imageUrl;
    /**
     * Kept alongside category, so code can use either the enum or this numeric id.
     */
    private int categoryId;

    /**
     * Takes ten positional parameters, with several ints and strings side by side. Swapped
     * arguments of the same type still compile, so callers must follow this order.
     */
    public News(int articleId, String newsTitle, String body, int image, NewsCategory category, String date,
                int numComments, String author, String imageUrl, int categoryId) {
        this.articleId = articleId;
        this.newsTitle = newsTitle;
        this.body = body;
        this.image = image;
        this.category = category;
        this.date = date;
        this.numComments = numComments;
        this.author = author;
        this.imageUrl = imageUrl;
        this.categoryId = categoryId;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getBody() {
        return body;
    }

    public int getImage() {
        return image;
    }

    public NewsCategory getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public int getNumComments() {
        return numComments;
    }

    public String getAuthor() {
        return author;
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
}
