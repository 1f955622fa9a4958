package com.selrotix.hooha.ui;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.selrotix.hooha.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void showsGlobalTimelineWhenSignedOut() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertTrue(list.isShown());
    }
}
