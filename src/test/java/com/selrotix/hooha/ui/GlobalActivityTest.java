/*
 * Tests the global stream screen and its side menu. The first test checks the stream's contents.
 * The second walks through the MenuDrawer: it checks row 0's label and row 5's highlight, opens
 * and closes the drawer with the home item and back, and clicks each menu row to see which
 * activity it starts. The main looper is idled for a second after each drawer change so the
 * drawer's state has settled before it is asserted.
 */
package com.selrotix.hooha.ui;

import static com.selrotix.hooha.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;

public class GlobalActivityTest extends AppTestBase {

    @Test
    public void showsGlobalStream() {
        signIn("alice", "1001");
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The global stream holds ten posts from the server, newest first.
        waitFor(() -> texts(list).size() == 10);
        assertEquals("Quiet day at the office", texts(list).get(0));
        // This directed post is absent from alice's home stream in MainActivityTest. Here it shows
        // because the global stream is not filtered by whom alice follows.
        assertTrue(texts(list).contains("@dave thanks for the link!"));
        assertTrue(texts(list).contains("Reading https://example.com/news today #news"));
    }

    @Test
    public void sideMenuShowsMeAndOpensTheOtherScreens() {
        signIn("alice", "1001");
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.side_menu_list);
        // Row 0 of the side menu shows the signed-in user as @alice.
        assertEquals("@alice", ((TextView) row(menu, 0).findViewById(R.id.txt_title)).getText().toString());
        // Of rows 0 to 6, only row 5 has the active background. That marks row 5 as this screen's
        // own entry.
        for (int i = 0; i < 7; i++) {
            int background = shadowOf(row(menu, i).getBackground()).getCreatedFromResId();
            assertEquals(i == 5, background == R.drawable.bg_active_menu);
        }

        // The drawer wraps the content rather than having an id, so it is found by searching the
        // decor view.
        MenuDrawer drawer = drawer(activity.getWindow().getDecorView());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isMenuVisible());
        // With the drawer open, back only closes it; the screen must not finish.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drawer.isMenuVisible());
        assertFalse(activity.isFinishing());

        // Rows 0 to 4 start these screens in order. Row 5 is this screen and row 6 is settings.
        List<Class<? extends Activity>> screens = List.of(UserMeActivity.class, MainActivity.class,
                MentionsActivity.class, ChannelsActivity.class, StarredActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            shadowOf(menu).performItemClick(i);
            assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(menu).performItemClick(6);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking the current screen's own row starts nothing, and the drawer is still showing
        // afterwards.
        shadowOf(menu).performItemClick(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(drawer.isMenuVisible());

        // The first back closes the drawer and the second finishes the activity, which is the
        // order the screen keeps.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drawer.isMenuVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static View row(ListView menu, int position) {
        return menu.getAdapter().getView(position, null, menu);
    }

    /**
     * Depth-first search of the view tree. It returns the first MenuDrawer found, or null if there
     * is none.
     */
    private static MenuDrawer drawer(View view) {
        if (view instanceof MenuDrawer) {
            return (MenuDrawer) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuDrawer found = drawer(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
