/*
 * Static string helpers: one shortens an English month name inside a post date, and one pulls the
 * message out of a WordPress API error response.
 */
package com.quatatix.raftaarapp.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Response;

public class Utilities {

    /**
     * Only the first month matched in the chain is replaced, at every place it occurs. Text that
     * contains none of the listed names, such as May, June or July, is returned as is. date must
     * not be null, because contains would throw.
     */
    public static String abbreviateMonth(String date) {

        if (date.contains("January")) {
            return date.replace("January", "Jan.");
        } else if (date.contains("February")) {
            return date.replace("February", "Feb.");
        } else if (date.contains("March")) {
            return date.replace("March", "Mar.");
        } else if (date.contains("April")) {
            return date.replace("April", "Apr.");
        } else if (date.contains("August")) {
            return date.replace("August", "Aug.");
        } else if (date.contains("September")) {
            return date.replace("September", "Sept.");
        } else if (date.contains("October")) {
            return date.replace("October", "Oct.");
        } else if (date.contains("November")) {
            return date.replace("November", "Nov.");
        } else if (date.contains("December")) {
            return date.replace("December", "Dec.");
        } else {
            return date;
        }

    }

    /**
     * The "message" of a WordPress error response, or a general one when the body has none; an
     * unreadable or non-JSON body is logged.
     */
    public static String getErrorMessage(Response<?> response) {
        try {
            // string() reads the whole error body, which can be read only once. A body without a
            // "message" key falls through to the general message.
            return new JSONObject(response.errorBody().string()).getString("message");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "Something went wrong. Please try again!";
        }
    }
}
