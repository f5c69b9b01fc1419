/*
 * Lists news categories with their display labels, and converts between categories and the numeric
 * category IDs sent with the WordPress posts query. getID and getCategoryById mirror each other
 * for the ten categories that have an ID.
 */
package com.quatatix.raftaarapp.utilities;

import android.support.annotation.NonNull;

public enum NewsCategory {

    HEADLINES("मुख्य समाचार"), POLITICS("राजनीति"),
    BUSINESS("अर्थ/वाणिज्य"), HEALTH("स्वास्थ्य"),
    ENTERTAINMENT("मनोरञ्जन"), SPORTS("खेलकुद"),
    INTERNATIONAL("अन्र्तराष्ट्रिय"), OPINIONS("विचार"),
    INTERVIEWS("अन्तरसंवाद"), VIDEOS("भिडियो"),
    EDITORIAL("संपादकीय"), MISCELLANEOUS("विविध"),
    HOME("होमपेज"), UNKNOWN(null);

    private String value;

    NewsCategory(String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the display label, so string concatenation and list adapters show the label
        // rather than the constant name.
        return value;
    }

    public final int getID() {

        switch (this) {

            case HEADLINES:
                return 16;
            case POLITICS:
                return 192;
            case OPINIONS:
                return 176;
            case INTERVIEWS:
                return 177;
            case BUSINESS:
                return 13;
            case HEALTH:
                return 178;
            case ENTERTAINMENT:
                return 179;
            case SPORTS:
                return 180;
            case INTERNATIONAL:
                return 181;
            case VIDEOS:
                return 186;
            // EDITORIAL, MISCELLANEOUS, HOME and UNKNOWN have no ID and return -1.
            default:
                return -1;
        }
    }

    public static final NewsCategory getCategoryById(int id) {

        switch (id) {
            case 16:
                return HEADLINES;
            case 192:
                return POLITICS;
            case 176:
                return OPINIONS;
            case 177:
                return INTERVIEWS;
            case 13:
                return BUSINESS;
            case 178:
                return HEALTH;
            case 179:
                return ENTERTAINMENT;
            case 180:
                return SPORTS;
            case 181:
                return INTERNATIONAL;
            case 186:
                return VIDEOS;
            // Round trip: POLITICS gives 192 and 192 gives back POLITICS. EDITORIAL gives -1,
            // which comes back as UNKNOWN, as does any unlisted ID.
            case -1:
                return UNKNOWN;
            default:
                return UNKNOWN;
        }
    }
}
