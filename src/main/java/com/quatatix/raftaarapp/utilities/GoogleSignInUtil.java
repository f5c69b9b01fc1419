/*
 * Wraps Google Sign-In for a host activity that is either MainActivity or NewsActivity, and
 * reports each outcome back through that activity's updateUI, setLoginStatus and setGoogleAccount.
 * initiateGoogleLogin must run first because it builds the client that googleSignIn and
 * googleSignOut both use. googleSignIn opens the account picker with request code RC_SIGN_IN, and
 * the host is expected to pass the resulting task into handleSignInResult. handleSignInResult
 * hands the account to the host, or reports a logged-out state on failure. A host of any other
 * activity class is left unchanged.
 */
package com.quatatix.raftaarapp.utilities;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.activities.NewsActivity;

public class GoogleSignInUtil {

    private static final String TAG = "SignInActivity";
    private Activity activity;
    /**
     * The host activity matches this request code when it handles activity results, so it can
     * route the sign-in result into handleSignInResult.
     */
    public static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignInUtil(Activity activity) {
        this.activity = activity;
    }

    public void initiateGoogleLogin() {
        // DEFAULT_SIGN_IN plus profile and email means the returned account carries the user's ID,
        // basic profile and email address.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so reaching the
            // next line means an account is available.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).updateUI(account);
                ((MainActivity) activity).setLoginStatus(MainActivity.LoginStatus.GOOGLE);
            } else if (activity instanceof NewsActivity) {
                ((NewsActivity) activity).updateUI(account);
                ((NewsActivity) activity).setLoginStatus(MainActivity.LoginStatus.GOOGLE);
            }
        } catch (ApiException e) {
            // Only the status code is logged; the host just sees a null account and LOGGED_OUT.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).updateUI(null);
                ((MainActivity) activity).setLoginStatus(MainActivity.LoginStatus.LOGGED_OUT);
            } else if (activity instanceof NewsActivity) {
                ((NewsActivity) activity).updateUI(null);
                ((NewsActivity) activity).setLoginStatus(MainActivity.LoginStatus.LOGGED_OUT);
            }
        }
    }

    public void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void googleSignOut() {
        // Passing the activity to addOnCompleteListener ties the callback to its lifecycle. The
        // listener does not check whether sign-out succeeded: a MainActivity or NewsActivity host
        // is reset to logged out with no stored account either way.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).updateUI(null);
                            ((MainActivity) activity).setLoginStatus(MainActivity.LoginStatus.LOGGED_OUT);
                            ((MainActivity) activity).setGoogleAccount(null);
                        } else if (activity instanceof NewsActivity) {
                            ((NewsActivity) activity).updateUI(null);
                            ((NewsActivity) activity).setLoginStatus(MainActivity.LoginStatus.LOGGED_OUT);
                            ((NewsActivity) activity).setGoogleAccount(null);
                        }
                    }
                });
    }
}
