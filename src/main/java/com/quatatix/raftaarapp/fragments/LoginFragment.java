/*
 * Inflates the sign-in form and routes its buttons. Email and Google sign-in go to the host
 * activity through OnLoginInteractionListener, while register stacks a RegisterFragment over this
 * form. onAttach makes that listener a requirement, so the host must implement it or attaching
 * throws.
 */
package com.quatatix.raftaarapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.utilities.EmailSignInUtil;

/**
 * The sign-in form. The host activity signs in: by email through its EmailSignInUtil, which reads
 * this form, or with Google.
 */
public class LoginFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The click handlers call it without a null check, so
     * they rely on the fragment being attached.
     */
    private OnLoginInteractionListener mListener;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        rootView.findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEmailLoginInteraction();
            }
        });
        rootView.findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGoogleLoginInteraction();
            }
        });
        // Using add rather than replace keeps this form under the register form. addToBackStack
        // lets the back button, or RegisterFragment's popBackStack, return to it. The four
        // animations are, in order, enter, exit, pop enter and pop exit.
        rootView.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register form goes into the same container as this form.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                        .addToBackStack(null)
                        .add(getId(), new RegisterFragment())
                        .commit();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The form is in the activity's views now, where populateAutoComplete looks for it.
        new EmailSignInUtil(getActivity()).populateAutoComplete();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a RuntimeException naming
        // the context.
        if (context instanceof OnLoginInteractionListener) {
            mListener = (OnLoginInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the host activity is no longer referenced from this fragment.
        mListener = null;
    }

    public interface OnLoginInteractionListener {
        void onEmailLoginInteraction();

        void onGoogleLoginInteraction();
    }
}
