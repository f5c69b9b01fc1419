package com.quatatix.raftaarapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quatatix.raftaarapp.activities.MainActivity;
import com.quatatix.raftaarapp.activities.NewsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wordpress.stub.WordPressStub;

/**
 * Runs the app under Robolectric against the WordPress stand-in, started once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static WordPressStub server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = WordPressStub.start(Paths.get("stubs/wordpress-data.json"), 0);
            System.setProperty("wordpress.url", server.getUrl());
        }
    }

    /** A device on Wi-Fi has DHCP details; PostCommentFragment reads them. */
    @Before
    public void connectWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
    }

    /** Runs the main looper, letting its clock go on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Takes the device off the network, as the app's connectivity checks see it. */
    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Fills the login form shown in the activity and submits it. */
    protected static void fillAndSubmit(Activity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.login_email)).setText(email);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** Taps the home page's first title; returns the intent it started for NewsActivity. */
    protected static Intent tapFirstTitle(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.focus_title) != null
                && ((TextView) main.findViewById(R.id.focus_title)).length() > 0);
        main.findViewById(R.id.focus_title).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Opens the article screen with the intent, once its pages have arrived. */
    protected static NewsActivity openArticle(Intent intent) {
        return openArticleScreen(intent).get();
    }

    /** As openArticle, keeping the controller that can close the screen. */
    protected static ActivityController<NewsActivity> openArticleScreen(Intent intent) {
        ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.news_tab_container)).getAdapter() != null);
        idle();
        return screen;
    }

    /** What the stand-in answers to a GET of the route, below the wp-json root. */
    protected static JsonElement server(String route) {
        try (Reader reader = new InputStreamReader(new URL(System.getProperty("wordpress.url") + route).openStream(),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonElement.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
