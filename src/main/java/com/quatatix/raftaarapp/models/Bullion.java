package com.quatatix.raftaarapp.models;

/**
 * One bullion rate: fine gold, tejabi gold or silver.
 */
public class Bullion {

    private String date;
    private String rate;

    public String getDate() {
        return date;
    }

    public String getRate() {
        return rate;
    }
}
