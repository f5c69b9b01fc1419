/*
 * Robolectric tests of email and Google sign-in, registration, profile editing and sign-out,
 * driven through the toolbar's account submenu on the main and article screens. A test opens forms
 * by clicking menu items, fills them through base-class helpers and waits for the server's answer.
 * It then checks the submenu items, the stored LoginSession and, where needed, the user record the
 * server returns. menuItem reads items from the Toolbar's own menu, and signInFromMenu combines
 * opening the form, submitting it and waiting for the signed-in menu.
 */
package com.quatatix.raftaarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.gson.JsonObject;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.activities.NewsActivity;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.utilities.LoginSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;


import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class SignInTest extends AppTestBase {

    @Test
    public void emailSignInChecksTheFormAndShowsTheUserInTheMenu() {
        MainActivity main = startMain();
        // Leaving the form without signing in keeps the signed-out menu.
        shadowOf(main).clickMenuItem(R.id.default_signin_menu_item);
        idle();
        main.onBackPressed();
        assertTrue(menuItem(main, R.id.default_signin_menu_item).isVisible());
        assertFalse(menuItem(main, R.id.user_profile_menu_item).isVisible());

        shadowOf(main).clickMenuItem(R.id.default_signin_menu_item);
        idle();
        EditText email = main.findViewById(R.id.login_email);
        EditText password = main.findViewById(R.id.login_password);
        // Reaches OkHttp's dispatcher behind the Retrofit client so the test can count the calls
        // that are running or queued.
        Dispatcher http = ((OkHttpClient) WordPressApiClient.getRetrofitInstance().callFactory()).dispatcher();
        // The home page's calls are over once its sections are shown.
        waitFor(() -> main.findViewById(R.id.home_progress).getVisibility() == View.GONE
                && http.runningCallsCount() + http.queuedCallsCount() == 0);

        // An empty email fails the form's own check. The field shows the error and the dispatcher
        // stays at zero calls, so no request was sent. That is why the earlier wait drained the
        // home page's calls first.
        fillAndSubmit(main, "", "sita-pass-1");
        assertEquals("This field is required", String.valueOf(email.getError()));
        assertEquals(0, http.runningCallsCount() + http.queuedCallsCount());

        // A wrong password is rejected after the call. The message appears on the password field
        // and no session is stored.
        fillAndSubmit(main, "sita@example.com", "wrong-pass");
        waitFor(() -> password.getError() != null);
        assertEquals("Wrong email or password.", password.getError().toString());
        assertFalse(new LoginSession(main).isLoggedIn());

        // After a valid sign-in the submenu swaps to the profile, edit and sign-out items. Once
        // idle, the login form is gone.
        fillAndSubmit(main, "sita@example.com", "sita-pass-1");
        waitFor(() -> menuItem(main, R.id.user_profile_menu_item).isVisible());
        assertEquals("Signed in as Sita Sharma", menuItem(main, R.id.user_profile_menu_item).getTitle().toString());
        assertTrue(menuItem(main, R.id.edit_user_profile_menu_item).isVisible());
        assertTrue(menuItem(main, R.id.signout_menu_item).isVisible());
        assertFalse(menuItem(main, R.id.default_signin_menu_item).isVisible());
        idle();
        assertNull(main.findViewById(R.id.login_email));
    }

    @Test
    public void registerRefusesATakenEmailAndCreatesAnAccountThatCanSignIn() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.default_signin_menu_item);
        idle();
        main.findViewById(R.id.register_button).performClick();
        idle();
        // nanoTime makes the username unique, so repeated runs against the same server don't
        // collide with accounts made earlier.
        String user = "reader" + System.nanoTime();
        ((TextView) main.findViewById(R.id.register_username)).setText(user);
        ((TextView) main.findViewById(R.id.register_name)).setText("New Reader");
        ((TextView) main.findViewById(R.id.register_email)).setText("sita@example.com");
        ((TextView) main.findViewById(R.id.register_password)).setText("reader-pass");
        main.findViewById(R.id.register_submit_button).performClick();
        waitFor(() -> "Email already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new LoginSession(main).isLoggedIn());

        ((TextView) main.findViewById(R.id.register_email)).setText(user + "@example.com");
        main.findViewById(R.id.register_submit_button).performClick();
        waitFor(() -> "Account created. Please sign in.".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // The register form closes after the account is created.
        assertNull(main.findViewById(R.id.register_username));

        // The new account signs in with the password just chosen, and the menu shows the
        // registered display name.
        fillAndSubmit(main, user + "@example.com", "reader-pass");
        waitFor(() -> menuItem(main, R.id.user_profile_menu_item).isVisible());
        assertEquals("Signed in as New Reader", menuItem(main, R.id.user_profile_menu_item).getTitle().toString());
    }

    @Test
    public void googleSignInShowsTheAccountAndTheCommentFormRegistersIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same options are used in the finally block to sign the Google client out again.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile().requestEmail().build();
        // n makes the Google id, email and identifier unique to this run.
        long n = System.nanoTime();
        try {
            MainActivity main = startMain();
            shadowOf(main).clickMenuItem(R.id.google_sign_in_menu_item);
            IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            // 9001 is the request code under which the Google result comes back.
            assertEquals(9001, started.requestCode);

            // Google's sign-in screen: it stores the chosen account and returns it.
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"google-" + n + "\","
                    + "\"email\":\"gita" + n + "@example.com\",\"displayName\":\"Gita Rai\","
                    + "\"givenName\":\"Gita\",\"familyName\":\"Rai\",\"expirationTime\":\"4102444800\","
                    + "\"obfuscatedIdentifier\":\"obf-" + n + "\",\"grantedScopes\":[\"profile\",\"email\"]}");
            zzp.zzd(context).zzc(options, account);
            // Delivering the result under the original intent lets the activity handle it as the
            // Google screen's answer.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("googleSignInAccount", account));
            idle();
            assertEquals("Signed in as Gita Rai", menuItem(main, R.id.user_profile_menu_item).getTitle().toString());
            assertTrue(menuItem(main, R.id.signout_menu_item).isVisible());

            // The article screen must show the same signed-in user as the main screen.
            ActivityController<NewsActivity> screen = openArticleScreen(tapFirstTitle(main));
            NewsActivity news = screen.get();
            assertEquals("Signed in as Gita Rai", menuItem(news, R.id.user_profile_menu_item).getTitle().toString());
            shadowOf(news).clickMenuItem(R.id.post_comment_menu_item);
            news.getSupportFragmentManager().executePendingTransactions();
            // The comment form is prefilled with the Google display name.
            assertEquals("Gita Rai", ((TextView) news.findViewById(R.id.editTextName)).getText().toString());
            // The user leaves before the registration's answer comes; the session is still kept.
            screen.pause().stop().destroy();
            // A fresh LoginSession is read after the article screen is destroyed. Waiting on it
            // shows the registration finished without its activity.
            LoginSession session = new LoginSession(news);
            waitFor(session::isLoggedIn);
            assertEquals("Gita Rai", session.getDisplayName());
            // The server's record for the session's id holds the Google email, so the account was
            // registered there.
            assertEquals("gita" + n + "@example.com", server("wp/v2/users/" + session.getId()).getAsJsonObject().get("email").getAsString());

            // Signing out hides the account items, brings back the Google item and clears the last
            // signed-in Google account.
            shadowOf(main).clickMenuItem(R.id.signout_menu_item);
            assertFalse(menuItem(main, R.id.user_profile_menu_item).isVisible());
            assertFalse(menuItem(main, R.id.signout_menu_item).isVisible());
            assertTrue(menuItem(main, R.id.google_sign_in_menu_item).isVisible());
            assertNull(GoogleSignIn.getLastSignedInAccount(context));
        } finally {
            // Runs even when an assertion fails, so no Google account stays signed in for later
            // tests.
            GoogleSignIn.getClient(context, options).signOut();
        }
    }

    @Test
    public void emailSignOutRestoresTheMenuAndClosesTheProfile() {
        MainActivity main = startMain();
        signInFromMenu(main, "sita@example.com", "sita-pass-1");
        // The profile is opened while signed in so the test can show that sign-out closes it.
        shadowOf(main).clickMenuItem(R.id.edit_user_profile_menu_item);
        idle();
        assertNotNull(main.findViewById(R.id.profile_name));

        shadowOf(main).clickMenuItem(R.id.signout_menu_item);
        idle();
        assertTrue(menuItem(main, R.id.default_signin_menu_item).isVisible());
        assertFalse(menuItem(main, R.id.signout_menu_item).isVisible());
        assertFalse(menuItem(main, R.id.user_profile_menu_item).isVisible());
        assertFalse(new LoginSession(main).isLoggedIn());
        assertNull(main.findViewById(R.id.profile_name));
    }

    @Test
    public void profileShowsTheServerDetailsAndSavesChanges() throws Exception {
        MainActivity main = startMain();
        // The editor account, whose server record is read as user 3 below.
        signInFromMenu(main, "editor@example.com", "editor-pass-3");
        shadowOf(main).clickMenuItem(R.id.edit_user_profile_menu_item);
        // The profile fills from the server later; a non-empty email shows the fields have loaded.
        waitFor(() -> main.findViewById(R.id.profile_email) != null
                && ((TextView) main.findViewById(R.id.profile_email)).length() > 0);
        // The server's record is the reference for the name and url shown on screen.
        JsonObject before = server("wp/v2/users/3").getAsJsonObject();
        View screen = main.getWindow().getDecorView();
        assertEquals("editor@example.com", text(screen, R.id.profile_email));
        assertEquals(before.get("name").getAsString(), text(screen, R.id.profile_name));
        assertEquals(before.get("url").getAsString(), text(screen, R.id.profile_url));
        // A non-empty url keeps the comparison from passing with both sides empty.
        assertFalse(text(screen, R.id.profile_url).isEmpty());

        // nanoTime gives a name unlike any earlier run, so the saved change is visible on the
        // server.
        String name = "Chief Editor " + System.nanoTime();
        ((TextView) main.findViewById(R.id.profile_name)).setText(name);
        ((TextView) main.findViewById(R.id.profile_url)).setText("https://news.example/desk");
        main.findViewById(R.id.profile_save_button).performClick();
        waitFor(() -> "Profile saved.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject after = server("wp/v2/users/3").getAsJsonObject();
        assertEquals(name, after.get("name").getAsString());
        assertEquals("https://news.example/desk", after.get("url").getAsString());
        // The email was not edited and must stay as it was.
        assertEquals("editor@example.com", after.get("email").getAsString());
    }

    @Test
    public void emailSignInOnTheArticleScreenCarriesBackToTheMainScreen() {
        MainActivity main = startMain();
        // The article intent is kept so the result can later be delivered under it.
        Intent article = tapFirstTitle(main);
        NewsActivity news = openArticle(article);
        signInFromMenu(news, "sita@example.com", "sita-pass-1");
        assertEquals("Signed in as Sita Sharma", menuItem(news, R.id.user_profile_menu_item).getTitle().toString());

        // Back on the article screen sets a result whose LOGIN_STATUS is EMAIL.
        news.onBackPressed();
        Intent result = shadowOf(news).getResultIntent();
        assertEquals("EMAIL", result.getStringExtra("LOGIN_STATUS"));
        // The main menu stays signed out until that result is delivered to it.
        assertFalse(menuItem(main, R.id.user_profile_menu_item).isVisible());
        shadowOf(main).receiveResult(article, Activity.RESULT_OK, result);
        assertTrue(menuItem(main, R.id.user_profile_menu_item).isVisible());
        assertEquals("Signed in as Sita Sharma", menuItem(main, R.id.user_profile_menu_item).getTitle().toString());
        assertFalse(menuItem(main, R.id.default_signin_menu_item).isVisible());
    }

    /**
     * An item of the account submenu. The activities don't call super.onCreateOptionsMenu, so
     * ShadowActivity.getOptionsMenu() stays null; the menu is the support Toolbar's.
     */
    private static MenuItem menuItem(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Account items live in the submenu under user_signin_menu, not at the menu's top level.
        return menu.findItem(R.id.user_signin_menu).getSubMenu().findItem(id);
    }

    private static void signInFromMenu(Activity activity, String email, String password) {
        shadowOf(activity).clickMenuItem(R.id.default_signin_menu_item);
        idle();
        fillAndSubmit(activity, email, password);
        waitFor(() -> menuItem(activity, R.id.user_profile_menu_item).isVisible());
        // The last idle lets the form close before the caller continues.
        idle();
    }
}
