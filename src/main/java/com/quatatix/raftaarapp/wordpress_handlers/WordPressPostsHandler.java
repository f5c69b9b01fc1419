/*
 * Fetches posts for one news category through a blocking Retrofit call and converts them into News
 * items. getNewsSync calls getPostsSync, which builds the API interface from the shared Retrofit
 * instance and executes the request on the calling thread. A failed request yields null, which
 * getNewsSync turns into an empty list.
 */
package com.quatatix.raftaarapp.wordpress_handlers;

import android.app.Activity;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.models.News;
import com.quatatix.raftaarapp.models.Post;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.NewsCategory;
import com.quatatix.raftaarapp.utilities.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;

public class WordPressPostsHandler {
    private Activity mActivity;
    private NewsCategory mNewsCategory;

    public WordPressPostsHandler(Activity activity, NewsCategory newsCategory)
    {
        mActivity = activity;
        mNewsCategory = newsCategory;
    }

    public ArrayList<News> getNewsSync()
    {
        List<Post> postList = getPostsSync();
        ArrayList<News> newsList = new ArrayList<>();
        // A null or empty post list gives an empty News list, so callers never receive null; each
        // item gets the no_image drawable plus the post's image URL.
        if(null!=postList && !postList.isEmpty())
            for(Post post: postList)
                newsList.add(new News(post.getId(), post.getTitle(), post.getBody(),
                        R.drawable.no_image, mNewsCategory,
                        Utilities.abbreviateMonth(post.getDate()),
                        post.getNumComments(), post.getAuthorName(),
                        post.getImageUrl(), mNewsCategory.getID()));
        return newsList;
    }

    private List<Post> getPostsSync()
    {
        Retrofit retrofit = WordPressApiClient.getRetrofitInstance();
        WordPressApiInterface apiInterface = retrofit.create(WordPressApiInterface.class);
        // The category's ID selects which posts are requested, with 5 passed as the second
        // argument.
        Call<List<Post>> call = apiInterface.getPosts(mNewsCategory.getID(), 5);
        List<Post> postList = null;
        try
        {
            // body() is null for a non-successful HTTP response, and an IOException leaves
            // postList null, so both failures return null.
            postList = call.execute().body();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return postList;
    }

}
