package com.quatatix.raftaarapp.models;

/**
 * WordPress sends titles and contents as {"rendered": "html"}.
 */
public class Rendered {

    private String rendered;

    public String getRendered() {
        return rendered;
    }
}
