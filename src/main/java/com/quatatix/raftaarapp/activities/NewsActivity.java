/*
 * Shows one news article and its related posts as swipeable pages, each page a NewsFragment that
 * reads from a static list shared with the activity. onStart rebuilds that list from the launch
 * intent and, when online, requests related posts in the same category; only when that response
 * arrives does the pager get its adapter and page count. Sign-in state (Google, email or logged
 * out) lives in loginStatus, which onStart, menu choices and login fragment callbacks set, and
 * updateUI mirrors it in the profile submenu. Comment, login and profile screens are stacked onto
 * fragment_container with back stack entries, and onBackPressed reports the current login status
 * to the caller through setResult.
 */
package com.quatatix.raftaarapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.fragments.LoginFragment;
import com.quatatix.raftaarapp.fragments.PostCommentFragment;
import com.quatatix.raftaarapp.fragments.RegisterFragment;
import com.quatatix.raftaarapp.fragments.UserProfileFragment;
import com.quatatix.raftaarapp.fragments.ViewCommentsFragment;
import com.quatatix.raftaarapp.models.News;
import com.quatatix.raftaarapp.models.Post;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.ConnectivityReceiver;
import com.quatatix.raftaarapp.utilities.EmailSignInUtil;
import com.quatatix.raftaarapp.utilities.GoogleSignInUtil;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.NewsCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the article pager and acts as the listener for every fragment it opens, so the fragment
 * callbacks below all return control here.
 */
public class NewsActivity extends AppCompatActivity
        implements  PostCommentFragment.OnPostCommentInteractionListener,
                    ViewCommentsFragment.OnViewCommentsInteractionListener,
                    LoginFragment.OnLoginInteractionListener,
                    RegisterFragment.OnRegisterInteractionListener,
                    UserProfileFragment.OnFragmentInteractionListener {

    /**
     * Bundle key for the 1-based page number that SectionsPagerAdapter passes to each
     * NewsFragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so every instance and the static NewsFragment share it; pages read it by index.
     * Index 0 is always the article from the launch intent, and related posts follow in server
     * order. It is cleared and rebuilt on each onStart.
     */
    private static List<News> mNewsList = new ArrayList<>();
    /**
     * Built in onCreate around the content_frame view, registered in onCreate and unregistered in
     * onDestroy; onStart also asks it whether the device is online.
     */
    ConnectivityReceiver connectivityReceiver;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The menu item fields stay null until onCreateOptionsMenu runs, and updateUI dereferences
     * them, so updateUI needs the menu to have been inflated.
     */
    private MenuItem mDefaultSignInMenu;
    private MenuItem mGoogleSignInMenu;
    private MenuItem mFacebookSignInMenu;
    private MenuItem mSignoutMenu;
    private MenuItem mUserProfileMenu;
    private MenuItem mEditUserProfileMenu;
    /**
     * Not final: it starts at 5 and is overwritten with the page count (the article and its
     * related posts, at most five) when the response arrives. getCount and updateTabImages both
     * read it, and updateTabImages indexes a five-element array with it.
     */
    private static int NUM_TABS                             = 5;
    /**
     * Fragment tags let the sign-out branch look up open fragments with findFragmentByTag.
     */
    private static final String LOGIN_FRAGMENT              = "LOGIN_FRAGMENT";
    private static final String POST_COMMENT_FRAGMENT       = "POST_COMMENT_FRAGMENT";
    private static final String VIEW_COMMENTS_FRAGMENT      = "VIEW_COMMENTS_FRAGMENT";
    private final String USER_PROFILE_FRAGMENT               = "USER PROFILE FRAGMENT";
    private GoogleSignInAccount googleAccount;
    /**
     * Starts as LOGGED_OUT and is overwritten by onStart when online, by sign-in menu choices and
     * by the login callbacks; updateUI reads it to choose which menu items to show.
     */
    private MainActivity.LoginStatus loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
    private GoogleSignInUtil googleSignInUtil;
    private Bundle mSavedInstanceState;
    private EmailSignInUtil emailSignInUtil;

    /**
     * The no-argument overload wraps Activity.registerReceiver for connectivity broadcasts; any
     * exception is printed and swallowed, so a failed registration leaves the activity running
     * without network updates.
     */
    private void registerReceiver(){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver,intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering throws if the receiver was never registered, so the call is guarded the same
     * way registration is. A result intent carrying a DESTROY extra is set before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent();
        i.putExtra("DESTROY","DESTROY");
        setResult(Activity.RESULT_OK,i);
        super.onDestroy();
    }

    /**
     * Sets up the toolbar with a custom back arrow and the connectivity receiver. Data loading is
     * left to onStart so that it runs again each time the activity becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection ConstantConditions
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }
        else {
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backbutton);
        // The receiver is given the content_frame view, so it must be created after setContentView
        // or that lookup returns null.
        connectivityReceiver = new ConnectivityReceiver(findViewById(R.id.content_frame));
        registerReceiver();
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Keeps references to the six sign-in submenu items so that updateUI can toggle them later
     * without looking them up again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main,menu);
        MenuItem commentOption = menu.findItem(R.id.comment_menu);
        MenuItem share = menu.findItem(R.id.share_menu);
        commentOption.setVisible(true);
        share.setVisible(true);
        share.setEnabled(true);
        SubMenu mainProfileMenu = menu.findItem(R.id.user_signin_menu).getSubMenu();
        mDefaultSignInMenu      = mainProfileMenu.findItem(R.id.default_signin_menu_item);
        mGoogleSignInMenu       = mainProfileMenu.findItem(R.id.google_sign_in_menu_item);
        mFacebookSignInMenu     = mainProfileMenu.findItem(R.id.facebook_signin_menu_item);
        mUserProfileMenu        = mainProfileMenu.findItem(R.id.user_profile_menu_item);
        mEditUserProfileMenu    = mainProfileMenu.findItem(R.id.edit_user_profile_menu_item);
        mSignoutMenu            = mainProfileMenu.findItem(R.id.signout_menu_item);
        // Applies the state worked out in onStart to the newly inflated menu. The EMAIL branch
        // needs emailSignInUtil, which onStart creates.
        switch (loginStatus) {
            case GOOGLE:
                updateUI(googleAccount);
                break;
            case EMAIL:
                updateUI(emailSignInUtil.getLoginSession());
                break;
            case LOGGED_OUT:
                updateUI(null);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Each handled item returns true to consume the event; anything else falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.view_comments_menu_item:
                openFragmentViewComments();
                return true;
            case R.id.post_comment_menu_item:
                openFragmentPostComment();
                return true;
            case R.id.share_menu:
                ViewPager viewPager = (ViewPager) findViewById(R.id.news_tab_container);
                // The pager position indexes mNewsList directly, so page N shares entry N. The
                // shared text is the article's address on the site, by its post id.
                int article = mNewsList.get(viewPager.getCurrentItem()).getArticleId();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "https://news-portal.example/?p=" + article);
                intent.setType("text/plain");
                startActivityForResult(Intent.createChooser(intent,"Share"),0);
                return true;
            // The sign-in parent item only opens its submenu, and the Facebook item below is
            // consumed without any action.
            case R.id.user_signin_menu:
                return true;
            // The status is set to EMAIL before the login fragment opens, so updateUI will use the
            // email branch once a session exists.
            case R.id.default_signin_menu_item:
            {
                loginStatus = MainActivity.LoginStatus.EMAIL;
                redirectSignIn();
                return true;
            }
            case R.id.facebook_signin_menu_item:
                return true;
            // Marks the status as GOOGLE and starts the sign-in flow; the account arrives later
            // through onActivityResult.
            case R.id.google_sign_in_menu_item:
                loginStatus = MainActivity.LoginStatus.GOOGLE;
                googleSignInUtil.googleSignIn();
                return true;
            // Uses replace rather than add, so the profile fragment takes the place of whatever is
            // in fragment_container, and commitAllowingStateLoss lets the commit go through even
            // after state has been saved.
            case R.id.edit_user_profile_menu_item: {
                UserProfileFragment userProfileFragment = UserProfileFragment.newInstance(null, null);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.fragment_container, userProfileFragment, USER_PROFILE_FRAGMENT);
                fragmentTransaction.commitAllowingStateLoss();
                return true;
            }
            // The status goes to LOGGED_OUT before updateUI(null), so updateUI takes its
            // LOGGED_OUT branch. If the status was already LOGGED_OUT neither sign-out runs, and
            // only the fragment checks below apply.
            case R.id.signout_menu_item:
                if (loginStatus == MainActivity.LoginStatus.GOOGLE) {
                    googleSignInUtil.googleSignOut();
                    loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
                    updateUI(null);
                }
                else if(loginStatus == MainActivity.LoginStatus.EMAIL) {
                    emailSignInUtil.getLoginSession().logoutUser();
                    loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
                    updateUI(null);
                }
                // Screens that need a signed-in user are closed once the session ends: a visible
                // post-comment or profile fragment is popped with onBackPressed, which also
                // refreshes the LOGIN_STATUS result.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(POST_COMMENT_FRAGMENT);
                if (fragment != null && fragment.isVisible()) {
                    onBackPressed();
                }

                Fragment userProfileFragment = getSupportFragmentManager().findFragmentByTag(USER_PROFILE_FRAGMENT);
                if (userProfileFragment != null && userProfileFragment.isVisible()) {
                    onBackPressed();
                }
                return true;
            case android.R.id.home:
                // this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every start, so the list, both sign-in helpers and the related-posts request are
     * rebuilt each time. Offline, no adapter is created, no request is sent and loginStatus keeps
     * its previous value.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Clear before add so index 0 is this article on every start, online or not. Missing int
        // extras become -1.
        mNewsList.clear();
        mNewsList.add(new News(intent.getIntExtra("id", -1),
                intent.getStringExtra("title"),
                intent.getStringExtra("body"),
                -1, NewsCategory.UNKNOWN,
                intent.getStringExtra("time_elapsed"),
                intent.getIntExtra("num_comments", -1),
                intent.getStringExtra("author"),
                intent.getStringExtra("image_url"),
                intent.getIntExtra("cat_id", -1)));

        // Both helpers get a fresh instance on each start. Several later methods dereference them,
        // so they are only usable after the first onStart.
        googleSignInUtil = new GoogleSignInUtil(NewsActivity.this);
        googleSignInUtil.initiateGoogleLogin();

        emailSignInUtil = new EmailSignInUtil(NewsActivity.this);
        emailSignInUtil.populateAutoComplete();

        // Pager, related posts and the sign-in status are set up only when online.
        if(connectivityReceiver.isOnline(NewsActivity.this)){
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            int catId = intent.getIntExtra("cat_id", -1);
            // The request sends the category id, a count of 5 and the opened article's id. The
            // callback runs later, so the login status below is settled before any related post
            // arrives.
            final WordPressApiInterface articleInterface = WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class);
            Call<List<Post>> relatedPosts = articleInterface.getRelatedPosts(catId, 5, mNewsList.get(0).getArticleId());
            relatedPosts.enqueue(new Callback<List<Post>>() {
                @Override
                public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {
                    // body() is null for a non-2xx response. In that case nothing is appended and
                    // only the opened article is shown.
                    List<Post> postList = response.body();
                    if (postList != null && !postList.isEmpty()) {
                        for (Post post : postList) {
                            mNewsList.add(new News(post.getId(), post.getTitle(), post.getBody(),
                                    post.getImageId(), NewsCategory.getCategoryById(catId),
                                    post.getDate(), post.getNumComments(),
                                    post.getAuthorName(), post.getImageUrl(),
                                    catId));
                        }
                    }
                    // Page 0 is the opened article, so the count is mNewsList.size(), kept within
                    // the five dots. For example, 5 related posts give a list of 6 entries and
                    // NUM_TABS 5, so pages 0..4 show entries 0..4.
                    NUM_TABS = Math.min(mNewsList.size(), 5);
                    ViewPager newsTabContainer = (ViewPager) findViewById(R.id.news_tab_container);
                    // Set up the ViewPager with the sections adapter.
                    newsTabContainer.setAdapter(mSectionsPagerAdapter);
                    // With the page limit equal to the page count, every page stays alive once
                    // created, so each NewsFragment binds its data only once while the adapter is
                    // in place.
                    newsTabContainer.setOffscreenPageLimit(NUM_TABS);
                }

                // On failure the pager never receives an adapter, so no article page is shown,
                // though mNewsList still holds the opened article at index 0.
                @Override
                public void onFailure(@NonNull Call<List<Post>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                }
            });

            // A cached Google account takes priority over an email session; only when neither
            // exists is the status LOGGED_OUT.
            googleAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (googleAccount != null) {
                loginStatus = MainActivity.LoginStatus.GOOGLE;
            }
            else if (emailSignInUtil.getLoginSession().isLoggedIn()) {
                loginStatus = MainActivity.LoginStatus.EMAIL;
            }
            else
            {
                loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
            }
        } else{
            connectivityReceiver.showNetworkDisconnectedMessage(NewsActivity.this);
        }
    }

    /**
     * Public setters let objects holding a reference to this activity change the login state and
     * cached account directly.
     */
    public void setLoginStatus(MainActivity.LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * The branch is chosen by loginStatus, not by the type of the argument, so callers must pass a
     * GoogleSignInAccount when the status is GOOGLE and a LoginSession when it is EMAIL, or the
     * cast fails. A null argument in either signed-in case shows the sign-in items and resets the
     * status to LOGGED_OUT.
     */
    public void updateUI(@Nullable Object object)
    {
        switch (loginStatus)
        {
            case EMAIL:
                if(object!=null){
                    mDefaultSignInMenu.setVisible(false);
                    mGoogleSignInMenu.setVisible(false);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(true);
                    mEditUserProfileMenu.setVisible(true);
                    mSignoutMenu.setVisible(true);
                    LoginSession currUser = (LoginSession) object;
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt,currUser.getDisplayName()));
                } else {
                    // not signed in
                    mDefaultSignInMenu.setVisible(true);
                    mGoogleSignInMenu.setVisible(true);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(false);
                    mEditUserProfileMenu.setVisible(false);
                    mSignoutMenu.setVisible(false);
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt,"User Name"));
                    loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
                }
                break;
            // The default label sits between cases but only matches values not listed, so GOOGLE
            // and LOGGED_OUT still reach their own branches.
            default:
                break;
            case GOOGLE:
                if(object!=null){
                    mDefaultSignInMenu.setVisible(false);
                    mGoogleSignInMenu.setVisible(false);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(true);
                    mEditUserProfileMenu.setVisible(true);
                    mSignoutMenu.setVisible(true);
                    GoogleSignInAccount account = (GoogleSignInAccount) object;
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt,account.getDisplayName()));
                } else {
                    // not signed in
                    mDefaultSignInMenu.setVisible(true);
                    mGoogleSignInMenu.setVisible(true);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(false);
                    mEditUserProfileMenu.setVisible(false);
                    mSignoutMenu.setVisible(false);
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt,"User Name"));
                    loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
                }
                break;
            // Ignores the argument entirely. Its title comes from the user_name_text resource
            // rather than the signed_in_fmt format used by the other logged-out branches.
            case LOGGED_OUT:
                mDefaultSignInMenu.setVisible(true);
                mGoogleSignInMenu.setVisible(true);
                mFacebookSignInMenu.setVisible(false);
                mUserProfileMenu.setVisible(false);
                mEditUserProfileMenu.setVisible(false);
                mSignoutMenu.setVisible(false);
                mUserProfileMenu.setTitle(R.string.user_name_text);
                break;
        }
    }

    /**
     * Only the Google sign-in request code is handled; other results, such as the share chooser
     * started with request code 0, go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GoogleSignInUtil.RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // googleSignInUtil is created in onStart.
            googleSignInUtil.handleSignInResult(task);
        }
    }

    public void setGoogleAccount(GoogleSignInAccount googleAccount) {
        this.googleAccount = googleAccount;
    }

    /**
     * Uses add rather than replace, so the login fragment sits on top of the container's current
     * content, and the back stack entry lets Back remove it again.
     */
    private void redirectSignIn() {
        LoginFragment loginFragment = LoginFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.fragment_container, loginFragment, LOGIN_FRAGMENT).commit();
    }

    /**
     * Every back press, including those triggered from code in this class, overwrites the activity
     * result with the login status name before super pops the fragment back stack or finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("LOGIN_STATUS",loginStatus.toString());
        setResult(Activity.RESULT_OK,i);
        super.onBackPressed();
    }

    /**
     * The pager's current position indexes mNewsList directly. With no adapter getCurrentItem
     * returns 0, so entry 0, the opened article, is used.
     */
    private void openFragmentViewComments() {
        ViewPager viewPager = (ViewPager)findViewById(R.id.news_tab_container);
        ViewCommentsFragment viewCommentsFragment = ViewCommentsFragment.newInstance(mNewsList.get(viewPager.getCurrentItem()).getArticleId(),
                mNewsList.get(viewPager.getCurrentItem()).getNewsTitle());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.fragment_container, viewCommentsFragment, VIEW_COMMENTS_FRAGMENT).commit();
    }

    /**
     * Refreshes the cached Google account before deciding, and if neither Google nor email is
     * signed in, opens the login screen instead of the comment form.
     */
    public void openFragmentPostComment() {
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        if(googleAccount==null && !emailSignInUtil.getLoginSession().isLoggedIn()) {
            redirectSignIn();
        } else {
            if(googleAccount!=null) {
                // The menu is refreshed with whichever session is active, Google first, before the
                // form opens.
                updateUI(googleAccount);
            } else if(emailSignInUtil.getLoginSession().isLoggedIn()) {
                updateUI(emailSignInUtil.getLoginSession());
            }
            ViewPager viewPager = (ViewPager)findViewById(R.id.news_tab_container);
            PostCommentFragment postCommentFragment = PostCommentFragment.newInstance(
                    mNewsList.get(viewPager.getCurrentItem()).getArticleId(),
                    mNewsList.get(viewPager.getCurrentItem()).getNewsTitle(), 0, -1);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(R.id.fragment_container, postCommentFragment, POST_COMMENT_FRAGMENT).commit();
        }
    }

    /**
     * The comment fields are not used here; the callback only closes the top fragment through
     * onBackPressed.
     */
    @Override
    public void OnPostCommentInteraction(String name, String email, String url, String comment) {
        onBackPressed();
    }

    /**
     * Both overloads ignore their arguments and just pop the comments fragment through
     * onBackPressed.
     */
    @Override
    public void onViewCommentsInteraction(int articleId, String articleName) {
        onBackPressed();
    }

    @Override
    public void onViewCommentsInteraction(int parentCommentId) {
        onBackPressed();
    }

    /**
     * Non-static inner class whose page count is the static NUM_TABS, so changing NUM_TABS changes
     * the count reported to the pager.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Section numbers are 1-based: position 0 becomes section 1, and NewsFragment subtracts 1
         * again to get the list index.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return NewsFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return NUM_TABS;
        }

    }

    /**
     * Static nested class so the framework can recreate it without an outer instance; it keeps no
     * data of its own and reads its article from the static mNewsList by index.
     */
    public static class NewsFragment extends Fragment {

        public static NewsFragment newInstance(int sectionNumber) {
            NewsFragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the page and fills it from list entry section − 1; for example section 3 shows
         * mNewsList entry 2.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_news, container, false);
            int i = getArguments().getInt(ARG_SECTION_NUMBER);
            ViewPager news_tab_container = (ViewPager) getActivity().findViewById(R.id.news_tab_container);
            news_tab_container.setCurrentItem(i);
            populateFragment(rootView,i-1);
            news_tab_container.setCurrentItem(0);
            return rootView;
        }

        /**
         * Reads entry i of mNewsList, so i must be a valid index into the list at bind time. The
         * button listeners capture the id and title as they are when the page is bound.
         */
        public void populateFragment(View rootView, int i) {
            TextView newsTitle              = rootView.findViewById(R.id.main_news_title);
            TextView newsBody               = rootView.findViewById(R.id.main_news_body);
            ImageView newsImage             = rootView.findViewById(R.id.main_news_title_image);
            TextView newsNumComments        = rootView.findViewById(R.id.main_news_num_comments);
            TextView timeElapsed            = rootView.findViewById(R.id.main_news_elapsed_time);
            TextView authorName             = rootView.findViewById(R.id.main_news_author);
            final int articleId             = mNewsList.get(i).getArticleId();
            final String newsArticleTitle   = mNewsList.get(i).getNewsTitle();
            newsTitle.setText(newsArticleTitle);
            // The body is parsed as HTML, so markup in the post shows as styled text rather than
            // raw tags.
            newsBody.setText(Html.fromHtml(mNewsList.get(i).getBody()));
            timeElapsed.setText(mNewsList.get(i).getDate());
            authorName.setText(mNewsList.get(i).getAuthor());
            newsNumComments.setText(String.valueOf(mNewsList.get(i).getNumComments()));
            
            Button buttonViewComments = rootView.findViewById(R.id.buttonViewComments);
            Button buttonPostComment = rootView.findViewById(R.id.buttonPostComment);
            
            buttonViewComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFragmentViewComments(articleId, newsArticleTitle);
                }
            });

            buttonPostComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPostCommentFragment(articleId, newsArticleTitle);
                }
            });
            
            // Rewrites the localhost part of the image URL to a fixed host and stores the result
            // back into the list entry, so later binds of the same entry load the rewritten URL.
            if (mNewsList.get(i)!=null && mNewsList.get(i).getImageUrl()!=null && !mNewsList.get(i).getImageUrl().isEmpty()) {
                String finalImageUrl = mNewsList.get(i).getImageUrl().replace("localhost", "203.0.113.10");
                mNewsList.get(i).setImageUrl(finalImageUrl);
            }
            
            // An empty or missing image URL falls back to the bundled no_image drawable, so the
            // image view always receives some image.
            if (mNewsList.get(i).getImageUrl()!=null && !mNewsList.get(i).getImageUrl().isEmpty())
                Glide.with(rootView.getContext())
                        .load(mNewsList.get(i).getImageUrl())
                        .into(newsImage);
            else
                Glide.with(rootView.getContext()).load(R.drawable.no_image)
                        .into(newsImage);
            
            updateTabImages(rootView,i);
        }

        /**
         * Marks page i in the row of five dots. For example, with NUM_TABS 3 and i 1, dot 1 is
         * grey, dot 2 red and dot 3 grey; dots 4 and 5 are not touched and keep their layout
         * state.
         */
        private void updateTabImages(View rootView, int i) {
            ImageView tabImageViews[] = {
                    rootView.findViewById(R.id.iv1),
                    rootView.findViewById(R.id.iv2),
                    rootView.findViewById(R.id.iv3),
                    rootView.findViewById(R.id.iv4),
                    rootView.findViewById(R.id.iv5)
            };
            for (int j=0;j<NUM_TABS;j++)
            {
                if (i == j) {
                    tabImageViews[j].setImageResource(R.drawable.circle_red);
                }
                else
                    tabImageViews[j].setImageResource(R.drawable.circle_grey);
                tabImageViews[j].setVisibility(View.VISIBLE);
            }
        }

        /**
         * Mirrors the activity's openFragmentPostComment but uses the cached googleAccount without
         * refreshing it. The host must be a NewsActivity, because every access goes through that
         * cast.
         */
        private void openPostCommentFragment(int articleId, String newsArticleTitle) {
            if(((NewsActivity)getActivity()).googleAccount==null && !((NewsActivity)getActivity()).emailSignInUtil.getLoginSession().isLoggedIn()) {
                ((NewsActivity)getActivity()).redirectSignIn();
            } else {
                if(((NewsActivity)getActivity()).googleAccount!=null) {
                    ((NewsActivity)getActivity()).updateUI(((NewsActivity)getActivity()).googleAccount);
                } else if(((NewsActivity)getActivity()).emailSignInUtil.getLoginSession().isLoggedIn()) {
                    ((NewsActivity)getActivity()).updateUI(((NewsActivity)getActivity()).emailSignInUtil.getLoginSession());
                }
                PostCommentFragment postCommentFragment = PostCommentFragment.newInstance(
                        articleId, newsArticleTitle, 0, -1);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.add(R.id.fragment_container, postCommentFragment, POST_COMMENT_FRAGMENT).commit();
            }
        }

        /**
         * Adds the comments fragment to the activity's container with a back stack entry, the same
         * way the activity's own method does, but for the article this page was bound to.
         */
        private void openFragmentViewComments(int articleId, String articleTitle) {
            ViewCommentsFragment viewCommentsFragment = ViewCommentsFragment.newInstance(articleId, articleTitle);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(R.id.fragment_container, viewCommentsFragment, VIEW_COMMENTS_FRAGMENT).commit();
        }

    }

    /**
     * Profile interactions need nothing from the activity, so this callback is left empty.
     */
    @Override
    public void onUserProfileInteraction(Uri uri) {

    }

    /**
     * The status is set to EMAIL before the login attempt, so later updateUI calls use the email
     * branch.
     */
    @Override
    public void onEmailLoginInteraction() {
        loginStatus = MainActivity.LoginStatus.EMAIL;
        emailSignInUtil.attemptLogin();
    }

    @Override
    public void onGoogleLoginInteraction() {
        // Status is set before the sign-in flow starts; its result arrives in onActivityResult
        // with request code RC_SIGN_IN.
        loginStatus = MainActivity.LoginStatus.GOOGLE;
        googleSignInUtil.googleSignIn();
    }

    /**
     * Registration leaves the user signed out, so the status is reset to LOGGED_OUT.
     */
    @Override
    public void onRegisterInteraction(Uri uri) {
        loginStatus = MainActivity.LoginStatus.LOGGED_OUT;
    }
}
