/*
 * Drives the post composer through Robolectric against the test server from AppTestBase. Each test
 * opens PostCreateActivity through open, fills the text field with type and sends through send. It
 * then checks the outcome in up to three places: the send-result notification read by
 * notificationTitle, the newest post the server returns through latestPost and annotation, and the
 * home stream list. As the asserted counts show, the remaining-characters counter starts at 256,
 * drops by one per typed character and by 23 for an attached photo. Photo tests write real 40 by
 * 30 images with writeImage and register MediaScanner under the media store authority for the
 * camera capture.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PostCreateActivityTest extends AppTestBase {

    /**
     * The application context; the system services and the cache directory for test images come
     * from it.
     */
    private Context app;
    /**
     * Kept so notificationTitle can look up the send-result notification through the shadow
     * manager.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test starts signed in as alice; failedSendEndsInFailureNotification replaces this
        // login with its own token.
        signIn("alice", "1001");
    }

    @Test
    public void sendsPostThatShowsInHomeStream() {
        ActivityController<PostCreateActivity> compose = open(null);
        type(compose.get(), "Hello from the composer");
        // 233 is 256 minus the 23 characters of the typed text.
        assertEquals("233", count(compose.get()));
        send(compose);

        // The result arrives as a notification after the composer has been destroyed, so the test
        // waits for its title instead of checking right after send.
        waitFor(() -> "Post sent".equals(notificationTitle()));
        assertEquals("Hello from the composer", latestPost("alice").get("text"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        // The home list fills asynchronously; the test waits for more than one row before it reads
        // row 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 0 is expected to be the new post; column 2 of the row cursor holds the post text, as
        // Screens.texts also reads it.
        assertEquals("Hello from the composer", ((Cursor) list.getAdapter().getItem(0)).getString(2));
    }

    @Test
    public void refusesEmptyAndTooLongPosts() {
        PostCreateActivity a = open(null).get();
        // With nothing typed the counter shows the full 256.
        assertEquals("256", count(a));
        shadowOf(a).clickMenuItem(R.id.menu_post);
        waitForShown(a, "The post is empty");

        // 257 characters is one over the limit, so the counter reads 256 minus 257, which is -1.
        type(a, repeat('x', 257));
        assertEquals("-1", count(a));
        shadowOf(a).clickMenuItem(R.id.menu_post);
        waitForShown(a, "The post is too long");
        // A refused post keeps the composer open and leaves the service size at 0.
        assertFalse(a.isFinishing());
        assertEquals(0, App.getHoohaService().size());
    }

    @Test
    public void sentNoticeShowsOnOpenScreenInsteadOfNotification() {
        // Main is paused before the composer starts. After the send, the composer is paused before
        // main resumes, so main is the resumed screen when the result arrives. The test then
        // expects the message on main and no notification at all.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_compose);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<PostCreateActivity> compose = open(next);
        type(compose.get(), "Sent while the stream is open");
        shadowOf(compose.get()).clickMenuItem(R.id.menu_post);
        compose.pause();
        main.resume();
        compose.stop().destroy();
        waitForShown(main.get(), "Post sent");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void failedSendEndsInFailureNotification() {
        // Overrides the alice sign-in from setUp with this token; the test expects the send to
        // fail under it.
        App.login("tok_unknown");
        ActivityController<PostCreateActivity> compose = open(null);
        type(compose.get(), "This will not go out");
        send(compose);

        waitFor(() -> "Post could not be sent".equals(notificationTitle()));
        assertEquals(0, App.getHoohaService().size());
        // latestPost reads element 0 of alice's posts, so alice needs at least one post here or
        // get(0) throws; the check only says the newest post is not this text.
        assertFalse("This will not go out".equals(latestPost("alice").get("text")));
    }

    @Test
    public void attachesPhotoFromCameraOrGalleryAndUploadsIt() throws IOException {
        // Reports a camera on the device before the composer opens, since the test expects the
        // camera button to start ACTION_IMAGE_CAPTURE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers MediaScanner as the media store provider; its call answers with a file URI for
        // the path it is given.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<PostCreateActivity> compose = open(null);
        PostCreateActivity a = compose.get();
        type(a, "Look at this");
        View thumbnail = a.findViewById(R.id.img_thumbnail);

        a.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera app: the image is written to the file named by the intent's
        // EXTRA_OUTPUT, and the result carries no data intent.
        writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
        // "Look at this" is 12 characters, so 256 - 12 = 244 would remain without the photo; with
        // it, 233 - 12 = 221 remains, which is 23 less.
        assertEquals(String.valueOf(233 - 12), count(a));

        thumbnail.performClick();
        // Tapping the thumbnail asks to remove the photo; confirming hides the thumbnail and gives
        // the 23 characters back, leaving 256 - 12 = 244.
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, thumbnail.getVisibility());
        assertEquals(String.valueOf(256 - 12), count(a));

        a.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        writeImage(picked);
        // Unlike the camera, the gallery result hands the picked file back as the data URI of the
        // result intent.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
        send(compose);

        waitFor(() -> "Post sent".equals(notificationTitle()));
        Map<String, Object> post = latestPost("alice");
        // The photo's link, built from the new post id, is appended to the text after a space.
        assertEquals("Look at this photos.app.net/" + post.get("id") + "/1", post.get("text"));
        Map<String, Object> photo = annotation(post, "net.app.core.oembed");
        assertEquals("photo", photo.get("type"));
        // 40 and 30 are the size writeImage draws, carried through into the oembed annotation.
        assertEquals(40, photo.get("width"));
        assertEquals(30, photo.get("height"));
    }

    @Test
    public void sidewaysPhotoWithAnUnlistedExtensionShowsUprightAndUploads() throws IOException {
        // The file name ends in .photo rather than an image extension, and its EXIF orientation
        // below marks it as rotated 90 degrees.
        File photo = new File(app.getCacheDir(), "sideways.photo");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ActivityController<PostCreateActivity> compose = open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        View thumbnail = compose.get().findViewById(R.id.img_thumbnail);
        waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
        // A 40 by 30 image turned 90 degrees is taller than it is wide, so a thumbnail height
        // above its width shows that the rotation was applied.
        assertTrue(thumbnail.getLayoutParams().height > thumbnail.getLayoutParams().width);

        type(compose.get(), "Sideways");
        send(compose);
        // Waits past any notification whose title starts with Uploading, so the title asserted
        // next is the final result.
        waitFor(() -> notificationTitle() != null && !notificationTitle().startsWith("Uploading"));
        assertEquals("Post sent", notificationTitle());
        assertEquals("photo", annotation(latestPost("alice"), "net.app.core.oembed").get("type"));
    }

    @Test
    public void backLeavesTheRecreatedComposer() {
        ActivityController<PostCreateActivity> compose = open(null);
        // recreate tears the composer down and rebuilds it as a configuration change would; back
        // must still finish the rebuilt instance.
        compose.recreate();
        compose.get().onBackPressed();
        assertTrue(compose.get().isFinishing());
    }

    @Test
    public void attachesCurrentLocationShownOnThePost() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is switched on, and the fix below comes from that provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<PostCreateActivity> compose = open(null);
        PostCreateActivity a = compose.get();
        type(a, "Where am I");

        a.findViewById(R.id.btn_location).performClick();
        waitForShown(a, "Finding location...");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the registered listeners; the composer then reports the location as
        // found.
        shadowOf(lm).simulateLocation(fix);
        waitForShown(a, "Location found");
        send(compose);

        waitFor(() -> "Post sent".equals(notificationTitle()));
        Map<String, Object> geo = annotation(latestPost("alice"), "net.app.core.geolocation");
        // The coordinates set on the fix come back unchanged in the geolocation annotation.
        assertEquals(51.5, geo.get("latitude"));
        assertEquals(-0.12, geo.get("longitude"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // getView builds row 0 straight from the adapter, so its location panel can be checked
        // without the list laying it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.panel_location).getVisibility());
        // The row shows latitude, a comma and longitude: 51.5 and -0.12 become "51.5, -0.12".
        assertEquals("51.5, -0.12", ((TextView) row.findViewById(R.id.txt_location_name)).getText().toString());
    }

    @Test
    public void warnsWhenNoLocationProviderIsOn() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network are off, so no provider can deliver a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        PostCreateActivity a = open(null).get();

        a.findViewById(R.id.btn_location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog opens the system location settings, and no location search is
        // started.
        clickPositive(dialog);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(shows(a, "Finding location..."));
    }

    @Test
    public void sharedTextOrImageOpensTheComposer() throws IOException {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth reading");
        // Checks the manifest: a text/plain ACTION_SEND resolves to the composer as its first
        // target.
        List<android.content.pm.ResolveInfo> targets = app.getPackageManager().queryIntentActivities(text, 0);
        assertEquals(PostCreateActivity.class.getName(), targets.get(0).activityInfo.name);
        PostCreateActivity a = open(text).get();
        // EXTRA_TEXT becomes the post text.
        assertEquals("Worth reading", ((EditText) a.findViewById(R.id.txt_post)).getText().toString());

        File shared = new File(app.getCacheDir(), "shared.png");
        writeImage(shared);
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        PostCreateActivity b = open(image).get();
        waitFor(() -> b.findViewById(R.id.img_thumbnail).getVisibility() == View.VISIBLE);
        // With nothing typed, the shared photo alone takes the counter from 256 to 233.
        assertEquals("233", count(b));
    }

    /** Opens the composer (intent null: from the compose menu) and lets it settle as a user would. */
    private static ActivityController<PostCreateActivity> open(Intent intent) {
        // Any intent other than null is handed to the activity as its launch intent.
        ActivityController<PostCreateActivity> c = intent == null
                ? Robolectric.buildActivity(PostCreateActivity.class).setup()
                : Robolectric.buildActivity(PostCreateActivity.class, intent).setup();
        // Moves the main looper clock 300 ms ahead, so work the composer schedules with a delay
        // during setup has run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return c;
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click queued, so the dialog's effect is visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.txt_post)).setText(text);
    }

    /**
     * Reads the counter as displayed text, so a negative value comes back as a string such as
     * "-1".
     */
    private static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_count)).getText().toString();
    }

    /** Sends from the menu; the screen finishes and Android takes it down. */
    private static void send(ActivityController<PostCreateActivity> compose) {
        shadowOf(compose.get()).clickMenuItem(R.id.menu_post);
        // The screen must already be finishing after the menu click; the controller then drives
        // pause, stop and destroy as the system would.
        assertTrue(compose.get().isFinishing());
        compose.pause().stop().destroy();
    }

    /** Title of the send result notification, or null while none is shown. */
    private String notificationTitle() {
        // Looks up the notification posted under id 102, from which the tests read the send
        // progress and result.
        Notification n = shadowOf(notifications).getNotification(102);
        // String.valueOf turns a title of any CharSequence type into a String that equals can
        // compare.
        return n == null ? null : String.valueOf(shadowOf(n).getContentTitle());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> latestPost(String user) {
        // Takes element 0 of the "data" list the server returns for the user's posts as the
        // newest; an empty list makes get(0) throw.
        return ((List<Map<String, Object>>) server.call(user, "GET", "users/me/posts", null).get("data")).get(0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> annotation(Map<String, Object> post, String type) {
        // Returns the value of the first annotation of that type; a missing type ends in an
        // AssertionError that names it.
        for (Map<String, Object> a : (List<Map<String, Object>>) post.get("annotations")) {
            if (type.equals(a.get("type"))) {
                return (Map<String, Object>) a.get("value");
            }
        }
        throw new AssertionError("no " + type);
    }

    private static void writeImage(File file) throws IOException {
        // Creates the cache directory if needed before writing.
        file.getParentFile().mkdirs();
        // Every test image is a 40 by 30 RGB PNG; the oembed size checks rely on this.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** The device's media provider as far as the camera intent needs it: a scanned file keeps its URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ignores the method name and extras and treats arg as a file path; the returned
            // bundle carries that file's URI under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * This and the overrides below are stubs: no rows, no type and no writes.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String repeat(char c, int n) {
        // A new char array is filled with '\0', so replacing '\0' gives n copies of c; repeat('x',
        // 257) gives 257 x characters.
        return new String(new char[n]).replace('\0', c);
    }
}
