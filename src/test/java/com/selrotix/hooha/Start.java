/*
 * Launches the launcher activity that the package manager resolves for this package. Through
 * waitFor, it then waits for the first list rows and for every image load queued by that point to
 * finish. Finally it prints each visible non-empty TextView depth first, and saves a PNG of the
 * window.
 */
package com.selrotix.hooha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The program's start (README): with the server stand-in running, launches the launcher activity
 * the manifest declares, lets it load, prints the text on screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Initialises the native graphics runtime's buffer classes on this thread first; left to
        // the image loader's threads, that sometimes aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Limited to this package so only the app's own launcher activity resolves.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // A screen without a list needs no wait; otherwise it waits for more than one row.
        waitFor(() -> list == null || list.getCount() > 1);
        ThreadPoolExecutor images = ReflectionHelpers.getField(App.getCache(), "executor");
        // All image loads submitted so far are done when the completed count reaches the task
        // count.
        waitFor(() -> images.getCompletedTaskCount() == images.getTaskCount());

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        print(root);
        // The bitmap matches the decor view's size after layout.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The images fade in over 200 ms from their first draw.
        root.draw(new Canvas(shot));
        // 250 ms is past the 200 ms fade, so the second draw shows the images fully in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        root.draw(new Canvas(shot));
        // The target directory must already exist, or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    private static void print(View view) {
        // Only visible TextViews with text are printed; containers are still walked, even when
        // hidden.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
