/*
 * Shows a form for commenting on a WordPress article: name, email, optional website and comment
 * text, each checked as the user types and again on submit, then sent through a Retrofit WordPress
 * API. When the view is built, a Google sign-in account is checked first; if one exists, the name
 * is prefilled and the account is sent to a registration endpoint, otherwise a stored LoginSession
 * user is fetched to prefill the fields. The userDetails map and the two login flags are shared
 * state that postComment reads to choose which author fields to send. Both lookups are
 * asynchronous, so a submit before they answer sends whatever the map holds at that moment. A
 * successful post is reported to the host activity, which onAttach requires to implement the
 * listener.
 */
package com.quatatix.raftaarapp.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.models.User;
import com.quatatix.raftaarapp.models.WPComments;
import com.quatatix.raftaarapp.restapis.WordPressApiClient;
import com.quatatix.raftaarapp.restapis.WordPressApiInterface;
import com.quatatix.raftaarapp.utilities.LoginSession;
import com.quatatix.raftaarapp.utilities.PasswordGenerator;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostCommentFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_ARTICLE_ID = "article id";
    private static final String ARG_COMMENT_INDEX = "comment index";
    /**
     * Sent as the comment's "parent" field in postComment.
     */
    private static final String ARG_COMMENT_PARENT_ID = "comment parent id";
    private static final String ARG_NEWS_TITLE = "news title";

    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextWebsite;
    private EditText editTextComment;
    private Button buttonSubmit;
    private TextView errorLabelName;
    private TextView errorLabelEmail;
    private TextView errorLabelWebsite;
    private TextView errorLabelComment;

    /**
     * Set in onAttach and cleared in onDetach, so a network callback that arrives after detach
     * finds it null and skips the notification.
     */
    private OnPostCommentInteractionListener mListener;

    private int mArticleId;
    private int mCommentParentId;
    private String mNewsTitle;

    /**
     * Author fields keyed by API parameter name. It is filled by isGoogleLoggedIn, by
     * isEmailLoggedIn's callback and by the Google registration callback ("author"). postComment
     * merges it whole into the request, so every key here is sent.
     */
    private Map<String, String> userDetails = new HashMap<>();

    /**
     * Set only when the stored-session user fetch succeeds, not when the session merely exists.
     */
    private boolean mEmailLoggedIn = false;
    /**
     * Set synchronously by isGoogleLoggedIn during onCreateView, before any network call answers.
     */
    private boolean mGoogleLoggedIn = false;


    public PostCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the argument Bundle rather than fields, so onCreate can read them back
     * whenever the framework creates the fragment.
     */
    public static PostCommentFragment newInstance(int articleId, String newsTitle, int commentParentId, int commentIndex) {
        PostCommentFragment fragment = new PostCommentFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        args.putString(ARG_NEWS_TITLE, newsTitle);
        args.putInt(ARG_COMMENT_INDEX, commentIndex);
        args.putInt(ARG_COMMENT_PARENT_ID, commentParentId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the ids stay 0 and the title stays null.
        if (getArguments() != null) {
            mArticleId = getArguments().getInt(ARG_ARTICLE_ID);
            mNewsTitle = getArguments().getString(ARG_NEWS_TITLE);
            mCommentParentId = getArguments().getInt(ARG_COMMENT_PARENT_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_post_comment, container, false);

        editTextName = rootView.findViewById(R.id.editTextName);
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        editTextWebsite = rootView.findViewById(R.id.editTextWebsite);
        editTextComment = rootView.findViewById(R.id.editTextComment);
        buttonSubmit = rootView.findViewById(R.id.buttonSubmit);

        editTextName.requestFocus();
        // Lets a long comment scroll inside its own box instead of growing the layout.
        editTextComment.setMovementMethod(new ScrollingMovementMethod());

        errorLabelName = rootView.findViewById(R.id.textViewNameError);
        errorLabelEmail = rootView.findViewById(R.id.textViewEmailError);
        errorLabelWebsite = rootView.findViewById(R.id.textViewWebsiteError);
        errorLabelComment = rootView.findViewById(R.id.textViewCommentError);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single & makes all four validators run even after one fails, so every error
                // label updates in one tap. With && an empty name would stop the chain and leave a
                // bad email unflagged.
                if (isValidName() & isValidEmail() & isValidWebsite() & isValidComment()){
                    String name = editTextName.getText().toString();
                    String website = editTextWebsite.getText().toString();
                    String email = editTextEmail.getText().toString();
                    String comment = editTextComment.getText().toString();

                    postComment(name, email, website, comment );
                }
            }
        });

        // Each watcher runs its validator after every edit only for the label it sets; the boolean
        // result is ignored here.
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isValidEmail();
            }
        });

        editTextWebsite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isValidWebsite();
            }
        });

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isValidName();
            }
        });

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isValidComment();
            }
        });

        TextView newsTitleView = rootView.findViewById(R.id.post_comment_news_title);
        newsTitleView.setText(getArguments().getString(ARG_NEWS_TITLE));

        // The Google account takes precedence: when it exists, the stored email session is never
        // consulted.
        if (isGoogleLoggedIn()){
            // Only the name is prefilled from Google; the email must still be typed, and
            // postComment sends that typed email in the Google branch.
            editTextName.setText(userDetails.get("author_name"));
            loginRegisterGoogleUser();
        } else {
            // The returned flag is ignored; the fields fill in later from the fetch callback.
            isEmailLoggedIn();
        }

        return rootView;
    }

    /**
     * Sends the Google profile to the registration endpoint. On success, the returned server id is
     * recorded as "author" for later comments and a login session is saved.
     */
    private void loginRegisterGoogleUser() {
        PasswordGenerator passwordGenerator = new PasswordGenerator.PasswordGeneratorBuilder()
                .useDigits(true)
                .useLower(true)
                .useUpper(true)
                .usePunctuation(true)
                .build();

        // A fresh 12-character password drawn from digits, both letter cases and punctuation. It
        // is sent with the request and not kept anywhere in this class.
        String generatedPassword = passwordGenerator.generate(12);

        Map<String, String> param = new HashMap<>();
        // Each run of whitespace becomes one underscore, so "News  Reader" gives the username
        // "News_Reader".
        param.put("username", userDetails.get("author_name").replaceAll("\\s+", "_"));
        param.put("email", userDetails.get("author_email"));
        param.put("name", userDetails.get("author_name"));
        param.put("first_name", userDetails.get("author_first_name"));
        param.put("last_name", userDetails.get("author_last_name"));
        param.put("nickname", userDetails.get("author_name"));
        param.put("password", generatedPassword);
        param.put("google_id", userDetails.get("google_id"));

        // The session is stored through the application, which stays when the user leaves first.
        final Context appContext = getContext().getApplicationContext();

        WordPressApiInterface apiInterface = WordPressApiClient.getRetrofitInstance()
                .create(WordPressApiInterface.class);
        Call<User> call = apiInterface.registerGoogleUser(param);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.isSuccessful()){
                    User user = response.body();
                    // Stored under "author" so a later postComment sends the server-side user id
                    // through putAll.
                    userDetails.put("author", String.valueOf(user.getId()));
                    new LoginSession(appContext).createLoginSession(user.getId(), user.getDisplayName());
                } else {
                    // Failures are only printed; the user sees no message and the comment falls
                    // back to the profile fields without an "author" id.
                    System.out.println("Error: "+response.message());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Empty text or text that fails Android's EMAIL_ADDRESS pattern sets the error label. A valid
     * value clears it, so the label always reflects the latest check.
     */
    private boolean isValidEmail() {
        String emailAddress = editTextEmail.getText().toString();
        if (TextUtils.isEmpty(emailAddress) || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            errorLabelEmail.setText("* Invalid email!");
            return false;
        } else {
            errorLabelEmail.setText("");
            return true;
        }
    }

    /**
     * Only emptiness is checked; a name of spaces passes.
     */
    private boolean isValidName() {
        String name = editTextName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            errorLabelName.setText("* Name is mandatory!");
            return false;
        } else {
            errorLabelName.setText("");
            return true;
        }
    }

    /**
     * Same rule as the name: non-empty passes, whitespace included.
     */
    private boolean isValidComment() {
        String comment = editTextComment.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            errorLabelComment.setText("* Comment is mandatory!");
            return false;
        } else {
            errorLabelComment.setText("");
            return true;
        }
    }

    /**
     * The website is optional: "" is valid, and only non-empty text must match WEB_URL, so "not a
     * url" fails while "example.com" passes.
     */
    private boolean isValidWebsite() {
        String website = editTextWebsite.getText().toString();
        if (!TextUtils.isEmpty(website) && !Patterns.WEB_URL.matcher(website).matches()) {
            errorLabelWebsite.setText("* Invalid web url");
            return false;
        } else {
            errorLabelWebsite.setText("");
            return true;
        }
    }

    /**
     * Returns true as soon as a session exists, before the user fetch answers, so a true result
     * does not mean the fields are filled yet.
     */
    private boolean isEmailLoggedIn(){
        LoginSession loginSession = new LoginSession(getContext());
        if (loginSession.isLoggedIn()) {
            int id = Integer.valueOf(loginSession.getId());

            WordPressApiInterface apiService =
                    WordPressApiClient.getRetrofitInstance().create(WordPressApiInterface.class);

            Call<User> call = apiService.getUser(id);

            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()){
                        User user = response.body();

                        // Set only here, so if the fetch fails postComment treats the user as
                        // anonymous and sends the typed fields.
                        mEmailLoggedIn = true;
                        userDetails.put("author", String.valueOf(user.getId()));
                        userDetails.put("author_email", user.getEmail());
                        userDetails.put("author_url", user.getUrl());
                        userDetails.put("author_name", user.getDisplayName());

                        // setText fires the text watchers, so the error labels update for the
                        // prefilled values.
                        editTextName.setText(userDetails.get("author_name"));
                        editTextEmail.setText(userDetails.get("author_email"));
                        editTextWebsite.setText(userDetails.get("author_url"));
                    }else {
                        System.out.println("Error: "+response.message());
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    t.printStackTrace();
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Reads the account cached by Google Sign-In on the device; no network call. As a side effect
     * it fills userDetails and sets the Google flag.
     */
    private boolean isGoogleLoggedIn(){
        final GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getContext());
        if (acct != null){
            mGoogleLoggedIn = true;
            userDetails.put("author_name", acct.getDisplayName());
            userDetails.put("author_first_name", acct.getGivenName());
            userDetails.put("author_last_name", acct.getFamilyName());
            userDetails.put("author_email", acct.getEmail());
            userDetails.put("google_id", acct.getId());

            return true;
        }
        return false;
    }

    /**
     * Returns the live map, not a copy; postComment copies its entries into the request with
     * putAll.
     */
    private Map<String, String> getUserInformation() {
        return userDetails;
    }


    private String getIP() {
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = BigInteger.valueOf(wm.getDhcpInfo().netmask).toString();

        ip = "127.0.0.200";
        return ip;
    }

    private String getDateGMT() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("NPT"));
        return sdf.format(cal.getTime());
    }

    /**
     * Local time in the device's default zone, formatted as year-month-day with a 24-hour clock.
     */
    private String getDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    /**
     * Builds the request, chooses the author fields by login state, posts asynchronously and
     * reports the result with toasts and, on success, the listener.
     */
    public void postComment(final String name, final String email,
                            final String url, final String comment){

        Map<String, String> param = new HashMap<>();
        param.put("author_ip", getIP());
        param.put("author_user_agent", getUserAgent());
        param.put("content", comment);
        param.put("date", getDate());
        param.put("date_gmt", getDateGMT());
        param.put("parent", String.valueOf(mCommentParentId));
        param.put("post", String.valueOf(mArticleId));
        // Sent as "0" with every comment; the success toast tells the user the comment is under
        // moderation.
        param.put("status", "0");

        // For a fetched session user, the stored profile is sent as is; the name, email or website
        // the user typed are not included in the request.
        if (mEmailLoggedIn){
            param.putAll(getUserInformation());
        } else if (mGoogleLoggedIn){
            // The Google profile goes in first and the typed email and website are put after it.
            // That order lets the typed values replace any profile values under the same keys.
            param.putAll(getUserInformation());
            param.put("author_email", email);
            param.put("author_url", url);
        } else {
            param.put("author_name", name);
            param.put("author_email", email);
            param.put("author_url", url);
        }

        WordPressApiInterface apiInterface = WordPressApiClient.getRetrofitInstance()
                .create(WordPressApiInterface.class);
        Call<WPComments> call = apiInterface.postComment(param);
        // The toasts use the application, which stays when the user leaves this screen first.
        final Context appContext = getActivity().getApplicationContext();

        call.enqueue(new Callback<WPComments>() {
            @Override
            public void onResponse(Call<WPComments> call, Response<WPComments> response) {
                if (response.isSuccessful()){
                    Toast.makeText(appContext,
                            "Comments added successfully and under moderation!",
                            Toast.LENGTH_SHORT).show();

                    if (mListener != null) {
                        // The listener receives the typed values, which in the session branch may
                        // differ from what was sent.
                        mListener.OnPostCommentInteraction(name, email, url, comment);
                    }

                } else {
                    Toast.makeText(appContext,
                            "Something went wrong. Please try again!",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<WPComments> call, Throwable t) {
                Toast.makeText(appContext,
                        "Something went wrong. Please try again!",
                        Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so a wrong host shows up as soon
        // as the fragment is attached, not at the first successful post.
        if (context instanceof OnPostCommentInteractionListener) {
            mListener = (OnPostCommentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPostCommentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sent as author_user_agent; a constant, so every comment reports the same agent string.
     */
    private String getUserAgent() {
        return "INCOGNITO";
    }

    /**
     * Implemented by the host activity and called once per successful post, on the Retrofit
     * callback.
     */
    public interface OnPostCommentInteractionListener {
        void OnPostCommentInteraction(String name, String email, String url, String comment);
    }


}
