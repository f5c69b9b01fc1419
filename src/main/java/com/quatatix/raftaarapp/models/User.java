/*
 * Carries the user that Gson reads from wp/v2/users and from the app/v1 login, register and
 * google-user answers, as WordPressApiInterface declares them; the JSON key name fills
 * displayName.
 */
package com.quatatix.raftaarapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A user of the WordPress REST API (wp/v2/users), with its email.
 */
public class User {

    private int id;
    @SerializedName("name")
    private String displayName;
    private String email;
    private String url;
    /**
     * WordPress keys avatar_urls by pixel size, so Gson turns each JSON key into an Integer map
     * key.
     */
    @SerializedName("avatar_urls")
    private Map<Integer, String> avatarUrls;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    public Map<Integer, String> getAvatarUrls() {
        return avatarUrls;
    }
}
