/*
 * Drives the article screen under Robolectric, starting from the home page's first title, and
 * checks it against what the server returns through server(). It covers the page carousel,
 * sharing, work while offline, the nested comment list, likes, posting and replying, form checks,
 * reply nesting and the password generator. Tests that write to the server first read the counts
 * they compare against. Posted comment text is tagged with System.nanoTime so that find matches
 * only the comment this test sent.
 */
package com.quatatix.raftaarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.activities.NewsActivity;
import com.quatatix.raftaarapp.adapters.comments.CommentsListAdapter;
import com.quatatix.raftaarapp.fragments.LoginFragment;
import com.quatatix.raftaarapp.fragments.PostCommentFragment;
import com.quatatix.raftaarapp.fragments.ViewCommentsFragment;
import com.quatatix.raftaarapp.models.Comments;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.PasswordGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

public class ArticleScreenTest extends AppTestBase {

    @Test
    public void titleOpensArticleWithRelatedPages() {
        MainActivity main = startMain();
        NewsActivity news = openArticle(main);
        View home = main.getWindow().getDecorView();
        String title = text(home, R.id.focus_title), count = text(home, R.id.focus_num_comments);
        // The first title opens post 112 of category 16, so its related list is the category's
        // posts without 112, at most five.
        JsonArray related = server("wp/v2/posts?categories=16&per_page=5&exclude=112").getAsJsonArray();
        ViewPager pager = news.findViewById(R.id.news_tab_container);
        // The pager holds the article plus its related posts, capped at five: with 6 related
        // posts, min(7, 5) gives 5 pages.
        assertEquals(Math.min(1 + related.size(), 5), pager.getAdapter().getCount());

        View page0 = page(news, 0);
        assertEquals(title, text(page0, R.id.main_news_title));
        String body = text(page0, R.id.main_news_body);
        // A body that begins with the expected text and has no '<' shows that the post's HTML tags
        // were removed.
        assertTrue(body, body.startsWith("The cabinet on Saturday approved") && !body.contains("<"));
        assertEquals("Editor", text(page0, R.id.main_news_author));
        assertEquals(text(home, R.id.focus_elapsed_time), text(page0, R.id.main_news_elapsed_time));
        assertEquals(count, text(page0, R.id.main_news_num_comments));
        // Each page has five dots, and only the one at the page's own index is red: iv1 on page 0,
        // iv2 on page 1.
        int[] dots = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5};
        for (int j = 0; j < dots.length; j++) {
            ImageView dot = page0.findViewById(dots[j]);
            assertEquals(j == 0 ? R.drawable.circle_red : R.drawable.circle_grey,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        View page1 = page(news, 1);
        assertEquals(related.get(0).getAsJsonObject().getAsJsonObject("title").get("rendered").getAsString(),
                text(page1, R.id.main_news_title));
        assertEquals(R.drawable.circle_red,
                shadowOf(((ImageView) page1.findViewById(R.id.iv2)).getDrawable()).getCreatedFromResId());

        // A category page's header row sends the comment count as an int, as NewsActivity reads it.
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opens the headlines category from the drawer so that its header row can be tapped like
        // the home page title.
        nav.getMenu().performIdentifierAction(R.id.nav_headlines, 0);
        waitFor(() -> main.findViewById(R.id.header_title) != null
                && ((TextView) main.findViewById(R.id.header_title)).length() > 0);
        main.findViewById(R.id.header_title).performClick();
        Intent header = shadowOf(main).getNextStartedActivityForResult().intent;
        // getIntExtra returns the -1 default when the extra is missing or stored with another
        // type, so this passes only for an int equal to the home page count.
        assertEquals(Integer.parseInt(count), header.getIntExtra("num_comments", -1));
    }

    @Test
    public void shareSendsArticleText() {
        NewsActivity news = openArticle(startMain());
        shadowOf(news).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Shared text is the post's ?p= link built from id 112.
        assertEquals("https://news-portal.example/?p=112", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineArticleScreenStillSharesListsCommentsAndSignsIn() {
        // Builds the intent directly with id 110 and a title, so nothing has to be loaded from the
        // home page first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("id", 110).putExtra("title", "Tourist arrivals up twenty percent in November");
        // Going offline before building means the activity sees no network from its first
        // lifecycle call.
        goOffline();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        idle();
        shadowOf(news).clickMenuItem(R.id.share_menu);
        Intent send = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://news-portal.example/?p=110", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        idle();
        assertTrue(fragment(news) instanceof ViewCommentsFragment);
        // Back pops the comments fragment, so the next menu action starts from the bare article
        // screen.
        news.onBackPressed();

        shadowOf(news).clickMenuItem(R.id.post_comment_menu_item);
        idle();
        assertTrue(fragment(news) instanceof LoginFragment);
        fillAndSubmit(news, "sita@example.com", "sita-pass-1");
        // goOffline changes only what the connectivity checks report, so the login request still
        // reaches the server and the session gets created.
        waitFor(() -> new LoginSession(news).isLoggedIn());
    }

    @Test
    public void viewCommentsNestsRepliesAndMarksHeldComment() {
        NewsActivity news = openArticle(startMain());
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        RecyclerView list = comments(news);
        // row() looks rows up by comment id, not position. Comment 3 sits inside comment 2's
        // replies list, and comment 4 inside 3's, which makes nesting two levels deep.
        View replyRow = row(row(list, 2).findViewById(R.id.comment_replies), 3);
        assertTrue(texts(replyRow).contains("The draft says only schools and hospitals for now."));
        View replyOfReply = row(replyRow.findViewById(R.id.comment_replies), 4);
        assertTrue(texts(replyOfReply).contains("Thanks, that makes sense."));

        // Comment 5 is on hold: its text ends with the moderation note, and its like, dislike and
        // reply controls are gone.
        View held = row(list, 5);
        assertTrue(text(held, R.id.user_comment).endsWith(news.getString(R.string.comments_moderation_text)));
        for (int id : new int[]{R.id.imageLike, R.id.imageDislike, R.id.imageReply}) {
            assertEquals(View.GONE, held.findViewById(id).getVisibility());
        }
    }

    @Test
    public void reusedRowOfHeldCommentShowsApprovedCommentsControls() {
        NewsActivity news = openArticle(startMain());
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        RecyclerView list = comments(news);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 5));
        List<Comments> all = ((CommentsListAdapter) list.getAdapter()).getCommentsList();
        int approved = 0;
        // Finds the first comment not on hold. Binding that comment into the held row's holder
        // checks that a rebind clears the background and shows every control again.
        while (all.get(approved).getStatus().equals("hold")) {
            approved++;
        }
        list.getAdapter().bindViewHolder(holder, approved);
        assertNull(holder.itemView.getBackground());
        for (int id : new int[]{R.id.imageLike, R.id.textViewLikeCount, R.id.imageDislike,
                R.id.textViewDislikeCount, R.id.imageReply, R.id.textViewReplyText}) {
            assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
        }
    }

    /**
     * Checks that a reused row shows the new author's avatar, and that destroying the screen while
     * an avatar is still loading raises nothing.
     */
    @Test
    public void avatarOfAReusedRowIsTheNewAuthorsAndLeavingTheScreenStopsTheLoads() {
        ActivityController<NewsActivity> screen = openArticleScreen(tapFirstTitle(startMain()));
        NewsActivity news = screen.get();
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        RecyclerView list = comments(news);
        CommentsListAdapter adapter = (CommentsListAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 1));
        ImageView avatar = holder.itemView.findViewById(R.id.user_profile_image);
        // Sita's avatar is being fetched, so the layout's image is gone.
        waitFor(() -> avatar.getDrawable() == null);
        // A guest, who has no avatar, takes over the row.
        adapter.getCommentsList().set(0, new Gson().fromJson("{\"id\":99,\"author\":0,"
                + "\"author_name\":\"Guest\",\"status\":\"approved\",\"content\":{\"rendered\":\"Hi\"}}",
                Comments.class));
        // Comment 99 has author 0 and no avatar, so a drawable must appear in place of Sita's
        // pending one.
        adapter.bindViewHolder(holder, 0);
        waitFor(() -> avatar.getDrawable() != null);

        // The user leaves while Ram's avatar is being fetched.
        adapter.bindViewHolder(holder, 1);
        // The destroy comes right after rebinding to Ram, while his avatar is still being fetched.
        screen.pause().stop().destroy();
        AtomicBoolean fetched = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in order, so once this task has run, every avatar task queued
        // before it has finished. idle() then runs their main-thread callbacks on the destroyed
        // screen.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched.set(true));
        waitFor(fetched::get);
        idle();
    }

    @Test
    public void likeAndDislikeOtherUsersCommentButNotOwn() {
        ActivityController<NewsActivity> screen = openArticleAsRam();
        NewsActivity news = screen.get();
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        RecyclerView list = comments(news);
        // Comment 1 is Sita's and Ram is signed in, so like and dislike are allowed, and each
        // raises its count by exactly one.
        View sita = row(list, 1);
        int likes = count(sita, R.id.textViewLikeCount), dislikes = count(sita, R.id.textViewDislikeCount);
        assertEquals(View.VISIBLE, sita.findViewById(R.id.imageLike).getVisibility());
        sita.findViewById(R.id.imageLike).performClick();
        waitFor(() -> count(row(list, 1), R.id.textViewLikeCount) == likes + 1);
        row(list, 1).findViewById(R.id.imageDislike).performClick();
        waitFor(() -> count(row(list, 1), R.id.textViewDislikeCount) == dislikes + 1);

        // Comment 2 is Ram's own: the like is refused with a Snackbar, and the server's like_count
        // stays as it was.
        int ownLikes = comment(2).get("like_count").getAsInt();
        row(list, 2).findViewById(R.id.imageLike).performClick();
        idle();
        TextView snackbar = news.findViewById(R.id.snackbar_text);
        assertEquals("Sorry, can't like your own comment!", snackbar.getText().toString());
        assertEquals(ownLikes, comment(2).get("like_count").getAsInt());

        // The user leaves before a like's answer comes.
        row(list, 1).findViewById(R.id.imageLike).performClick();
        // A like is in flight when the screen is destroyed. The server still records it, which
        // gives likes + 2 counting the earlier like, and idle() then delivers the late answer.
        screen.pause().stop().destroy();
        waitFor(() -> comment(1).get("like_count").getAsInt() == likes + 2);
        idle();
    }

    @Test
    public void postCommentSignsInFirstThenSendsFilledForm() {
        // A guest who asks to post is first sent to LoginFragment. It pops off once the email
        // login succeeds, so the next request opens the comment form.
        NewsActivity news = openArticle(startMain());
        shadowOf(news).clickMenuItem(R.id.post_comment_menu_item);
        idle();
        assertTrue(fragment(news) instanceof LoginFragment);
        JsonObject sita = server("wp/v2/users/1").getAsJsonObject();
        fillAndSubmit(news, sita.get("email").getAsString(), "sita-pass-1");
        waitFor(() -> fragment(news) == null);

        shadowOf(news).clickMenuItem(R.id.post_comment_menu_item);
        View form = form(news, 1);
        assertEquals(sita.get("email").getAsString(), text(form, R.id.editTextEmail));
        String words = "Who pays for the retrofits? " + System.nanoTime();
        ((TextView) form.findViewById(R.id.editTextComment)).setText(words);
        // The server stores new comments on hold, with author 1 as the signed-in user and parent 0
        // since this is not a reply.
        form.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> fragment(news) == null);
        JsonObject sent = find(words);
        assertEquals("hold", sent.get("status").getAsString());
        assertEquals(1, sent.get("author").getAsInt());
        assertEquals(0, sent.get("parent").getAsInt());
    }

    @Test
    public void replyFromCommentSendsItAsParent() {
        NewsActivity news = openArticleAsRam().get();
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        // Replying from comment 1's row makes 1 the parent. After the submit, the comments list
        // comes back.
        row(comments(news), 1).findViewById(R.id.imageReply).performClick();
        View form = form(news, 2);
        String words = "Agreed, enforcement first. " + System.nanoTime();
        ((TextView) form.findViewById(R.id.editTextComment)).setText(words);
        form.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> fragment(news) instanceof ViewCommentsFragment);
        assertEquals(1, find(words).get("parent").getAsInt());
    }

    @Test
    public void guestReplySendsTheTypedNameAndIsConfirmedAfterLeaving() {
        // A guest replies and the screen is destroyed right after submitting. The confirmation
        // toast still appears, and the typed name reaches the server as author_name.
        ActivityController<NewsActivity> screen = openArticleScreen(tapFirstTitle(startMain()));
        NewsActivity news = screen.get();
        shadowOf(news).clickMenuItem(R.id.view_comments_menu_item);
        row(comments(news), 1).findViewById(R.id.imageReply).performClick();
        idle();
        View form = fragment(news).getView();
        String words = "Guest question " + System.nanoTime();
        ((TextView) form.findViewById(R.id.editTextName)).setText("Hari Guest");
        ((TextView) form.findViewById(R.id.editTextEmail)).setText("hari@example.com");
        ((TextView) form.findViewById(R.id.editTextComment)).setText(words);
        form.findViewById(R.id.buttonSubmit).performClick();
        screen.pause().stop().destroy();
        waitFor(() -> "Comments added successfully and under moderation!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hari Guest", find(words).get("author_name").getAsString());
    }

    /**
     * Empty name, half email, a non-URL and an empty comment each set their own error label, and
     * no comment reaches the server.
     */
    @Test
    public void commentFormFlagsEachBadField() {
        NewsActivity news = openArticleAsRam().get();
        shadowOf(news).clickMenuItem(R.id.post_comment_menu_item);
        View form = form(news, 2);
        int before = server("wp/v2/comments?post=112&per_page=100").getAsJsonArray().size();
        int[] fields = {R.id.editTextName, R.id.editTextEmail, R.id.editTextWebsite, R.id.editTextComment};
        int[] labels = {R.id.textViewNameError, R.id.textViewEmailError, R.id.textViewWebsiteError,
                R.id.textViewCommentError};
        String[] bad = {"", "ram@", "not a web url", ""};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) form.findViewById(fields[i])).setText(bad[i]);
        }
        form.findViewById(R.id.buttonSubmit).performClick();
        idle();
        assertEquals(Arrays.asList("* Name is mandatory!", "* Invalid email!", "* Invalid web url",
                "* Comment is mandatory!"), Arrays.asList(text(form, labels[0]), text(form, labels[1]),
                text(form, labels[2]), text(form, labels[3])));
        assertEquals(before, server("wp/v2/comments?post=112&per_page=100").getAsJsonArray().size());

        String[] good = {"Ram", "ram@example.com", "https://ram.example", "Fine."};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) form.findViewById(fields[i])).setText(good[i]);
            // Each label empties as soon as its field gets valid text, without another submit.
            assertEquals("", text(form, labels[i]));
        }
    }

    @Test
    public void nestRepliesPutsRepliesUnderTheirParents() throws Exception {
        // Comment 5 names a missing parent, 99, so it stays at top level. Replies keep their input
        // order, which puts 2 ahead of 6 under comment 1.
        Comments[] all = new Gson().fromJson(
                "[{\"id\":1,\"parent\":0},{\"id\":2,\"parent\":1},{\"id\":3,\"parent\":2},"
                        + "{\"id\":4,\"parent\":0},{\"id\":5,\"parent\":99},{\"id\":6,\"parent\":1}]",
                Comments[].class);
        Method nest = ViewCommentsFragment.class.getDeclaredMethod("nestReplies", List.class);
        nest.setAccessible(true);
        // The receiver is null because nestReplies is static. It is reached by reflection since it
        // is not public.
        @SuppressWarnings("unchecked")
        List<Comments> top = (List<Comments>) nest.invoke(null, Arrays.asList(all));
        assertEquals(Arrays.asList(all[0], all[3], all[4]), top);
        assertEquals(Arrays.asList(all[1], all[5]), all[0].getReplies());
        assertEquals(Arrays.asList(all[2]), all[1].getReplies());
        assertTrue(all[2].getReplies().isEmpty());
    }

    @Test
    public void passwordGeneratorUsesOnlyChosenSets() {
        // The regexes escape '-', '[' and ']' so that each set's characters are matched literally.
        // A builder with no set chosen gives "".
        String digitsLower = new PasswordGenerator.PasswordGeneratorBuilder()
                .useLower(true).useDigits(true).build().generate(40);
        assertTrue(digitsLower, digitsLower.matches("[a-z0-9]{40}"));
        String upperPunct = new PasswordGenerator.PasswordGeneratorBuilder()
                .useUpper(true).usePunctuation(true).build().generate(12);
        assertTrue(upperPunct, upperPunct.matches("[A-Z!@#$%&*()_+\\-=\\[\\]|,./?><]{12}"));
        assertEquals("", new PasswordGenerator.PasswordGeneratorBuilder().build().generate(8));
    }

    // ---- helpers ----

    private static NewsActivity openArticle(MainActivity main) {
        // The overload that takes a MainActivity taps the first title and then opens the article
        // it starts.
        return openArticle(tapFirstTitle(main));
    }

    /** Signed in by email as user 2, Ram, opens the article. */
    private static ActivityController<NewsActivity> openArticleAsRam() {
        // Writes the session directly, skipping the login form, before the home page starts, so
        // the screen opens already signed in.
        new LoginSession(RuntimeEnvironment.getApplication()).createLoginSession(2, "Ram Thapa");
        return openArticleScreen(tapFirstTitle(startMain()));
    }

    private static View page(NewsActivity news, int position) {
        ViewPager pager = news.findViewById(R.id.news_tab_container);
        // instantiateItem yields the page's fragment, and its view holds the texts that the
        // assertions read.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static Fragment fragment(NewsActivity news) {
        // This is the overlay container for the comments, login and comment form fragments, and it
        // is null when none is shown.
        return news.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView comments(NewsActivity news) {
        // Idling first lets the pending fragment transaction commit before its view is read.
        idle();
        RecyclerView list = fragment(news).getView().findViewById(R.id.comments_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The row of the comment with the given id in the list, scrolled into view. */
    private static View row(View view, int commentId) {
        RecyclerView list = (RecyclerView) view;
        List<Comments> all = ((CommentsListAdapter) list.getAdapter()).getCommentsList();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId() == commentId) {
                // Scrolling and idling lay the row out. Without this,
                // findViewHolderForAdapterPosition would return null for a row off screen.
                list.scrollToPosition(i);
                idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** The comment form once it is filled with the signed-in user's name from the server. */
    private static View form(NewsActivity news, int userId) {
        // The form fills the name in only after fetching the user, so the wait ends once it
        // matches the server's name for userId.
        String expected = server("wp/v2/users/" + userId).getAsJsonObject().get("name").getAsString();
        waitFor(() -> fragment(news) instanceof PostCommentFragment
                && expected.equals(text(fragment(news).getView(), R.id.editTextName)));
        return fragment(news).getView();
    }

    private static int count(View row, int id) {
        // A label that does not hold a plain number fails the test with NumberFormatException.
        return Integer.parseInt(text(row, id));
    }

    private static JsonObject comment(int id) {
        return find(c -> c.get("id").getAsInt() == id);
    }

    private static JsonObject find(String content) {
        return find(c -> c.getAsJsonObject("content").get("rendered").getAsString().equals(content));
    }

    private static JsonObject find(Predicate<JsonObject> match) {
        // Reads at most 100 comments of post 112, so a match beyond the first 100 would not be
        // found.
        for (JsonElement c : server("wp/v2/comments?post=112&per_page=100").getAsJsonArray()) {
            if (match.test(c.getAsJsonObject())) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("not on the server");
    }
}
