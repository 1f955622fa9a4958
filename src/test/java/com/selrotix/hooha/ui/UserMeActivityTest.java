/*
 * Checks the own-profile screen while signed in as that profile's user. The screen has no follow
 * button, and its mute button is relabelled to open the muted tab at page 4. Unmuting from that
 * tab empties both the list and the server's muted list.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class UserMeActivityTest extends AppTestBase {

    /**
     * Signs in before building, since the screen loads with the current session.
     */
    private UserMeActivity openAsBob() {
        signIn("bob", "1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMeActivity.class)
                .putExtra("com.selrotix.jive.extra.USERNAME", "@bob");
        return Robolectric.buildActivity(UserMeActivity.class, intent).setup().get();
    }

    @Test
    public void ownProfileHasNoFollowButtonAndItsMuteButtonOpensTheMutedTab() {
        UserMeActivity activity = openAsBob();
        TextView name = activity.findViewById(R.id.txt_name);
        waitFor(() -> name.getText().toString().equals("@bob"));

        // GONE rather than invisible means the follow toggle takes no space on one's own profile.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_follow_toggle).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_following_count)).getText().toString());
        TextView mute = activity.findViewById(R.id.btn_mute_toggle);
        // On one's own profile the mute button reads as the muted-users label and switches tabs
        // instead of muting.
        assertEquals(activity.getString(R.string.muted_users), mute.getText().toString());
        mute.performClick();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void unmutingFromTheMutedListDropsTheUser() {
        UserMeActivity activity = openAsBob();
        // The muted tab's fragment is looked up by its pager tag without selecting that tab first.
        View muted = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":4").getView();
        ListView list = muted.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("dave", ((TextView) list.getChildAt(0).findViewById(R.id.txt_username)).getText().toString());

        list.getChildAt(0).findViewById(R.id.btn_unmute).performClick();
        // The empty-results view appearing shows the row was removed on screen. The server call
        // then confirms the mute is gone.
        waitFor(() -> muted.findViewById(R.id.empty_results).getVisibility() == View.VISIBLE);
        assertTrue(((List<?>) server.call("bob", "GET", "users/me/muted", null).get("data")).isEmpty());
    }
}
