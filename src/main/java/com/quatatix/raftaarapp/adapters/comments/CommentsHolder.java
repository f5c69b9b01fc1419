/*
 * Binds one comment row, which has its own nested list of replies, and handles like, dislike and
 * reply taps on it. The constructor wires both the icon and the count or text of each action to
 * the same handler. It reads the article id and title from the hosting ViewCommentsFragment's
 * arguments and the user id from the login session. Every handler looks the comment up by
 * commentIndex in the adapter of the RecyclerView this row belongs to, so the index must match the
 * current position before a tap. Ratings are sent to the WordPress API asynchronously and reload
 * the comments on success, while replies open a PostCommentFragment over the list.
 */
package com.quatatix.raftaarapp.adapters.comments;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.fragments.PostCommentFragment;
import com.quatatix.raftaarapp.fragments.ViewCommentsFragment;
import com.quatatix.raftaarapp.models.Comments;
import com.quatatix.raftaarapp.models.WPComments;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsHolder extends RecyclerView.ViewHolder {

    /**
     * These are keys looked up in the hosting fragment's arguments bundle. A missing key yields 0
     * for the id and null for the title.
     */
    private static final String ARG_ARTICLE_ID = "article id";
    private static final String ARG_NEWS_TITLE = "news title";
    private static final String POST_COMMENT_FRAGMENT = "POST_COMMENT_FRAGMENT";

    private TextView userName;
    private TextView comment;
    private TextView likeCount;
    private TextView dislikeCount;
    private TextView postedTime;
    private RecyclerView replies;
    private ImageView replyImage;
    private ImageView likeImage;
    private ImageView dislikeImage;
    private TextView replyTextView;
    private ImageView profileImage;
    private View mView;

    private int commentId;
    private int author; // Who created the comment

    /**
     * This is the position of the comment inside the list this row's RecyclerView shows. For a
     * reply row that is the parent's replies list, not the top-level list.
     */
    private int commentIndex;

    private String newsTitle;
    private int articleId;
    private ViewCommentsFragment viewCommentsFragment;

    /**
     * This is the logged-in user's id, left at 0 when there is no session. It is compared against
     * comment authors to block self-rating and self-reply.
     */
    private int userId;

    /**
     * This is the list this row lives in. Its adapter is cast to CommentsListAdapter to fetch the
     * comment, and the list is scrolled back after a rating reload.
     */
    private RecyclerView recyclerView;

    public CommentsHolder(View itemView, ViewCommentsFragment fragment, RecyclerView recyclerView) {

        super(itemView);
        LoginSession loginSession = new LoginSession(fragment.getContext());
        if (loginSession.isLoggedIn()) {
            userId = Integer.valueOf(loginSession.getId());
        }
        mView = itemView;

        userName = (TextView) mView.findViewById(R.id.user_name);
        comment = (TextView) mView.findViewById(R.id.user_comment);
        likeCount = (TextView) mView.findViewById(R.id.textViewLikeCount);
        dislikeCount = (TextView) mView.findViewById(R.id.textViewDislikeCount);
        postedTime = (TextView) mView.findViewById(R.id.textViewPostedTime);
        replies = (RecyclerView) mView.findViewById(R.id.comment_replies);
        replyImage = (ImageView) mView.findViewById(R.id.imageReply);
        likeImage = (ImageView) mView.findViewById(R.id.imageLike);
        dislikeImage = (ImageView) mView.findViewById(R.id.imageDislike);
        replyTextView = (TextView) mView.findViewById(R.id.textViewReplyText);
        profileImage = (ImageView) mView.findViewById(R.id.user_profile_image);
        this.recyclerView = recyclerView;

        viewCommentsFragment = fragment;
        // getArguments() must be non-null here, so the hosting fragment must have been created
        // with an arguments bundle.
        articleId = viewCommentsFragment.getArguments().getInt(ARG_ARTICLE_ID);
        newsTitle = viewCommentsFragment.getArguments().getString(ARG_NEWS_TITLE);

        // The icon and the count call the same handler, so a tap on either rates the comment;
        // dislike and reply use the same pairing below.
        mView.findViewById(R.id.imageLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLike();
            }
        });

        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLike();
            }
        });

        mView.findViewById(R.id.imageDislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDislike();
            }
        });

        dislikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDislike();
            }
        });

        mView.findViewById(R.id.imageReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postReply(view);
            }
        });

        mView.findViewById(R.id.textViewReplyText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postReply(view);
            }
        });
    }

    public ImageView getProfileImage() {
        return profileImage;
    }

    public ImageView getReplyImage() {
        return replyImage;
    }

    public ImageView getLikeImage() {
        return likeImage;
    }

    public ImageView getDislikeImage() {
        return dislikeImage;
    }

    public TextView getReplyTextView() {
        return replyTextView;
    }

    public TextView getUserName() {
        return userName;
    }

    public TextView getComment() {
        return comment;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public TextView getDislikeCount() {
        return dislikeCount;
    }

    public TextView getPostedTime() {
        return postedTime;
    }

    public RecyclerView getReplies() {
        return replies;
    }

    private void showSnackBar(String message) {
        // The Snackbar is anchored on this row's view, and its text view is found by the support
        // library's snackbar_text id and coloured yellow.
        Snackbar snackbar = Snackbar.make(mView, message, Snackbar.LENGTH_LONG);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void updateLike() {

        // The comment is fetched from the adapter at tap time. With no session userId is 0, so
        // only comments whose author id is 0 are blocked then.
        Comments comment = ((CommentsListAdapter) recyclerView.getAdapter()).getComment(commentIndex);
        if (comment.getAuthorId() == userId) {
            showSnackBar("Sorry, can't like your own comment!");
        } else {
            updateRating(comment, 1);
        }
    }

    private void updateDislike() {

        Comments comment = ((CommentsListAdapter) recyclerView.getAdapter()).getComment(commentIndex);
        if (comment.getAuthorId() == userId) {
            showSnackBar("Sorry, can't dislike your own comment!");
        } else {
            updateRating(comment, -1);
        }
    }

    /**
     * Sends a rating change for the given comment, where operation is 1 for a like and -1 for a
     * dislike. For example, a like on comment 57 by author 3 sends author=3, id=57 and
     * meta_value=1 to the rating endpoint for id 57.
     */
    private void updateRating(Comments c, int operation) {

        Map<String, String> params = new HashMap<>();
        params.put("author", String.valueOf(c.getAuthorId()));
        params.put("id", String.valueOf(c.getId()));
        params.put("meta_value", String.valueOf(operation));

        Call<WPComments> call = WordPressApiClient
                .getRetrofitInstance()
                .create(WordPressApiInterface.class)
                .updateCommentRating(c.getId(), params);

        // Retrofit's enqueue runs the request off the main thread and delivers both callbacks back
        // on the main thread, so the fragment checks and UI calls below run there.
        call.enqueue(new Callback<WPComments>() {
            @Override
            public void onResponse(Call<WPComments> call, Response<WPComments> response) {

                // Nothing is shown once the user has left the comments screen.
                if (!viewCommentsFragment.isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Toast.makeText(viewCommentsFragment.getContext(), "Rating updated successfully!", Toast.LENGTH_SHORT).show();
                    // Update comment and then scroll to the corresponding comment
                    viewCommentsFragment.loadNextDataFromApi(viewCommentsFragment.getView()); // refresh page
                    // The reload rebuilds the list, so the saved commentIndex brings the rated
                    // comment back into view. For a reply row, this scrolls the nested replies
                    // list.
                    recyclerView.scrollToPosition(commentIndex);

                } else {
                    // The server's "message" is shown; an unreadable or non-JSON body gets the
                    // general failure message.
                    showSnackBar(Utilities.getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<WPComments> call, Throwable t) {
                // Retrofit calls this for network errors or an unparseable reply, not for HTTP
                // error codes, which arrive in onResponse.
                if (!viewCommentsFragment.isAdded()) {
                    return;
                }
                Toast.makeText(viewCommentsFragment.getContext(), "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the reply form for this comment unless the user wrote it. The new fragment gets the
     * article id and title plus this comment's id and index, which tie the reply to this comment.
     */
    private void postReply(View view) {

        Comments comment = ((CommentsListAdapter) recyclerView.getAdapter()).getComment(commentIndex);
        if (comment.getAuthorId() == userId) {
            showSnackBar("Sorry, can't reply to your own comment!");
            return;
        }

        PostCommentFragment fragment = PostCommentFragment.newInstance(articleId, newsTitle, commentId, commentIndex);

        // The reply fragment is added on top of the container instead of replacing it, and it goes
        // on the back stack. Back then removes it with the same slide animations and shows the
        // comments list again.
        FragmentTransaction fragmentTransaction = viewCommentsFragment.getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.fragment_container, fragment, POST_COMMENT_FRAGMENT).commit();
    }

    public int getCommentIndex() {
        return commentIndex;
    }

    public void setCommentIndex(int commentIndex) {
        this.commentIndex = commentIndex;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getAuthor() {
        return author;
    }

    public void setAuthor(int author) {
        this.author = author;
    }
}
