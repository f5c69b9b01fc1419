package com.quatatix.raftaarapp.models;

import java.util.List;

/**
 * One home page section: a category's label, its newest posts and an ad.
 */
public class SectionModel {

    private String sectionLabel;
    private List<News> itemList;
    private Ad ad;

    public SectionModel(String sectionLabel, List<News> itemList, Ad ad) {
        this.sectionLabel = sectionLabel;
        this.itemList = itemList;
        this.ad = ad;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public List<News> getItemList() {
        return itemList;
    }

    public Ad getAd() {
        return ad;
    }
}
