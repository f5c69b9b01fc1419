/*
 * Shows and edits the signed-in user's name, email and website address. onCreateView builds a
 * LoginSession and, if someone is signed in, requests that user by the session's id. saveProfile
 * sends the edited fields as an update for the same id. ProfileCallback handles both replies by
 * filling the fields from the returned user. The save path also stores the returned id and display
 * name back into the session.
 */
package com.quatatix.raftaarapp.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.models.User;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's profile from the server, which the user can change and save.
 */
public class UserProfileFragment extends Fragment {

    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextUrl;
    /**
     * Created in onCreateView, so saveProfile can run only after the view exists, which the save
     * button ensures.
     */
    private LoginSession mLoginSession;

    public UserProfileFragment() {
        // Required empty public constructor
    }

    /**
     * The two parameters are not used; the profile is the signed-in user's.
     */
    public static UserProfileFragment newInstance(String param1, String param2) {
        return new UserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        editTextName = rootView.findViewById(R.id.profile_name);
        editTextEmail = rootView.findViewById(R.id.profile_email);
        editTextUrl = rootView.findViewById(R.id.profile_url);
        rootView.findViewById(R.id.profile_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // A signed-out user gets an empty form and no request. Integer.valueOf needs the stored id
        // to be a decimal integer string, or it throws NumberFormatException.
        mLoginSession = new LoginSession(getContext());
        if (mLoginSession.isLoggedIn()) {
            WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class)
                    .getUser(Integer.valueOf(mLoginSession.getId())).enqueue(new ProfileCallback());
        }
        return rootView;
    }

    private void saveProfile() {
        // Checked again at save time, because the form can be edited while signed out.
        if (!mLoginSession.isLoggedIn()) {
            Toast.makeText(getActivity(), "Please sign in first.", Toast.LENGTH_LONG).show();
            return;
        }
        // All three fields are sent, trimmed, so a field the user emptied is sent as an empty
        // string.
        Map<String, String> params = new HashMap<>();
        params.put("name", editTextName.getText().toString().trim());
        params.put("email", editTextEmail.getText().toString().trim());
        params.put("url", editTextUrl.getText().toString().trim());
        WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class)
                .updateUser(Integer.valueOf(mLoginSession.getId()), params).enqueue(new ProfileCallback() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // The base handler first refreshes the fields from the saved user, or shows the
                // server's error.
                super.onResponse(call, response);
                if (response.isSuccessful() && getActivity() != null) {
                    // Keeps the session's name in step with the saved profile. This runs only when
                    // the update succeeded.
                    mLoginSession.createLoginSession(response.body().getId(), response.body().getDisplayName());
                    Toast.makeText(getActivity(), "Profile saved.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the user that the server answers with, or its refusal.
     */
    private class ProfileCallback implements Callback<User> {

        @Override
        public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
            // A reply can arrive after the fragment is detached, and the fields are then left
            // alone.
            if (getActivity() == null) {
                return;
            }
            if (response.isSuccessful()) {
                // The server's display name, email and URL overwrite whatever is in the fields,
                // including unsaved edits.
                User user = response.body();
                editTextName.setText(user.getDisplayName());
                editTextEmail.setText(user.getEmail());
                editTextUrl.setText(user.getUrl());
            } else {
                Toast.makeText(getActivity(), Utilities.getErrorMessage(response), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onUserProfileInteraction(Uri uri);
    }
}
