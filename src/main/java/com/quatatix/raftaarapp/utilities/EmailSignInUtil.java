package com.quatatix.raftaarapp.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.activities.NewsActivity;
import com.quatatix.raftaarapp.models.User;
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
 * Email sign-in through the login form of LoginFragment, which the activity shows. A signed-in
 * user is kept in the LoginSession. As with GoogleSignInUtil, only a MainActivity or NewsActivity
 * host gets its menu updated; the host sets its login status to EMAIL before attemptLogin.
 */
public class EmailSignInUtil {

    private Activity mActivity;
    private LoginSession mLoginSession;

    public EmailSignInUtil(Activity activity) {
        mActivity = activity;
        mLoginSession = new LoginSession(activity);
    }

    public LoginSession getLoginSession() {
        return mLoginSession;
    }

    /**
     * Offers the email addresses of the device's accounts in the login form's email field, when
     * the form is showing.
     */
    public void populateAutoComplete() {
        AutoCompleteTextView emailView = mActivity.findViewById(R.id.login_email);
        if (emailView == null) {
            return;
        }
        List<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(mActivity).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        emailView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, emails));
    }

    /**
     * Checks the form and signs in against the server. A field in error is marked and nothing is
     * sent; a refusal from the server is shown on the password field.
     */
    public void attemptLogin() {
        AutoCompleteTextView emailView = mActivity.findViewById(R.id.login_email);
        final EditText passwordView = mActivity.findViewById(R.id.login_password);
        emailView.setError(null);
        passwordView.setError(null);
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();

        boolean valid = true;
        if (TextUtils.isEmpty(password)) {
            passwordView.setError("This field is required");
            valid = false;
        }
        if (TextUtils.isEmpty(email)) {
            emailView.setError("This field is required");
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError("This email address is invalid");
            valid = false;
        }
        if (!valid) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        Call<User> call = WordPressApiClient.getRetrofitInstance()
                .create(WordPressApiInterface.class).loginUser(params);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.isSuccessful() && response.body() != null) {
                    User user = response.body();
                    mLoginSession.createLoginSession(user.getId(), user.getDisplayName());
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).updateUI(mLoginSession);
                    } else if (mActivity instanceof NewsActivity) {
                        ((NewsActivity) mActivity).updateUI(mLoginSession);
                    }
                    // The login form was added with a back-stack entry.
                    ((FragmentActivity) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    passwordView.setError(Utilities.getErrorMessage(response));
                    passwordView.requestFocus();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Toast.makeText(mActivity, "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
