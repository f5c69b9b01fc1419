/*
 * Shows a registration form, checks it locally in isValidForm, and only then sends it from
 * register as an asynchronous Retrofit call. A successful reply shows a toast, tells an optional
 * host listener and pops the back stack, returning to whatever this form was added over. An error
 * reply shows the server's message. Unlike LoginFragment, this fragment may attach to a host that
 * lacks the listener.
 */
package com.quatatix.raftaarapp.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.models.User;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers a new account on the server, then returns to the sign-in form.
 */
public class RegisterFragment extends Fragment {

    /**
     * Bound in onCreateView. isValidForm and register read them when the submit button is tapped.
     */
    private EditText editTextUsername;
    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextPassword;

    /**
     * Null for a host that does not implement the listener, such as MainActivity.
     */
    private OnRegisterInteractionListener mListener;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        editTextUsername = rootView.findViewById(R.id.register_username);
        editTextName = rootView.findViewById(R.id.register_name);
        editTextEmail = rootView.findViewById(R.id.register_email);
        editTextPassword = rootView.findViewById(R.id.register_password);
        rootView.findViewById(R.id.register_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidForm()) {
                    register();
                }
            }
        });
        return rootView;
    }

    /**
     * Every check runs instead of stopping at the first failure, so all bad fields show their
     * errors together. The name is not checked. Example: an empty username and password with a
     * valid email set two errors and return false.
     */
    private boolean isValidForm() {
        boolean valid = true;
        if (TextUtils.isEmpty(editTextUsername.getText())) {
            editTextUsername.setError("This field is required");
            valid = false;
        }
        // An empty email also fails this pattern, so it needs no separate empty check.
        if (!Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText()).matches()) {
            editTextEmail.setError("This email address is invalid");
            valid = false;
        }
        if (TextUtils.isEmpty(editTextPassword.getText())) {
            editTextPassword.setError("This field is required");
            valid = false;
        }
        return valid;
    }

    private void register() {
        Map<String, String> params = new HashMap<>();
        // Username, name and email are trimmed, but the password is sent exactly as typed.
        params.put("username", editTextUsername.getText().toString().trim());
        params.put("name", editTextName.getText().toString().trim());
        params.put("email", editTextEmail.getText().toString().trim());
        params.put("password", editTextPassword.getText().toString());

        Call<User> call = WordPressApiClient.getRetrofitInstance()
                .create(WordPressApiInterface.class).registerUser(params);
        // enqueue returns at once, and Retrofit on Android delivers onResponse and onFailure on
        // the main thread.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // The fragment may have been detached while the request ran. With no activity,
                // there is nothing to show a toast in or to pop.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), "Account created. Please sign in.", Toast.LENGTH_LONG).show();
                    if (mListener != null) {
                        mListener.onRegisterInteraction(null);
                    }
                    // Removes this form from the back stack, which brings back what it was added
                    // over, such as LoginFragment's form.
                    getFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), Utilities.getErrorMessage(response), Toast.LENGTH_LONG).show();
                }
            }

            // Called when the request got no usable HTTP reply, such as after a network error.
            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Nothing is thrown otherwise. mListener stays null, and a successful registration then
        // skips the callback.
        if (context instanceof OnRegisterInteractionListener) {
            mListener = (OnRegisterInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnRegisterInteractionListener {
        void onRegisterInteraction(Uri uri);
    }
}
