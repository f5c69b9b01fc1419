/*
 * Declares each server call as a Retrofit Call, built from WordPressApiClient's shared instance
 * and then enqueued by the caller, whose callbacks arrive on the main thread through that client's
 * executor. Reads pass their filters as query parameters. Writes are form-encoded, and the
 * caller's map becomes the body fields.
 */
package com.quatatix.raftaarapp.restapis;

import com.quatatix.raftaarapp.models.Ad;
import com.quatatix.raftaarapp.models.Bullion;
import com.quatatix.raftaarapp.models.Comments;
import com.quatatix.raftaarapp.models.Currency;
import com.quatatix.raftaarapp.models.Post;
import com.quatatix.raftaarapp.models.Shares;
import com.quatatix.raftaarapp.models.User;
import com.quatatix.raftaarapp.models.WPComments;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Routes of the WordPress server, relative to WordPressApiClient's base URL (the wp-json root).
 * wp/v2 routes follow the WordPress REST API; app/v1 routes are the site's own.
 */
public interface WordPressApiInterface {

    /**
     * Newest posts first; the response carries the category's post count in X-WP-Total.
     */
    @GET("wp/v2/posts")
    Call<List<Post>> getPosts(@Query("categories") int categoryId, @Query("per_page") int perPage);

    /**
     * Same route, with offset being the number of newest posts to skip: with perPage 10 and offset
     * 10 the answer is posts 11 to 20 of the category.
     */
    @GET("wp/v2/posts")
    Call<List<Post>> getPosts(@Query("categories") int categoryId, @Query("per_page") int perPage,
                              @Query("offset") int offset);

    /**
     * exclude drops one post id, so the article being read is left out of its own related list.
     */
    @GET("wp/v2/posts")
    Call<List<Post>> getRelatedPosts(@Query("categories") int categoryId, @Query("per_page") int perPage,
                                     @Query("exclude") int excludeId);

    @GET("wp/v2/comments")
    Call<List<Comments>> getComments(@Query("post") int postId, @Query("per_page") int perPage);

    /**
     * Every entry of the map becomes one form field, so the caller supplies whatever fields the
     * server needs.
     */
    @FormUrlEncoded
    @POST("wp/v2/comments")
    Call<WPComments> postComment(@FieldMap Map<String, String> params);

    /**
     * The comment id fills {id} in the path, and the rating travels in the form fields.
     */
    @FormUrlEncoded
    @POST("app/v1/comments/{id}/rating")
    Call<WPComments> updateCommentRating(@Path("id") int commentId, @FieldMap Map<String, String> params);

    @GET("wp/v2/users/{id}")
    Call<User> getUser(@Path("id") int id);

    /**
     * Edits go out as a POST to the user's own route, which the WordPress REST API accepts for
     * updates.
     */
    @FormUrlEncoded
    @POST("wp/v2/users/{id}")
    Call<User> updateUser(@Path("id") int id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/v1/login")
    Call<User> loginUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/v1/register")
    Call<User> registerUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("app/v1/google-user")
    Call<User> registerGoogleUser(@FieldMap Map<String, String> params);

    @GET("app/v1/ads")
    Call<List<Ad>> getAds();

    @GET("app/v1/bullion")
    Call<List<Bullion>> getBullion();

    @GET("app/v1/currencies")
    Call<List<Currency>> getCurrencies();

    @GET("app/v1/shares")
    Call<List<Shares>> getShares();
}
