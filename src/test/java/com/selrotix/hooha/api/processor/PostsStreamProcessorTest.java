/*
 * Seeds a geotagged post by dave that reaches alice only as bob's repost, then fetches her
 * timeline page through ServiceRequests, run by waitFor. It then reads the stream table back
 * through PostProjection's stream columns. The assertions check the reposted row and carol's seed
 * post, and that each row has its paging id and no gap mark.
 */
package com.selrotix.hooha.api.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.data.PostUris;
import com.selrotix.hooha.service.ServiceRequests;
import com.selrotix.hooha.ui.adapter.PostProjection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PostsStreamProcessorTest extends AppTestBase {

    /** The API's JSON goes through the models into the stream table with what the rows show. */
    @Test
    public void streamPageIsStoredWithRepostsLocationsAndPaging() {
        signIn("alice", "1001");
        // alice does not follow dave, so his post reaches her stream only as bob's repost
        Map<String, Object> davesPost = server.call("dave", "POST", "posts", "{\"text\": \"seen through a repost\","
                + " \"annotations\": [{\"type\": \"net.app.core.geolocation\","
                + " \"value\": {\"latitude\": \"48.85\", \"longitude\": \"2.35\"}}]}");
        // The repost's path is built from the id in dave's answer.
        server.call("bob", "POST", "posts/" + ((Map<?, ?>) davesPost.get("data")).get("id") + "/repost", null);
        int[] code = new int[1];
        ServiceRequests.fetchTimelinePage(RuntimeEnvironment.getApplication(), resultCodeIn(code), null, null);
        // Waits until the receiver has been given result code 3.
        waitFor(() -> code[0] == 3);

        Set<String> rows = new HashSet<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PostUris.getStreamUri(), PostProjection.getProjection("stream"), null, null, null);
        while (c.moveToNext()) {
            // text, author, reposter, location name and latitude
            rows.add(c.getString(2) + "|" + c.getString(4) + "|" + c.getString(23) + "|" + c.getString(17)
                    + "|" + c.getDouble(18));
            // one page holds them all, so paging ids are set and no row marks a gap
            assertNotNull(c.getString(11));
            assertEquals(0, c.getInt(22));
        }
        // The rows set is the failure message, so a miss prints every stored row.
        assertTrue(rows.toString(), rows.contains("seen through a repost|dave|bob|48.85, 2.35|48.85"));
        assertTrue(rows.toString(), rows.contains("Visiting London #travel|carol|null|51.5074, -0.1278|51.5074"));
    }
}
