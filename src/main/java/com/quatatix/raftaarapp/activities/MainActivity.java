/*
 * Hosts the app's main screen: a content frame whose fragments are swapped, a navigation drawer, a
 * bottom slider and an action-bar sign-in submenu whose visible items follow the current login
 * state. The loginStatus field is the shared state. onStart derives it from a stored Google
 * account or an email session, menu handlers and login callbacks set it before starting a sign-in,
 * and onActivityResult sets it from returned extras. updateUI reads loginStatus to decide how to
 * treat its argument, so the status has to be set before updateUI runs. The menu item fields are
 * filled only when onCreateOptionsMenu runs while the drawer is on index 0, and updateUI
 * dereferences them.
 */
package com.quatatix.raftaarapp.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.fragments.BusinessFragment;
import com.quatatix.raftaarapp.fragments.EntertainmentFragment;
import com.quatatix.raftaarapp.fragments.HeadlinesFragment;
import com.quatatix.raftaarapp.fragments.HealthFragment;
import com.quatatix.raftaarapp.fragments.HomeFragment;
import com.quatatix.raftaarapp.fragments.InternationalFragment;
import com.quatatix.raftaarapp.fragments.InterviewsFragment;
import com.quatatix.raftaarapp.fragments.LoginFragment;
import com.quatatix.raftaarapp.fragments.OpinionsFragment;
import com.quatatix.raftaarapp.fragments.PoliticsFragment;
import com.quatatix.raftaarapp.fragments.SportsFragment;
import com.quatatix.raftaarapp.fragments.UserProfileFragment;
import com.quatatix.raftaarapp.utilities.BottomSlider;
import com.quatatix.raftaarapp.utilities.ConnectivityReceiver;
import com.quatatix.raftaarapp.utilities.EmailSignInUtil;
import com.quatatix.raftaarapp.utilities.GoogleSignInUtil;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.NavigationDrawer;

/**
 * Implements each fragment's listener interface so every fragment can call back into this
 * activity; the Uri callbacks below have empty bodies.
 */
public class MainActivity extends AppCompatActivity
        implements BusinessFragment.OnFragmentInteractionListener,
        EntertainmentFragment.OnFragmentInteractionListener,
        HeadlinesFragment.OnFragmentInteractionListener,
        HealthFragment.OnFragmentInteractionListener,
        HomeFragment.OnFragmentInteractionListener, InternationalFragment.OnFragmentInteractionListener,
        InterviewsFragment.OnFragmentInteractionListener,
        OpinionsFragment.OnFragmentInteractionListener,
        PoliticsFragment.OnFragmentInteractionListener,
        SportsFragment.OnFragmentInteractionListener, LoginFragment.OnLoginInteractionListener,
        UserProfileFragment.OnFragmentInteractionListener {
    /**
     * Selects which sign-in path is active, and with it the cast in updateUI and the refresh in
     * onBackPressed. FACEBOOK is set only from an activity-result extra and leaves the menu as it
     * was.
     */
    public enum LoginStatus {EMAIL, GOOGLE, FACEBOOK, LOGGED_OUT}

    /**
     * Created in onCreate and used by onStart to check whether the device is online before
     * building the drawer and slider.
     */
    ConnectivityReceiver connectivityReceiver;
    /**
     * These six items are cached from the sign-in submenu in onCreateOptionsMenu and stay null
     * until that menu has been inflated on drawer index 0.
     */
    private MenuItem mDefaultSignInMenu;
    private MenuItem mGoogleSignInMenu;
    private MenuItem mFacebookSignInMenu;
    private MenuItem mUserProfileMenu;
    private MenuItem mSignoutMenu;
    private MenuItem mEditUserProfileMenu;
    /**
     * Starts as LOGGED_OUT and is recomputed on every start that finds the device online.
     */
    private LoginStatus loginStatus = LoginStatus.LOGGED_OUT;
    private NavigationDrawer drawer;
    /**
     * Both helpers are created fresh in onStart, so they are null before the first start.
     */
    private GoogleSignInUtil googleSignInUtil;
    private EmailSignInUtil emailSignInUtil;
    /**
     * Set from Google Sign-In in onStart and in onActivityResult, or by setGoogleAccount; passed
     * to updateUI whenever the status is GOOGLE.
     */
    private GoogleSignInAccount googleAccount;
    /**
     * Kept from onCreate because the drawer is set up later, in onStart, which does not receive
     * the bundle.
     */
    private Bundle mSavedInstanceState;
    private static final String LOGIN_FRAGMENT = "LOGIN_FRAGMENT";
    /**
     * Tag given to the profile fragment so that sign-out can look it up and pop it.
     */
    private final String USER_PROFILE_FRAGMENT = "USER PROFILE FRAGMENT";

    /**
     * Listens for connectivity-change broadcasts. Any exception is printed and swallowed, so a
     * failure here does not stop onCreate.
     */
    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch makes sure super.onDestroy still runs.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The receiver is given the content frame view and registered at once, so it exists before
        // onStart calls isOnline on it.
        connectivityReceiver = new ConnectivityReceiver(findViewById(R.id.content_frame));
        registerReceiver();
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (NavigationDrawer.navItemIndex == 0) {
            // Only the home item (index 0) gets the menu; on other drawer items nothing is
            // inflated and the cached items keep whatever they held from an earlier inflation.
            getMenuInflater().inflate(R.menu.main, menu);
            SubMenu subSignInMenu = menu.findItem(R.id.user_signin_menu).getSubMenu();
            mDefaultSignInMenu = subSignInMenu.findItem(R.id.default_signin_menu_item);
            mGoogleSignInMenu = subSignInMenu.findItem(R.id.google_sign_in_menu_item);
            mFacebookSignInMenu = subSignInMenu.findItem(R.id.facebook_signin_menu_item);
            mUserProfileMenu = subSignInMenu.findItem(R.id.user_profile_menu_item);
            mEditUserProfileMenu = subSignInMenu.findItem(R.id.edit_user_profile_menu_item);
            mSignoutMenu = subSignInMenu.findItem(R.id.signout_menu_item);
            // Brings the freshly inflated items in line with the stored status. FACEBOOK has no
            // case, so the items stay as inflated. The EMAIL case needs emailSignInUtil, which
            // onStart creates.
            switch (loginStatus) {
                case EMAIL:
                    updateUI(emailSignInUtil.getLoginSession());
                    break;
                case GOOGLE:
                    updateUI(googleAccount);
                    break;
                case LOGGED_OUT:
                    updateUI(null);
                    break;
            }
        }
        // Returning true shows the menu even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        FragmentTransaction transaction;
        switch (id) {
            // The parent item only opens its submenu, so the click is consumed with no action.
            case R.id.user_signin_menu:
                return true;
            case R.id.default_signin_menu_item: {
                // The status is set before the login fragment opens, so any refresh while it is
                // shown treats the user as an email user.
                loginStatus = LoginStatus.EMAIL;
                redirectSignIn();
                return true;
            }
            case R.id.google_sign_in_menu_item: {
                // The Google flow's result comes back through onActivityResult with
                // GoogleSignInUtil.RC_SIGN_IN.
                loginStatus = LoginStatus.GOOGLE;
                googleSignInUtil.googleSignIn();
                return true;
            }
            case R.id.edit_user_profile_menu_item: {
                // The profile fragment replaces the content and goes on the back stack, so back
                // returns to the previous fragment. commitAllowingStateLoss lets the commit run
                // even after state is saved, at the cost of losing it if the activity is restored.
                UserProfileFragment fragment = UserProfileFragment.newInstance(null, null);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.content_frame, fragment, USER_PROFILE_FRAGMENT)
                        .commitAllowingStateLoss();
                return true;
            }
            case R.id.signout_menu_item: {
                // Under EMAIL or GOOGLE, updateUI(null) shows the same items as LOGGED_OUT. The
                // status is then reset, so a later refresh (back, menu rebuild) stays signed out.
                if (loginStatus == LoginStatus.GOOGLE) {
                    googleSignInUtil.googleSignOut();
                    updateUI(null);
                } else if (loginStatus == LoginStatus.EMAIL) {
                    emailSignInUtil.getLoginSession().logoutUser();
                    updateUI(null);
                }
                loginStatus = LoginStatus.LOGGED_OUT;
                // If the profile screen is on show, going back removes it so a signed-out user
                // does not stay on it.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(USER_PROFILE_FRAGMENT);
                if (fragment != null && fragment.isVisible()) {
                    onBackPressed();
                }
                return true;
            }
            // The Facebook item is consumed without starting any sign-in.
            case R.id.facebook_signin_menu_item: {
                return true;
            }
            // The toolbar's up button follows the same path as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helpers are rebuilt on every start, so the sign-in items work offline too.
        googleSignInUtil = new GoogleSignInUtil(this);
        // initiateGoogleLogin runs before any googleSignIn call can be made from the menu or the
        // login fragment.
        googleSignInUtil.initiateGoogleLogin();
        emailSignInUtil = new EmailSignInUtil(this);
        emailSignInUtil.populateAutoComplete();
        // When offline, nothing below runs on this start. The drawer and bottom slider stay as
        // they were, which is null on the first start.
        if (!connectivityReceiver.isOnline(this)) {
            // Returns early, so loginStatus keeps its previous value for this start.
            connectivityReceiver.showNetworkDisconnectedMessage(this);
            return;
        }
        // A new drawer and slider are built on every online start, each time with the bundle saved
        // in onCreate.
        setupNavigationDrawer(mSavedInstanceState);
        setupBottomSlider();
        /*--- Google Account Sign in ---*/
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Google takes precedence: when a Google account and a logged-in email session both exist,
        // the status becomes GOOGLE. The menu is not refreshed here, only the status is recorded.
        if (googleAccount != null) {
            loginStatus = LoginStatus.GOOGLE;
        } else if (emailSignInUtil.getLoginSession().isLoggedIn()) {
            loginStatus = LoginStatus.EMAIL;
        } else {
            loginStatus = LoginStatus.LOGGED_OUT;
        }
    }

    /**
     * Records the account without calling updateUI, so the menu changes only at its next refresh.
     */
    public void setGoogleAccount(GoogleSignInAccount account) {
        this.googleAccount = account;
    }

    /**
     * Like setGoogleAccount, this changes no menu item by itself.
     */
    public void setLoginStatus(LoginStatus status) {
        this.loginStatus = status;
    }

    /**
     * The type of user must match loginStatus: LoginSession for EMAIL, GoogleSignInAccount for
     * GOOGLE. Any other type fails the cast. Null, or a session that is not logged in, shows the
     * signed-out items. FACEBOOK changes nothing.
     */
    public void updateUI(@Nullable Object user) {
        switch (loginStatus) {
            case EMAIL: {
                // The null check comes before the cast, so a null user falls through to the
                // signed-out items instead of failing.
                if (user != null && ((LoginSession) user).isLoggedIn()) {
                    mDefaultSignInMenu.setVisible(false);
                    mGoogleSignInMenu.setVisible(false);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(true);
                    mEditUserProfileMenu.setVisible(true);
                    mSignoutMenu.setVisible(true);
                    LoginSession userProfile = (LoginSession) user;
                    // The display name is put into the signed_in_fmt string as the profile item's
                    // title.
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt, userProfile.getDisplayName()));
                } else {
                    mDefaultSignInMenu.setVisible(true);
                    mGoogleSignInMenu.setVisible(true);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(false);
                    mEditUserProfileMenu.setVisible(false);
                    mSignoutMenu.setVisible(false);
                    // The hidden profile item is still given a placeholder title.
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt, "User Name"));
                }
                break;
            }
            case GOOGLE: {
                // Unlike EMAIL, any non-null account counts as signed in; no login check is made.
                if (user != null) {
                    mDefaultSignInMenu.setVisible(false);
                    mGoogleSignInMenu.setVisible(false);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(true);
                    mEditUserProfileMenu.setVisible(true);
                    mSignoutMenu.setVisible(true);
                    GoogleSignInAccount userProfile = (GoogleSignInAccount) user;
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt, userProfile.getDisplayName()));
                } else {
                    mDefaultSignInMenu.setVisible(true);
                    mGoogleSignInMenu.setVisible(true);
                    mFacebookSignInMenu.setVisible(false);
                    mUserProfileMenu.setVisible(false);
                    mEditUserProfileMenu.setVisible(false);
                    mSignoutMenu.setVisible(false);
                    mUserProfileMenu.setTitle(getString(R.string.signed_in_fmt, "User Name"));
                }
                break;
            }
            case LOGGED_OUT: {
                // The argument is ignored in this case; only the status decides what is shown.
                mDefaultSignInMenu.setVisible(true);
                mGoogleSignInMenu.setVisible(true);
                mFacebookSignInMenu.setVisible(false);
                mUserProfileMenu.setVisible(false);
                mEditUserProfileMenu.setVisible(false);
                mSignoutMenu.setVisible(false);
                mSignoutMenu.setVisible(false);
                // Uses the plain user_name_text resource rather than the signed_in_fmt format the
                // other branches use.
                mUserProfileMenu.setTitle(R.string.user_name_text);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that fragments started for a result still get their callback.
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results go to the sign-in helper.
        if (requestCode == GoogleSignInUtil.RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            googleSignInUtil.handleSignInResult(task);
        } else if (requestCode == 11111 && data != null) {
            // finishAndRemoveTask exists only from Lollipop (API 21); on older devices nothing
            // happens here. In either case the login extra below is still read.
            if (data.getStringExtra("DESTROY") != null) {
                // Destroy the current activity when requested
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.finishAndRemoveTask();
                }
            }

            // Update Logged in user profile data
            String status = data.getStringExtra("LOGIN_STATUS");
            // A string that matches none of the cases leaves both the status and the menu
            // unchanged.
            switch (status) {
                case "GOOGLE": {
                    loginStatus = LoginStatus.GOOGLE;
                    // The account is read again from Google Sign-In rather than from the extras.
                    googleAccount = GoogleSignIn.getLastSignedInAccount(this);
                    updateUI(googleAccount);
                    break;
                }
                case "EMAIL": {
                    loginStatus = LoginStatus.EMAIL;
                    updateUI(emailSignInUtil.getLoginSession());
                    break;
                }
                case "FACEBOOK": {
                    // Only the status changes; the menu keeps its current items.
                    loginStatus = LoginStatus.FACEBOOK;
                    break;
                }
                case "LOGGED_OUT": {
                    loginStatus = LoginStatus.LOGGED_OUT;
                    updateUI(null);
                    break;
                }
            }
        }
    }

    /**
     * Adds the login fragment over the content instead of replacing it, so the current fragment
     * stays underneath and back pops the login screen. commit throws IllegalStateException if
     * called after the state is saved.
     */
    private void redirectSignIn() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.content_frame, LoginFragment.newInstance(), LOGIN_FRAGMENT)
                .commit();
    }

    private void setupBottomSlider() {
        // A new slider is built on every online start.
        BottomSlider bottomSlider = new BottomSlider(this);
        bottomSlider.setup();
    }

    private void setupNavigationDrawer(Bundle savedInstanceState) {
        drawer = new NavigationDrawer(this);
        drawer.setupNavigationDrawer(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open drawer is closed first; otherwise a non-home item
        // returns to home; only on home does the default back run.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (NavigationDrawer.navItemIndex != 0) {
            // These static fields are reset before loadFragment so that the drawer loads the home
            // fragment and the home menu applies.
            NavigationDrawer.navItemIndex = 0;
            NavigationDrawer.CURRENT_TAG = NavigationDrawer.TAG_HOME;
            drawer.loadFragment();
            // Refreshes the sign-in items from the status, using the item objects cached at the
            // last inflation.
            if (loginStatus == LoginStatus.GOOGLE) {
                updateUI(googleAccount);
            } else if (loginStatus == LoginStatus.EMAIL) {
                updateUI(emailSignInUtil.getLoginSession());
            } else if (loginStatus == LoginStatus.FACEBOOK) {
                // Facebook login leaves the menu unchanged
            } else if (loginStatus == LoginStatus.LOGGED_OUT) {
                updateUI(null);
            }
        } else {
            if (loginStatus == LoginStatus.GOOGLE) {
                updateUI(googleAccount);
            } else if (loginStatus == LoginStatus.EMAIL) {
                updateUI(emailSignInUtil.getLoginSession());
            } else if (loginStatus == LoginStatus.FACEBOOK) {
                // Facebook login leaves the menu unchanged
            } else {
                updateUI(null);
            }
            // The default handling pops the top back-stack entry, such as the login or profile
            // fragment, or finishes the activity when the stack is empty.
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Email login has been used
    @Override
    public void onEmailLoginInteraction() {
        // The status is set to EMAIL before attemptLogin, so whatever that login does next sees
        // EMAIL.
        loginStatus = LoginStatus.EMAIL;
        emailSignInUtil.attemptLogin();
    }

    // Default Google login has been used
    @Override
    public void onGoogleLoginInteraction() {
        // The status is set before the sign-in starts, so the RC_SIGN_IN result that comes back is
        // read as a Google login.
        loginStatus = LoginStatus.GOOGLE;
        googleSignInUtil.googleSignIn();
    }

    // User Profile
    @Override
    public void onUserProfileInteraction(Uri uri) {
    }
}
