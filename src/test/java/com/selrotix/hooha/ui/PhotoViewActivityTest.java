/*
 * Tests the full-screen photo viewer in three ways. It follows an image embedded in a home stream
 * post, loads a PNG from a local HTTP server that sends it chunked with no length, and opens a URL
 * that cannot load. Each test checks the visibility of the image and the loading view, and either
 * the decoded width or the error shown. Native graphics mode makes the loaded bytes decode to real
 * bitmaps, so the width the tests check is the image's own.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrotix.hooha.AppTestBase;
import com.sun.net.httpserver.HttpServer;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** Decodes real pixels, as the device does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewActivityTest extends AppTestBase {

    /**
     * The annotation's URL; the viewer must receive exactly this value.
     */
    private static final String COVER = "https://alpha-api.app.net/stream/0/users/1002/cover";

    @Test
    public void embeddedImageOpensZoomablePhoto() {
        signIn("alice", "1001");
        // bob's post is the newest, so it is row 0 of alice's home stream.
        server.call("bob", "POST", "posts", "{\"text\": \"Sunset\", \"annotations\": [{\"type\": "
                + "\"net.app.core.oembed\", \"value\": {\"type\": \"photo\", \"url\": \"" + COVER
                + "\", \"width\": 320, \"height\": 120}}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        // The row must be laid out as a child view, not only present in the adapter, for the image
        // view read next to exist.
        waitFor(() -> Screens.rowOf(list, "Sunset") == 0 && list.getChildCount() > 0);
        // The loaded picture fades in over the placeholder.
        ImageView embedded = list.getChildAt(0).findViewById(R.id.img_embeded);
        // The image has loaded once the placeholder has been swapped for a transition drawable.
        waitFor(() -> embedded.getDrawable() instanceof TransitionDrawable);
        assertEquals(View.VISIBLE, embedded.getVisibility());
        embedded.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(COVER, next.getStringExtra("com.selrotix.jive.extra.URL"));
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, next).setup().get();
        ImageView image = photo.findViewById(R.id.img_photo);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, photo.findViewById(R.id.loading_view).getVisibility());
        // The decoded drawable keeps the source width of 320, so it was not scaled down while
        // loading.
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        assertTrue(photo.photoAttacher.canZoom());
    }

    @Test
    public void photoSentInChunksWithoutLengthShows() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 320 by 120 PNG built in memory, so the test needs no file on disk.
        ImageIO.write(new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port; the URL then reads it back from getAddress.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/photo.png", exchange -> {
            // length 0: chunked, with no Content-Length
            exchange.sendResponseHeaders(200, 0);
            // Closing the exchange ends the chunked body, which is how the client knows the image
            // is complete.
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        host.start();
        try {
            Intent intent = new Intent().putExtra("com.selrotix.jive.extra.URL",
                    "http://127.0.0.1:" + host.getAddress().getPort() + "/photo.png");
            PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
            waitFor(() -> photo.findViewById(R.id.loading_view).getVisibility() == View.GONE);
            ImageView image = photo.findViewById(R.id.img_photo);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertEquals(320, image.getDrawable().getIntrinsicWidth());
        } finally {
            // Stopping with no delay frees the port even when an assertion above fails.
            host.stop(0);
        }
    }

    @Test
    public void photoThatCannotLoadShowsTheError() {
        signIn("alice", "1001");
        Intent intent = new Intent().putExtra("com.selrotix.jive.extra.URL",
                "https://alpha-api.app.net/stream/0/files/999/content");
        // The server has no file 999, so the load fails.
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        waitForShown(photo, "Could not load the image");
        // On failure, both the image and the loading view are hidden, leaving only the error.
        assertEquals(View.GONE, photo.findViewById(R.id.img_photo).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.loading_view).getVisibility());
    }
}
