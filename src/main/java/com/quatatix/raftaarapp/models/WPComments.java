package com.quatatix.raftaarapp.models;

/**
 * The comment that the server answers with after a comment is posted or rated.
 */
public class WPComments {

    private int id;
}
