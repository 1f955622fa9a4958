/*
 * Exercises the thread screen. Tapping a post in the main stream opens its thread oldest first,
 * including a reply added after the stream loaded. Only the tapped row carries star and repost
 * count buttons, and these open the starrer and reposter lists. A post id alone lets the screen
 * fetch the thread, land on that post and scroll through menu items. Starring from a row flips its
 * icon and count, and each kind of link in a post's text, plus the location line, opens the
 * expected screen or intent.
 */
package com.selrotix.hooha.ui;

import static com.selrotix.hooha.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ThreadActivityTest extends AppTestBase {

    private static final String ROOT = "Hello from the stand-in! #welcome";
    private static final String REPLY = "@alice welcome aboard. Have you tried #android yet?";
    private static final String TAPPED = "@bob yes, building an #android client right now";

    @Test
    public void tappedPostOpensItsThreadOldestFirstPagedBothWays() {
        signIn("alice", "1001");
        // Two stars and one repost here give the "2\nstars" and "1\nreposts" labels checked below.
        server.call("carol", "POST", "posts/1017/star", null);
        server.call("dave", "POST", "posts/1017/star", null);
        server.call("carol", "POST", "posts/1017/repost", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView stream = main.findViewById(android.R.id.list);
        waitFor(() -> Screens.rowOf(stream, TAPPED) >= 0);
        // The reply is created after the stream has loaded, so it can only appear if the thread
        // screen fetches the thread itself.
        server.call("bob", "POST", "posts", "{\"text\": \"@alice good luck\", \"reply_to\": \"1017\"}");
        // The row is looked up again right before the click so the click hits the tapped post's
        // current position.
        int row = Screens.rowOf(stream, TAPPED);
        stream.performItemClick(stream.getAdapter().getView(row, null, stream), row, 0);

        Intent intent = shadowOf(main).getNextStartedActivity();
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        ListView list = thread.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 4);
        assertEquals(List.of(ROOT, REPLY, TAPPED, "@alice good luck"), texts(list));
        // Row 1 has no stars button; the count buttons appear only on the tapped post at row 2.
        assertNull(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_stars));
        View tapped = list.getAdapter().getView(2, null, list);
        Button stars = tapped.findViewById(R.id.btn_stars);
        Button reposts = tapped.findViewById(R.id.btn_reposts);
        assertEquals("2\nstars", stars.getText().toString());
        assertEquals("1\nreposts", reposts.getText().toString());
        stars.performClick();
        assertOpened(thread, PostStarrersActivity.class, "1017");
        reposts.performClick();
        assertOpened(thread, PostRepostersActivity.class, "1017");
    }

    @Test
    public void postIdAloneFetchesTheThreadAndTheMenuScrollsIt() {
        signIn("alice", "1001");
        String root = server.createPost("bob", "root");
        String tapped = null;
        for (int i = 1; i <= 12; i++) {
            String id = reply("bob", "reply " + i, root);
            // Keeps the sixth reply's id. Opened on it, the thread places it at position 6, after
            // the root and five earlier replies.
            tapped = i == 6 ? id : tapped;
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent().putExtra("com.selrotix.jive.extra.POST_ID", tapped);
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        // The list is read only once it exists, since the screen has to fetch the thread from the
        // id first.
        waitFor(() -> thread.findViewById(android.R.id.list) != null);
        ListView list = thread.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 13);
        assertEquals("root", texts(list).get(0));
        assertEquals("reply 12", texts(list).get(12));
        // Position 6 must be on screen, which shows the screen scrolled to the opened post.
        assertTrue(list.getFirstVisiblePosition() <= 6 && list.getLastVisiblePosition() >= 6);

        menu(thread, R.id.menu_scroll_bottom);
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        menu(thread, R.id.menu_scroll_top);
        assertEquals(0, list.getFirstVisiblePosition());
        // menu_scroll_post returns to the opened post and makes it the first visible row.
        menu(thread, R.id.menu_scroll_post);
        assertEquals(6, list.getFirstVisiblePosition());
    }

    @Test
    public void starringInTheOpenThreadFlipsTheRow() {
        signIn("alice", "1001");
        Intent intent = new Intent().putExtra("com.selrotix.jive.extra.POST_ID", "1017");
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        waitFor(() -> thread.findViewById(android.R.id.list) != null);
        ListView list = thread.findViewById(android.R.id.list);
        // The third row must be laid out because the clicks below use getChildAt, which only
        // covers rows on screen.
        waitFor(() -> texts(list).size() == 3 && list.getLastVisiblePosition() >= 2);

        // getChildAt(2) is the third visible child. It equals adapter row 2 only while the list is
        // scrolled to the top.
        list.getChildAt(2).findViewById(R.id.btn_star).performClick();
        waitFor(() -> starsOf(list).equals("1\nstars"));
        // The button is fetched anew instead of reusing the first lookup, since the row can be
        // rebound when its count changes.
        ImageButton star = list.getChildAt(2).findViewById(R.id.btn_star);
        assertEquals(R.drawable.ic_action_star_on_dark, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        waitFor(() -> starsOf(list).equals("0\nstars"));
    }

    /**
     * Reads the star count label on the third visible row, with the same assumption that the list
     * starts at row 0.
     */
    private static String starsOf(ListView list) {
        return ((Button) list.getChildAt(2).findViewById(R.id.btn_stars)).getText().toString();
    }

    /**
     * Idling 100 ms after the menu click lets the scroll the item posts run before positions are
     * checked.
     */
    private void menu(ThreadActivity thread, int item) {
        shadowOf(thread).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds the request body as raw JSON, so text and replyTo must hold no quotes or backslashes.
     * Returns the new post's id from the response's data map.
     */
    private String reply(String user, String text, String replyTo) {
        Map<?, ?> data = (Map<?, ?>) server.call(user, "POST", "posts",
                "{\"text\": \"" + text + "\", \"reply_to\": \"" + replyTo + "\"}").get("data");
        return (String) data.get("id");
    }

    @Test
    public void linksInPostTextAndTheLocationLineOpenTheirTargets() {
        signIn("alice", "1001");
        // The text holds five link targets: a mention, a tag, two post links in different URL
        // forms, and a plain web address.
        String post = reply("bob", "@carol #android https://posts.app.net/1014 "
                + "https://alpha.app.net/alice/post/1022 https://example.com/page", "1021");
        Intent intent = new Intent().putExtra("com.selrotix.jive.extra.POST_ID", post);
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        waitFor(() -> thread.findViewById(android.R.id.list) != null);
        ListView list = thread.findViewById(android.R.id.list);
        waitFor(() -> texts(list).size() == 2);

        TextView text = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_post);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(links, Comparator.comparingInt(((Spanned) text.getText())::getSpanStart));
        assertEquals(5, links.length);
        // The first span ends at 6, the length of the mention including its @ sign.
        assertEquals(6, ((Spanned) text.getText()).getSpanEnd(links[0]));
        links[0].onClick(text);
        assertEquals("@carol", opened(thread, UserActivity.class).getStringExtra("com.selrotix.jive.extra.USERNAME"));
        links[1].onClick(text);
        // The tag link passes the tag without its # sign.
        assertEquals("android", opened(thread, TagActivity.class).getStringExtra("com.selrotix.jive.extra.EXTRA_TAG"));
        links[2].onClick(text);
        // A post link opens the thread by post id and sets no thread id extra.
        assertNull(assertOpened(thread, ThreadActivity.class, "1014").getStringExtra("com.selrotix.jive.extra.THREAD_ID"));
        links[3].onClick(text);
        assertOpened(thread, ThreadActivity.class, "1022");
        links[4].onClick(text);
        // A plain web link starts an ACTION_VIEW intent carrying the URL itself.
        Intent browser = shadowOf(thread).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());

        // Row 0 is the post being replied to. Its location panel is visible, and the name line
        // shows raw coordinates.
        View located = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, located.findViewById(R.id.panel_location).getVisibility());
        TextView location = located.findViewById(R.id.txt_location_name);
        assertEquals("51.5074, -0.1278", location.getText().toString());
        ((Spanned) location.getText()).getSpans(0, location.length(), ClickableSpan.class)[0].onClick(location);
        // The location span opens a geo: URI built from the same coordinates, with the space
        // removed.
        assertEquals("geo:51.5074,-0.1278", shadowOf(thread).getNextStartedActivity().getDataString());
    }

    /**
     * Each call takes one intent from the queue of started activities, so checks must follow the
     * clicks in order.
     */
    private static Intent opened(ThreadActivity thread, Class<?> screen) {
        Intent next = shadowOf(thread).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Adds a check of the post id extra on top of the target class.
     */
    private static Intent assertOpened(ThreadActivity thread, Class<?> screen, String postId) {
        Intent next = opened(thread, screen);
        assertEquals(postId, next.getStringExtra("com.selrotix.jive.extra.POST_ID"));
        return next;
    }
}
