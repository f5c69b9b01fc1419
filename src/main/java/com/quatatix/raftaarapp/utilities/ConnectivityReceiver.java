/*
 * Asks ConnectivityManager for the active network. While offline, it shows a long Snackbar on the
 * view given at construction, both for any broadcast it receives and when a caller asks directly.
 */
package com.quatatix.raftaarapp.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Tells whether the device is online, and shows a message on the given view when it is not.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private View mView;

    public ConnectivityReceiver(View view) {
        mView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is shown when the device is back online; only the offline case is reported.
        if (!isOnline(context)) {
            showMessage();
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that exists but is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showNetworkDisconnectedMessage(Activity activity) {
        showMessage();
    }

    private void showMessage() {
        Snackbar.make(mView, "No internet connection!", Snackbar.LENGTH_LONG).show();
    }
}
