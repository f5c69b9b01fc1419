/*
 * Gson maps the JSON keys image_url and company_website onto these fields, which are exposed only
 * through getters.
 */
package com.quatatix.raftaarapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * An advertisement shown under a home page section.
 */
public class Ad {

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("company_website")
    private String companyWebsite;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCompanyWebsite() {
        return companyWebsite;
    }
}
