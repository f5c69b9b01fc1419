/*
 * Shows one article's comments. newInstance stores the article id and title as arguments, and
 * onCreateView shows the title and calls loadNextDataFromApi. nestReplies turns the reply into a
 * tree before it reaches CommentsListAdapter. Each successful reply sets a new adapter on the list
 * rather than adding to an existing one.
 */
package com.quatatix.raftaarapp.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.adapters.comments.CommentsListAdapter;
import com.quatatix.raftaarapp.models.Comments;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The comments of one article, replies nested under the comment they answer.
 */
public class ViewCommentsFragment extends Fragment {
    // CommentsHolder reads the arguments under these keys.
    private static final String ARG_ARTICLE_ID = "article id";
    private static final String ARG_NEWS_TITLE = "news title";

    public ViewCommentsFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView and loadNextDataFromApi read getArguments() without a null check, so the
     * fragment has to be built here rather than with the bare constructor.
     */
    public static ViewCommentsFragment newInstance(int articleId, String newsTitle) {
        ViewCommentsFragment fragment = new ViewCommentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        args.putString(ARG_NEWS_TITLE, newsTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_comments, container, false);
        ((TextView) rootView.findViewById(R.id.comments_news_title)).setText(getArguments().getString(ARG_NEWS_TITLE));
        RecyclerView recyclerView = rootView.findViewById(R.id.comments_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadNextDataFromApi(rootView);
        return rootView;
    }

    /**
     * Loads the article's comments from the server into the list of the given fragment view.
     */
    public void loadNextDataFromApi(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.comments_recycler_view);
        // Kept because, inside the anonymous Callback below, this refers to the callback, while
        // the adapter needs the fragment.
        final ViewCommentsFragment fragment = this;
        WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class)
                .getComments(getArguments().getInt(ARG_ARTICLE_ID), 100)
                .enqueue(new Callback<List<Comments>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Comments>> call, @NonNull Response<List<Comments>> response) {
                        // A null body, which Retrofit gives for an unsuccessful response, leaves
                        // the list without an adapter and shows no message.
                        if (getActivity() != null && response.body() != null) {
                            recyclerView.setAdapter(new CommentsListAdapter(getContext(),
                                    nestReplies(response.body()), fragment, recyclerView));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Comments>> call, @NonNull Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Puts each reply into the replies of its parent and returns the top-level comments. A reply
     * whose parent is not in the list is shown at the top level.
     */
    static List<Comments> nestReplies(List<Comments> comments) {
        // The map is filled before any nesting, so a reply finds its parent even when the parent
        // comes later in the list. If an id repeats, the later comment wins.
        Map<Integer, Comments> byId = new HashMap<>();
        for (Comments comment : comments) {
            byId.put(comment.getId(), comment);
        }
        List<Comments> topLevel = new ArrayList<>();
        // Example: A (id 1, parent 0), B (id 2, parent 1) and C (id 3, parent 2), with no comment
        // of id 0, give [A]. B goes into A's replies and C into B's, so nesting can go to any
        // depth. Replies keep the input order.
        for (Comments comment : comments) {
            Comments parent = byId.get(comment.getParent());
            if (parent == null) {
                topLevel.add(comment);
            } else {
                // This changes the given comments' own reply lists, so each fetched list should be
                // nested only once.
                parent.getReplies().add(comment);
            }
        }
        return topLevel;
    }

    public interface OnViewCommentsInteractionListener {
        void onViewCommentsInteraction(int articleId, String articleName);

        void onViewCommentsInteraction(int parentCommentId);
    }
}
