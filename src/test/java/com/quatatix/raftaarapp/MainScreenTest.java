package com.quatatix.raftaarapp;

import static org.junit.Assert.assertTrue;

import com.quatatix.raftaarapp.activities.MainActivity;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsHomeSections() {
        MainActivity activity = startMain();
        waitFor(() -> texts(activity.findViewById(R.id.content_frame)).size() > 5);
        System.out.println(texts(activity.getWindow().getDecorView()));
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains("मुख्य समाचार"));
    }
}
