/*
 * Read-only holder for one currency's unit and its buying and selling rates. The unit is an int
 * and the rates are kept as strings.
 */
package com.quatatix.raftaarapp.models;

/**
 * One row of the exchange rates.
 */
public class Currency {

    private String currency;
    private int unit;
    private String buying;
    private String selling;

    public String getCurrency() {
        return currency;
    }

    public int getUnit() {
        return unit;
    }

    public String getBuying() {
        return buying;
    }

    public String getSelling() {
        return selling;
    }
}
