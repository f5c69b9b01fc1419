/*
 * Fetches one news category from the WordPress API five posts at a time and appends them to a
 * RecyclerView's list. start creates the Handler and loads the first page, so it must run before
 * loadMore. loadMore shows a temporary placeholder row, waits 1.5 seconds, removes the row and
 * requests the next page. Each successful non-empty response turns posts into News items and
 * appends them. It then advances the page counter and uses the server's total to decide whether
 * the adapter keeps its load-more button.
 */
package com.quatatix.raftaarapp.utilities;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.adapters.newscategories.NewsListAdapter;
import com.quatatix.raftaarapp.fragments.BusinessFragment;
import com.quatatix.raftaarapp.fragments.EntertainmentFragment;
import com.quatatix.raftaarapp.fragments.HeadlinesFragment;
import com.quatatix.raftaarapp.fragments.HealthFragment;
import com.quatatix.raftaarapp.fragments.InternationalFragment;
import com.quatatix.raftaarapp.fragments.InterviewsFragment;
import com.quatatix.raftaarapp.fragments.OpinionsFragment;
import com.quatatix.raftaarapp.fragments.PoliticsFragment;
import com.quatatix.raftaarapp.fragments.SportsFragment;
import com.quatatix.raftaarapp.models.News;
import com.quatatix.raftaarapp.models.Post;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoadMorePostsHelper {

    private List<News> mNewsList;
    private RecyclerView mRecyclerView;
    private NewsListAdapter mNewsListAdapter;
    /**
     * Next page to request, starting at 1. It advances only after a successful non-empty response,
     * so a failed request leaves it unchanged and the next load asks for the same page.
     */
    private int page = 1;
    private NewsCategory mNewsCategory;
    private Fragment mFragment;
    private Handler handler;

    public LoadMorePostsHelper(RecyclerView recyclerView, List<News> newsList, NewsCategory newsCategory, Fragment fragment) {

        this.mNewsList = newsList;
        this.mRecyclerView = recyclerView;
        // The RecyclerView must already have a NewsListAdapter set, otherwise this cast fails.
        this.mNewsListAdapter = (NewsListAdapter) recyclerView.getAdapter();
        this.mNewsCategory = newsCategory;
        this.mFragment = fragment;
    }

    public void start() {

        handler = new Handler();
        loadNextDataFromApi(page);

        switch (mNewsCategory) {

            // The fragment must be the class that matches the category, or the cast throws.
            // Categories without a case, such as VIDEOS, leave progress alone. The request is
            // asynchronous, so progress is hidden before the first page has arrived.
            case HEADLINES:
                ((HeadlinesFragment) mFragment).showProgress(false);
                break;
            case POLITICS:
                ((PoliticsFragment) mFragment).showProgress(false);
                break;
            case BUSINESS:
                ((BusinessFragment) mFragment).showProgress(false);
                break;
            case HEALTH:
                ((HealthFragment) mFragment).showProgress(false);
                break;
            case ENTERTAINMENT:
                ((EntertainmentFragment) mFragment).showProgress(false);
                break;
            case SPORTS:
                ((SportsFragment) mFragment).showProgress(false);
                break;
            case INTERNATIONAL:
                ((InternationalFragment) mFragment).showProgress(false);
                break;
            case OPINIONS:
                ((OpinionsFragment) mFragment).showProgress(false);
                break;
            case INTERVIEWS:
                ((InterviewsFragment) mFragment).showProgress(false);
                break;
            default:
                break;
        }
    }

    public void loadMore() {

        // A null entry is appended as a placeholder row at the end of the list; it is removed
        // again before the fetch starts.
        mNewsList.add(null);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mNewsListAdapter.notifyItemInserted(mNewsList.size()-1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 6 entries including the placeholder, the null at index 5
                        // is removed, leaving 5, and notifyItemRemoved(5) reports the same
                        // position that was inserted.
                        mNewsList.remove(mNewsList.size()-1);
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNewsListAdapter.notifyItemRemoved(mNewsList.size());
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // page is read when this runs, after the delay, so it
                                        // picks up the value left by the last completed response.
                                        loadNextDataFromApi(page);
                                    }
                                });

                            }
                        });
                    }
                }, 1500);
            }
        });
    }

    private List<News> getNewsFromPosts(List<Post> posts) {

        ArrayList<News> newsOfThisSection = new ArrayList<>();
        // A null or empty list of posts yields an empty result.
        if (posts != null && !posts.isEmpty()) {
            for (Post post : posts) {
                // Each item gets the no_image drawable, the helper's own category and its date
                // with the month name shortened.
                News n = new News(post.getId(), post.getTitle(), post.getBody(), R.drawable.no_image,
                        mNewsCategory, Utilities.abbreviateMonth(post.getDate()), post.getNumComments(),
                        post.getAuthorName(), post.getImageUrl(), mNewsCategory.getID());
                newsOfThisSection.add(n);
            }
        }

        return newsOfThisSection;
    }

    private void loadNextDataFromApi(int page) {

        Retrofit retrofit = WordPressApiClient.getRetrofitInstance();
        WordPressApiInterface client = retrofit.create(WordPressApiInterface.class);
        // The offset skips pages already loaded: page 3 requests 5 posts starting at offset 10.
        Call<List<Post>> call = client.getPosts(mNewsCategory.getID(), 5, (page -1) * 5);
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {

                List<Post> posts = response.body();

                // A null body, as on an HTTP error, or an empty page leaves the list, the button
                // and the page counter unchanged.
                if (posts != null && !posts.isEmpty()) {

                    List<News> newsOfThisSection = getNewsFromPosts(posts);
                    mNewsList.addAll(newsOfThisSection);
                    // Clearing the recycled view pool before notifyDataSetChanged makes the list
                    // create fresh item views instead of reusing pooled ones.
                    mRecyclerView.getRecycledViewPool().clear();

                    // x-wp-total is WordPress's total post count for the query. Example, starting
                    // from an empty list with 12 posts: after page 2 the list holds 10, below 12,
                    // so the button stays; page 3 adds 2, the list reaches 12, and the button is
                    // hidden.
                    String total = response.headers().get("x-wp-total");
                    int totalInt = Integer.valueOf(total);
                    if (mNewsList.size() >= totalInt) {
                        mNewsListAdapter.setWithLoadMoreButton(false);
                    } else {
                        mNewsListAdapter.setWithLoadMoreButton(true);
                    }
                    mNewsListAdapter.notifyDataSetChanged();

                    // The method parameter shadows the field, so the outer instance is named to
                    // advance the shared counter.
                    LoadMorePostsHelper.this.page += 1;
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Post>> call, Throwable t) {

                // Failures are only printed; the page counter is not advanced.
                t.printStackTrace();
            }
        });
    }
}
