/*
 * Sets up MainActivity's toolbar, drawer toggle and navigation menu, and swaps the category
 * fragment shown in the content frame. A menu selection sets the static navItemIndex and
 * CURRENT_TAG and then calls loadFragment. loadFragment checks the matching menu item and, unless
 * a fragment with that tag is already attached, posts a replacement built by getFragment. Because
 * both values are static, every instance shares them and they outlive a recreated activity.
 * setupNavigationDrawer must run before the other methods, since it creates the handler and looks
 * up the drawer and navigation view.
 */
package com.quatatix.raftaarapp.utilities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.fragments.BusinessFragment;
import com.quatatix.raftaarapp.fragments.EntertainmentFragment;
import com.quatatix.raftaarapp.fragments.HeadlinesFragment;
import com.quatatix.raftaarapp.fragments.HealthFragment;
import com.quatatix.raftaarapp.fragments.HomeFragment;
import com.quatatix.raftaarapp.fragments.InternationalFragment;
import com.quatatix.raftaarapp.fragments.InterviewsFragment;
import com.quatatix.raftaarapp.fragments.OpinionsFragment;
import com.quatatix.raftaarapp.fragments.PoliticsFragment;
import com.quatatix.raftaarapp.fragments.SportsFragment;

public class NavigationDrawer implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG_HOME = "home";
    private static final String TAG_HEADLINES = "headlines";
    private static final String TAG_POLITICS = "politics";
    private static final String TAG_OPINIONS = "opinions";
    private static final String TAG_INTERVIEWS = "interviews";
    private static final String TAG_BUSINESS = "business";
    private static final String TAG_HEALTH = "health";
    private static final String TAG_ENTERTAINMENT = "entertainment";
    private static final String TAG_SPORTS = "sports";
    private static final String TAG_INTERNATIONAL = "international";

    /**
     * Tag of the fragment that should be on screen. It is used both to tag the transaction and to
     * detect that this fragment is already present.
     */
    public static String CURRENT_TAG = TAG_HOME;
    /**
     * Serves as a position in the menu and as the case in getFragment's switch, so both orders
     * must stay in step; for example, 2 is the third menu item and also PoliticsFragment.
     */
    public static int navItemIndex = 0;

    private Handler mHandler;
    public DrawerLayout drawer;
    public NavigationView navigationView;
    private Toolbar toolbar;
    private MainActivity activity;

    public NavigationDrawer(MainActivity activity) {

        this.activity = activity;
    }

    public void setupNavigationDrawer(Bundle savedInstanceState) {

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        mHandler = new Handler();

        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toggle icon to whether the drawer is currently open or closed.
        toggle.syncState();

        navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only a fresh start resets to home and loads it. After recreation the fragment manager
        // restores the previous fragment itself, and the static index and tag still describe it.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadFragment();
        }

        // Header view 0 holds three link icons, and each opens its address through launchUrl.
        navigationView.getHeaderView(0).findViewById(R.id.linkedin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchUrl(v, "https://www.linkedin.com/in/sample-developer");

            }
        });
        navigationView.getHeaderView(0).findViewById(R.id.github).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchUrl(v, "https://www.github.com/sample-developer");

            }
        });
        navigationView.getHeaderView(0).findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchUrl(v, "https://www.developer-site.example");
            }
        });
    }

    private void launchUrl(View v, String url) {

        // ACTION_VIEW with a web Uri lets the system choose an app to show it; if no app can
        // handle it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        v.getContext().startActivity(intent);
    }

    private void selectNavMenu() {

        // Throws if navItemIndex is outside the menu's item range.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    public void loadFragment() {

        selectNavMenu();

        // Choosing the category already on screen only closes the drawer and skips a redundant
        // transaction.
        if (activity.getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawers();
            return;
        }

        // Posting the swap to the handler defers it until after the current message, so the drawer
        // starts closing before the new fragment is built.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getFragment();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.content_frame, fragment, CURRENT_TAG);
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, though the change may then be missing on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // add the fragment swap to the message queue
        mHandler.post(mPendingRunnable);

        // close the drawer
        drawer.closeDrawers();

        // refresh toolbar menu
        activity.invalidateOptionsMenu();
    }

    private Fragment getFragment() {

        // Any index outside 0 to 9 throws RuntimeException.
        switch (navItemIndex) {
            case 0:
                return new HomeFragment();
            case 1:
                return new HeadlinesFragment();
            case 2:
                return new PoliticsFragment();
            case 3:
                return new OpinionsFragment();
            case 4:
                return new InterviewsFragment();
            case 5:
                return new BusinessFragment();
            case 6:
                return new HealthFragment();
            case 7:
                return new EntertainmentFragment();
            case 8:
                return new SportsFragment();
            case 9:
                return new InternationalFragment();
                default:
                    throw new RuntimeException("Invalid Category");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_home:
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                break;
            case R.id.nav_headlines:
                navItemIndex = 1;
                CURRENT_TAG = TAG_HEADLINES;
                break;
            case R.id.nav_politics:
                navItemIndex = 2;
                CURRENT_TAG = TAG_POLITICS;
                break;
            case R.id.nav_opinions:
                navItemIndex = 3;
                CURRENT_TAG = TAG_OPINIONS;
                break;
            case R.id.nav_interviews:
                navItemIndex = 4;
                CURRENT_TAG = TAG_INTERVIEWS;
                break;
            case R.id.nav_business:
                navItemIndex = 5;
                CURRENT_TAG = TAG_BUSINESS;
                break;
            case R.id.nav_health:
                navItemIndex = 6;
                CURRENT_TAG = TAG_HEALTH;
                break;
            case R.id.nav_entertainment:
                navItemIndex = 7;
                CURRENT_TAG = TAG_ENTERTAINMENT;
                break;
            case R.id.nav_sports:
                navItemIndex = 8;
                CURRENT_TAG = TAG_SPORTS;
                break;
            case R.id.nav_international:
                navItemIndex = 9;
                CURRENT_TAG = TAG_INTERNATIONAL;
                break;

            // Unrecognised item IDs fall back to home.
            default:
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                break;
        }
        if (item.isChecked()) {
            item.setChecked(false);
        } else {
            item.setChecked(true);
        }
        item.setChecked(true);

        loadFragment();

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true tells the NavigationView to show the item as selected.
        return true;
    }
}
