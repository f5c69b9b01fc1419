/*
 * Robolectric tests of the main screen. Each one starts MainActivity through the base class, waits
 * for network-loaded content, and then checks one area: the home sections, category paging, the
 * drawer header links, the bottom rates slider, offline behaviour, back navigation, or the row
 * types of NewsListAdapter. The helpers homeSections and openCategory block until the load they
 * trigger has finished, so assertions read views only after data arrived. Expected counts and
 * texts follow the test server's data, such as twelve Headlines posts.
 * NavigationDrawer.navItemIndex is static, so its value reflects the most recent navigation.
 */
package com.quatatix.raftaarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.adapters.newscategories.NewsListAdapter;
import com.quatatix.raftaarapp.models.News;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.NavigationDrawer;
import com.quatatix.raftaarapp.utilities.NewsCategory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    /**
     * Title of the newest Headlines post. It appears as the focus item of the first home section
     * and as the header row of the Headlines category page.
     */
    private static final String NEWEST_HEADLINE = "Cabinet approves new earthquake safety building code";

    /**
     * Returns the home list only once the progress view exists and is GONE. The null check comes
     * first so the condition cannot throw before the home layout is attached.
     */
    private static RecyclerView homeSections(MainActivity activity) {
        waitFor(() -> activity.findViewById(R.id.home_progress) != null
                && activity.findViewById(R.id.home_progress).getVisibility() == View.GONE);
        return activity.findViewById(R.id.home_sections);
    }

    /**
     * Selects a drawer entry the way a tap would, then waits for the category list to fill. The
     * trailing load-more and progress rows alone make two, so a count above two means at least one
     * post has arrived.
     */
    private static RecyclerView openCategory(MainActivity activity, int navId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(navId, 0);
        waitFor(() -> activity.findViewById(R.id.category_recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.category_recycler_view)).getAdapter().getItemCount() > 2);
        return activity.findViewById(R.id.category_recycler_view);
    }

    /**
     * Pops the next recorded intent, so consecutive calls return consecutive launches; three
     * header clicks can therefore be checked in order.
     */
    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsToolbarDrawerAndHomeSections() {
        MainActivity activity = startMain();
        assertNotNull(activity.getSupportActionBar());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        RecyclerView sections = homeSections(activity);
        // The home page has nine sections, and the Headlines title must be among the visible
        // texts.
        assertEquals(9, sections.getAdapter().getItemCount());
        assertTrue(texts(sections).contains(NewsCategory.HEADLINES.toString()));
    }

    @Test
    public void homeSectionListsNewestPostsWithFocusItemAndAd() {
        MainActivity activity = startMain();
        // The first section is Headlines. Its focus view shows the newest post, and its nested
        // list holds five further items, the second of which is checked by title.
        View headlines = homeSections(activity).getChildAt(0);
        assertEquals(NEWEST_HEADLINE, ((TextView) headlines.findViewById(R.id.focus_title)).getText().toString());
        RecyclerView items = headlines.findViewById(R.id.home_recycler_view);
        assertEquals(5, items.getAdapter().getItemCount());
        assertEquals("Government unveils plan for digital driving licences",
                ((TextView) items.getChildAt(1).findViewById(R.id.news_title)).getText().toString());

        // The section's ad opens its link in a viewer with ACTION_VIEW instead of another app
        // screen.
        headlines.findViewById(R.id.home_ad).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop-1.example", intent.getDataString());
    }

    @Test
    public void categoryPageLoadsMoreUntilServerTotal() {
        MainActivity activity = startMain();
        RecyclerView list = openCategory(activity, R.id.nav_headlines);
        // Headlines sits at drawer index 1; index 0 is home, as backClosesDrawerThenReturnsHome
        // expects.
        assertEquals(1, NavigationDrawer.navItemIndex);
        assertEquals(NewsCategory.HEADLINES.toString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.header_category)).getText().toString());
        assertEquals(NEWEST_HEADLINE, ((TextView) list.getChildAt(0).findViewById(R.id.header_title)).getText().toString());

        // Headlines has 12 posts on the server: pages of 5, 5 and 2.
        for (int expectedRows : new int[]{10, 12}) {
            // Scrolling to the last row makes the RecyclerView bind the load-more button so
            // findViewById can see it; idle runs the pending layout. After the first click the
            // list holds 5 + 5 = 10 news rows, and after the second 10 + 2 = 12.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            Button loadMore = list.findViewById(R.id.recycler_load_more_button);
            loadMore.performClick();
            waitFor(() -> countNews(list) == expectedRows);
        }
        // With all twelve posts loaded, the last row is no longer a load-more button, so the
        // search returns null.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        assertNull(list.findViewById(R.id.recycler_load_more_button));
    }

    /**
     * Counts rows that show a post: the header row plus plain type 1 rows, skipping the load-more
     * (2) and progress (3) rows. For a first page of five posts this gives 1 + 4 = 5.
     */
    private static int countNews(RecyclerView list) {
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        int rows = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isPositionHeader(i) || adapter.getItemViewType(i) == 1) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void drawerHeaderLinksOpenBrowser() {
        MainActivity activity = startMain();
        // The links live in the NavigationView's first header view. Each click starts its own
        // intent, checked in click order.
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.linkedin).performClick();
        assertEquals("https://www.linkedin.com/in/sample-developer", nextStarted(activity).getDataString());
        header.findViewById(R.id.github).performClick();
        assertEquals("https://www.github.com/sample-developer", nextStarted(activity).getDataString());
        header.findViewById(R.id.website).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.developer-site.example", intent.getDataString());
    }

    @Test
    public void bottomSliderShowsRatesAndShareSigns() {
        MainActivity activity = startMain();
        // The slider's fields are filled by separate loads, so the test waits on the float type,
        // the bullion date and the currency adapter before reading any of them.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_sen_float_type)).getText().length() > 0
                && ((TextView) activity.findViewById(R.id.tv_bullion_date)).getText().length() > 0
                && ((ListView) activity.findViewById(R.id.currency_list)).getAdapter() != null);
        assertEquals("17 December 2026", ((TextView) activity.findViewById(R.id.tv_bullion_date)).getText().toString());
        assertEquals("रू 118,500", ((TextView) activity.findViewById(R.id.tv_fine_gold)).getText().toString());
        assertEquals("रू 1,465", ((TextView) activity.findViewById(R.id.tv_silver)).getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.currency_list)).getAdapter().getCount());

        // Each index gets a colour from its change: Nepse red, Sensitive share_green, and the
        // float index neither of the two.
        int green = activity.getResources().getColor(R.color.share_green);
        TextView nepse = activity.findViewById(R.id.tv_nepse_current);
        TextView sensitive = activity.findViewById(R.id.tv_sensitive_current);
        TextView flat = activity.findViewById(R.id.tv_float_current);
        assertEquals("2,714.35", nepse.getText().toString());
        assertEquals(Color.RED, nepse.getCurrentTextColor());
        assertEquals(green, sensitive.getCurrentTextColor());
        assertTrue(flat.getCurrentTextColor() != Color.RED && flat.getCurrentTextColor() != green);
        // The float indicator's drawable may not be set yet when the colours are, so it gets its
        // own wait.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_float_indicator)).getDrawable() != null);

        SlidingDrawer slider = activity.findViewById(R.id.SlidingDrawer);
        Button button = activity.findViewById(R.id.slideButton);
        // Opening and closing the slider swaps the button label between the two string resources.
        slider.open();
        assertEquals(activity.getString(R.string.bottom_drawer_button_text_alt), button.getText().toString());
        slider.close();
        assertEquals(activity.getString(R.string.bottom_drawer_button_text), button.getText().toString());
    }

    @Test
    public void offlineShowsMessageAndLoadsNothing() {
        // goOffline runs before startMain so the activity's first connectivity check already sees
        // no network.
        goOffline();
        MainActivity activity = startMain();
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("No internet connection!", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // No fragment was placed in content_frame, so no content was loaded.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // Both ways of signing in still start from the options menu (the menu key; there is no
        // toolbar offline).
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // 9001 is the request code of the Google sign-in launch; SignInTest checks the same value.
        shadowOf(activity).clickMenuItem(R.id.google_sign_in_menu_item);
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The email form is still reachable, and signing in still completes, while connectivity
        // reports offline.
        shadowOf(activity).clickMenuItem(R.id.default_signin_menu_item);
        idle();
        fillAndSubmit(activity, "sita@example.com", "sita-pass-1");
        waitFor(() -> new LoginSession(activity).isLoggedIn());
    }

    @Test
    public void connectionDropShowsMessage() {
        MainActivity activity = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION imitates a drop after
        // start, and the snackbar must then appear.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
    }

    @Test
    public void backClosesDrawerThenReturnsHome() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // The drawer starts closing (its slide needs draw passes that Robolectric doesn't run)
        // instead of the activity finishing.
        assertFalse(activity.isFinishing());
        // Closed without animation so the drawer is out of the way before the next navigation.
        drawer.closeDrawer(GravityCompat.START, false);

        // From a category page, back returns home. navItemIndex resets to 0, the home fragment is
        // found by its tag, and the activity keeps running.
        openCategory(activity, R.id.nav_politics);
        activity.onBackPressed();
        idle();
        assertEquals(0, NavigationDrawer.navItemIndex);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NavigationDrawer.TAG_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newsListAdapterRowTypes() {
        // Five posts built directly, with no network; only the id and title differ.
        List<News> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new News(i, "t" + i, "", 0, NewsCategory.SPORTS, "", 0, "", null, 180));
        }
        NewsListAdapter adapter = new NewsListAdapter(RuntimeEnvironment.getApplication(), list);
        // header, four items, the load-more button, then the progress row
        assertEquals("[0, 1, 1, 1, 1, 2, 3]", types(adapter));

        // A trailing null stands for a loading row and is reported as type 3.
        list.add(null); // loading
        assertEquals(3, adapter.getItemViewType(adapter.getItemCount() - 1));
        // Removing the null restores five posts before the flags are toggled.
        list.remove(5);
        // Each flag drops its own row. Without load-more the 2 disappears, without progress the 3,
        // and without a header the first post becomes an ordinary type 1 row.
        adapter.setWithLoadMoreButton(false);
        assertEquals("[0, 1, 1, 1, 1, 3]", types(adapter));
        adapter.setWithLoadMoreButton(true);
        adapter.setWithProgress(false);
        assertEquals("[0, 1, 1, 1, 1, 2]", types(adapter));
        adapter.setWithHeader(false);
        assertEquals("[1, 1, 1, 1, 1, 2]", types(adapter));
    }

    /**
     * Renders every position's type as text, for example [0, 1, 1, 1, 1, 2, 3], so a whole layout
     * is compared in one assertion.
     */
    private static String types(NewsListAdapter adapter) {
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        return java.util.Arrays.toString(types);
    }
}
