/*
 * Holds one row of the app/v1/shares answer as Gson fills it. Gson matches type, turnover, current
 * and indicator by field name and maps points_change and percent_change to the camel-case fields.
 */
package com.quatatix.raftaarapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * One share index; the sign of indicator tells whether it went down, up or stayed.
 */
public class Shares {

    private int indicator;
    private String type;
    /**
     * Every figure except indicator stays the server's text, so it is kept exactly as sent and
     * never parsed here.
     */
    private String turnover;
    private String current;
    @SerializedName("points_change")
    private String pointsChange;
    @SerializedName("percent_change")
    private String percentChange;

    public int getIndicator() {
        return indicator;
    }

    public String getType() {
        return type;
    }

    public String getTurnover() {
        return turnover;
    }

    public String getCurrent() {
        return current;
    }

    public String getPointsChange() {
        return pointsChange;
    }

    public String getPercentChange() {
        return percentChange;
    }
}
