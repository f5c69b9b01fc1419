package com.quatatix.raftaarapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * After a successful login, the data about the user is saved in the shared preferences. This data
 * can be accessed throughout the app to retrieve the info about user. When the user wants to sign
 * out, shared preferences can be deleted saying not-logged-in.
 */
public class LoginSession {

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREFERENCE_NAME = "QuataTixSharedPreferences";
    private static final String IS_LOGIN = "IS_LOGGED_IN";
    public static final String KEY_ID = "ID";
    public static final String KEY_DISPLAY_NAME = "DISPLAY_NAME";

    public LoginSession(Context context) {

        this.mContext = context;
        this.mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, PRIVATE_MODE);
        // One editor is kept and reused for every write.
        this.mEditor = mSharedPreferences.edit();
    }

    public void createLoginSession(int id, String displayName) {

        mEditor.putInt(KEY_ID, id);
        mEditor.putBoolean(IS_LOGIN, true);
        mEditor.putString(KEY_DISPLAY_NAME, displayName);
        // commit writes synchronously on the calling thread.
        mEditor.commit();
    }

    private HashMap<String, String> getUserDetails() {

        HashMap<String, String> userDetails = new HashMap<>();
        // A missing ID reads as -1 and is returned as the string "-1".
        userDetails.put(KEY_ID, String.valueOf(mSharedPreferences.getInt(KEY_ID, -1)));
        userDetails.put(KEY_DISPLAY_NAME, mSharedPreferences.getString(KEY_DISPLAY_NAME, null));

        return userDetails;
    }

    public void logoutUser() {

        // clear empties this whole preference file, IS_LOGIN included, so isLoggedIn returns false
        // afterwards.
        mEditor.clear();
        mEditor.commit();
    }

    public boolean isLoggedIn() {

        return mSharedPreferences.getBoolean(IS_LOGIN, false);
    }

    public String getId() {

        return getUserDetails().get(KEY_ID);
    }

    public String getDisplayName() {

        return getUserDetails().get(KEY_DISPLAY_NAME);
    }
}
