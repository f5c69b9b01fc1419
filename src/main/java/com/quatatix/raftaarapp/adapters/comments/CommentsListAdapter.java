/*
 * Shows a list of comments in a RecyclerView and, for each row, builds a second adapter of the
 * same class over that comment's replies, so replies nest as deep as the data goes. Binding fills
 * a CommentsHolder with the comment's text, time and counts, switches the row between a
 * held-for-moderation look and the normal look, and records the row position the holder's handlers
 * use. Each bind also starts a background task that fetches the author's avatar URL from the
 * WordPress API, and Glide loads it once the task finishes.
 */
package com.quatatix.raftaarapp.adapters.comments;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.fragments.ViewCommentsFragment;
import com.quatatix.raftaarapp.models.Comments;
import com.quatatix.raftaarapp.models.User;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

public class CommentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ViewCommentsFragment fragment;
    /**
     * This is the RecyclerView this adapter feeds, and every holder gets it so its handlers can
     * reach this adapter and scroll. For a nested adapter it is the parent row's replies list.
     */
    private RecyclerView recyclerView;

    private List<Comments> commentsList;

    public CommentsListAdapter(Context context, List<Comments> commentsList, ViewCommentsFragment fragment,
                               RecyclerView recyclerView) {
        this.context = context;
        this.commentsList = commentsList;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The row is inflated against the parent for its layout params but is not attached,
        // because RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_list, parent, false);
        return new CommentsHolder(v, fragment, recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Comments comment = commentsList.get(position);

        // Only CommentsHolder rows are filled, and any other holder type is left untouched.
        if (holder instanceof CommentsHolder) {

            CommentsHolder commentsHolder = (CommentsHolder) holder;
            commentsHolder.getUserName().setText(comment.getAuthor());

            // Status "hold" marks a comment awaiting moderation, so the row gets the moderation
            // background, the notice after a blank line, and hides every like, dislike and reply
            // control. Any other status shows them again, so a row reused from a held comment gets
            // them back.
            if (comment.getStatus().equals("hold")) {
                commentsHolder.itemView.setBackgroundColor(fragment.getActivity()
                        .getResources().getColor(R.color.comment_moderation_background));
                commentsHolder.getComment().setText(Html.fromHtml(comment.getUserComment()) +
                        "\r\n\r\n" + fragment.getString(R.string.comments_moderation_text));
                commentsHolder.getDislikeCount().setVisibility(View.GONE);
                commentsHolder.getLikeCount().setVisibility(View.GONE);
                commentsHolder.getLikeImage().setVisibility(View.GONE);
                commentsHolder.getDislikeImage().setVisibility(View.GONE);
                commentsHolder.getReplyImage().setVisibility(View.GONE);
                commentsHolder.getReplyTextView().setVisibility(View.GONE);
            } else {
                // A reused row may have shown a held comment: give back the layout's look.
                commentsHolder.itemView.setBackground(null);
                commentsHolder.getComment().setText(Html.fromHtml(comment.getUserComment()));
                commentsHolder.getDislikeCount().setVisibility(View.VISIBLE);
                commentsHolder.getLikeCount().setVisibility(View.VISIBLE);
                commentsHolder.getLikeImage().setVisibility(View.VISIBLE);
                commentsHolder.getDislikeImage().setVisibility(View.VISIBLE);
                commentsHolder.getReplyImage().setVisibility(View.VISIBLE);
                commentsHolder.getReplyTextView().setVisibility(View.VISIBLE);
            }

            commentsHolder.getPostedTime().setText(comment.getPostedTime());
            commentsHolder.getLikeCount().setText(String.valueOf(comment.getLikeCount()));
            commentsHolder.getDislikeCount().setText(String.valueOf(comment.getDislikeCount()));
            commentsHolder.setCommentId(comment.getId());
            commentsHolder.setCommentIndex(position); // position inside the main list. Used to scroll back after LD

            loadUserProfileImage(comment.getAuthorId(), commentsHolder); // Load user image

            // Every bind sets a fresh layout manager, animator and adapter on the replies list, so
            // a recycled row shows this comment's replies and not those of the comment it showed
            // before.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            commentsHolder.getReplies().setLayoutManager(linearLayoutManager);
            commentsHolder.getReplies().setItemAnimator(new DefaultItemAnimator());

            // The nested adapter gets the replies list itself, so holders inside it find comments
            // by their index within that list.
            CommentsListAdapter commentsListAdapter = new CommentsListAdapter(context, comment.getReplies(), fragment,
                    commentsHolder.getReplies()); // Also pass the recycler view so that can scroll after LD
            commentsHolder.getReplies().setAdapter(commentsListAdapter);
        }
    }

    private void loadUserProfileImage(int userId, CommentsHolder commentsHolder) {

        GetUserAvatar getUserAvatar = new GetUserAvatar(userId, commentsHolder);
        getUserAvatar.execute();
    }

    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    /**
     * index is a position in this adapter's own list, such as a holder's commentIndex, and a value
     * out of range throws.
     */
    public Comments getComment(int index) {
        return commentsList.get(index);
    }

    public List<Comments> getCommentsList() {
        return commentsList;
    }

    /**
     * Swaps the backing list without notifying RecyclerView, so a notify call must follow for the
     * rows to change.
     */
    public void setCommentsList(List<Comments> commentsList) {
        this.commentsList = commentsList;
    }

    /**
     * Looks up one user's avatar off the main thread and puts it into the given holder's profile
     * image.
     */
    class GetUserAvatar extends AsyncTask<Void, Void, String> {

        private CommentsHolder commentsHolder;
        private int userId;

        public GetUserAvatar(int userId, CommentsHolder commentsHolder) {
            this.commentsHolder = commentsHolder;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... voids) {

            Call<User> call = WordPressApiClient
                    .getRetrofitInstance()
                    .create(WordPressApiInterface.class)
                    .getUser(userId);

            try {
                // The call runs synchronously, which doInBackground allows because it is on a
                // worker thread. A reply with no usable body or no avatar map gives null, and so
                // does an IO error, which is only logged. Null leads to the fallback image;
                // otherwise the URL is the avatar map's entry under key 24.
                User userInfo = call.execute().body();
                if (userInfo != null && userInfo.getAvatarUrls() != null)
                    return userInfo.getAvatarUrls().get(24);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            // Runs on the main thread, and does nothing once the comments screen has been left.
            // A null URL puts back the layout's image, so an earlier occupant's avatar goes.
            if (!fragment.isAdded()) {
                return;
            }
            if (imageUrl != null) {
                Glide.with(fragment.getContext()).load(imageUrl).into(commentsHolder.getProfileImage());
            } else {
                Glide.with(fragment.getContext()).load(R.drawable.no_image).into(commentsHolder.getProfileImage());
            }
        }
    }
}
