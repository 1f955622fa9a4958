/*
 * Loads images by URL through a memory cache, a disk cache file and the network, and shows them in
 * ImageViews. display serves from the LRU memory cache when it can; otherwise it sets a
 * placeholder and queues a BitmapLoadTask on a two-thread executor. That task calls fetchBitmap,
 * stores the result in memoryCache and posts it to a ViewHandler, which calls crossFade.
 * fetchBitmap tries the disk file for the URL first, then downloads, writing the file before
 * decoding when cacheEnabled is set. getBitmap, getDrawable and their scaled forms run the same
 * fetch on the calling thread.
 */
package com.selrotix.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selrotix.lib.drawable.ManagedBitmapDrawable;
import com.selrotix.lib.net.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

  private static final String TAG = Logger.makeTag("ImageLoader");

  private Context context;
  private final ExecutorService executor;
  /**
   * Package-private because BitmapLoadTask writes into it from worker threads; keys are plain URLs
   * or scaledKey strings.
   */
  BitmapMemoryCache memoryCache;
  private DiskCache diskCache;
  /**
   * Set true in the constructor and not changed in this class; when false, fetchBitmap skips the
   * disk file and decodes straight from the network stream.
   */
  private boolean cacheEnabled;

  public ImageLoader(Context context) {
    this.context = context;
    memoryCache = new BitmapMemoryCache();
    diskCache = new DiskCache(context);
    // Core and maximum size are both 2, so at most two fetches run at once and other tasks wait in
    // the LifoBlockingDeque; PriorityThreadFactory(4) builds the threads.
    executor =
        new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LifoBlockingDeque<Runnable>(),
            new PriorityThreadFactory(4));
    configureHttp();
    cacheEnabled = true;
  }

  public void clearCache() {
    memoryCache.clearCache();
    diskCache.clear();
  }

  /**
   * Checks only the memory cache under the plain URL, so a file in the disk cache or a scaled
   * entry counts as not cached.
   */
  public boolean isCached(final String url) {
    return memoryCache.get(url) != null;
  }

  public DiskCache getDiskCache() {
    return diskCache;
  }

  public void display(String url, ImageView imageView, int width, int height, int placeholderId) {
    display(url, imageView, width, height, placeholderId, false);
  }

  public void display(String url, ImageView imageView, int width, int height, int placeholderId,
      boolean rounded) {

    // A view that is not visible gets no placeholder and no load, so display must be called again
    // once it is shown.
    if (imageView.getVisibility() != View.VISIBLE) {
      return;
    }

    Drawable d = memoryCache.get(url);
    if (d != null) {
      imageView.setImageDrawable(d);
    } else {
      // 0 means no placeholder, mapped to a transparent color resource so any old image in a
      // reused view is still replaced.
      placeholderId = placeholderId == 0 ? android.R.color.transparent : placeholderId;
      // The placeholder is set before the load is queued, so crossFade later finds it as the
      // view's current drawable and fades from it.
      setPlaceholder(imageView, placeholderId, rounded);
      loadAsync(url, imageView, width, height, rounded);
    }
  }

  public void setPlaceholder(ImageView imageView, int placeholderId, boolean rounded) {
    if (rounded) {
      // A rounded placeholder is decoded and wrapped in ManagedBitmapDrawable, the same class
      // wrapBitmap uses for rounded results.
      Bitmap d = BitmapFactory.decodeResource(context.getResources(), placeholderId);
      imageView.setImageDrawable(new ManagedBitmapDrawable(context.getResources(), d));
    } else {
      imageView.setImageResource(placeholderId);
    }
  }

  public Bitmap getBitmap(final String url) {
    Drawable d = getDrawable(url);
    // The cast holds because memoryCache and fetchBitmap only ever hold or return BitmapDrawable
    // instances.
    return d != null ? ((BitmapDrawable) d).getBitmap() : null;
  }

  public Bitmap getScaledBitmap(final String url, int width, int height) {
    Drawable d = getScaledDrawable(url, width, height);
    return d != null ? ((BitmapDrawable) d).getBitmap() : null;
  }

  public Drawable getDrawable(final String url) {
    // Runs on the calling thread, network download included, and caches the unscaled result under
    // the plain URL.
    BitmapDrawable drawable = memoryCache.get(url);
    if (drawable == null) {
      drawable = loadBitmap(url, false);
      if (drawable != null) {
        memoryCache.put(url, drawable);
      }
    }
    return drawable;
  }

  public Drawable getScaledDrawable(final String url, int width, int height) {
    // The key includes the size, so different sizes of one URL get separate entries; e.g. 120 by
    // 80 gives url + "Scaled12080".
    String scaledUrl = scaledKey(url, width, height);
    BitmapDrawable drawable = memoryCache.get(scaledUrl);
    if (drawable == null) {
      drawable = loadScaledBitmap(url, width, height, false);
      if (drawable != null) {
        memoryCache.put(scaledUrl, drawable);
      }
    }
    return drawable;
  }

  private String scaledKey(String url, int width, int height) {
    return url + "Scaled" + String.valueOf(width) + String.valueOf(height);
  }

  public long getDiskCacheSize() {
    return FileUtil.getSize(diskCache.getCacheDir());
  }

  private void loadAsync(final String url, final ImageView imageView, final int width,
      final int height, boolean rounded) {
    // The Handler is created on the thread calling display and handles messages on that thread's
    // Looper, so that thread must have one, as the main thread does.
    final Handler h = new ViewHandler(this, url, imageView);
    executor.submit(new BitmapLoadTask(this, width, height, url, rounded, h));
  }

  BitmapDrawable loadBitmap(final String url, boolean rounded) {
    return fetchBitmap(url, false, -1, -1, rounded);
  }

  BitmapDrawable loadScaledBitmap(final String url, final int width, final int height,
      boolean rounded) {
    return fetchBitmap(url, true, width, height, rounded);
  }

  private BitmapDrawable fetchBitmap(final String url, boolean scale, final int width,
      final int height, boolean rounded) {

    BitmapDrawable result = null;

    try {

      File f = diskCache.getFile(url);
      // A file that exists but fails to decode falls through to the network, where it is
      // overwritten when caching is on.
      if (cacheEnabled && f.exists()) {

        Bitmap bmp = null;
        if (scale) {
          bmp = decodeScaledFile(f.getAbsolutePath(), width, height);
        } else {
          bmp = decodeFile(f.getAbsolutePath());
        }

        if (bmp != null) {
          return wrapBitmap(bmp, rounded);
        }
      }

      // With no network and no usable file, result stays null.
      if (NetworkHelper.isNetworkAvailable(context)) {

        URL u = new URL(url);
        // The static call sets the default for all later connections in the process; the instance
        // call below sets it on this connection.
        HttpURLConnection.setFollowRedirects(true);
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setInstanceFollowRedirects(true);
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        // Responses come from the server rather than any platform HTTP response cache.
        c.setUseCaches(false);

        try {

          c.connect();

          Bitmap bmp = null;
          if (cacheEnabled) {
            // The download goes to the cache file first and is decoded from there, so the file on
            // disk is what later loads reuse. With no Content-Length (-1, e.g. chunked), the
            // stream is copied to its end.
            if (c.getContentLength() > 0) {
              ImageUtil.copyStream(c.getInputStream(), c.getContentLength(),
                  new FileOutputStream(f));
            } else {
              ImageUtil.copyStream(c.getInputStream(), new FileOutputStream(f));
            }
            if (scale) {
              bmp = decodeScaledFile(f.getAbsolutePath(), width, height);
            } else {
              bmp = decodeFile(f.getAbsolutePath());
            }

          } else {
            if (scale) {
              bmp = decodeScaledStream(c.getInputStream(), width, height);
            } else {
              bmp = decodeStream(c.getInputStream());
            }
          }

          // A body that does not decode gives null, which BitmapLoadTask still posts and
          // ViewHandler ignores.
          result = bmp != null ? wrapBitmap(bmp, rounded) : null;

        } finally {
          // Runs even when decoding throws, so the connection is released on every path out of the
          // block.
          c.disconnect();
        }

      }

    } catch (OutOfMemoryError oom) {

      // Emptying the memory cache frees bitmaps before the whole fetch is retried from the start;
      // with nothing left to free, the retry would fail the same way, so null is returned.
      Logger.error(TAG, "getBitmap memory error - clearing cache and re-trying", oom);
      // At most one retry happens: the clear leaves size() at 0, so an OutOfMemoryError in the
      // retry returns null.
      if (memoryCache.size() > 0) {
        memoryCache.clearCache();
        result = fetchBitmap(url, scale, width, height, rounded);
      }

    } catch (Exception e) {

      // Any other failure, such as a malformed URL or an I/O error, is logged, and null is
      // returned instead of thrown.
      Logger.error(TAG, "getBitmap error", e);
      result = null;

    }

    return result;
  }

  private BitmapDrawable wrapBitmap(Bitmap bmp, boolean rounded) {
    return rounded ? new ManagedBitmapDrawable(context.getResources(), bmp)
        : new BitmapDrawable(context.getResources(), bmp);
  }

  /**
   * Called by ViewHandler on its Looper thread. A tag other than the URL means the view was set up
   * for another image since the load started, so the result is dropped; an untagged view takes any
   * result.
   */
  void crossFade(ImageView imageView, Drawable oldD, Drawable newD, String url) {
    Object tag = imageView.getTag();
    if (tag == null || tag.equals(url)) {
      if (imageView.getVisibility() == View.VISIBLE) {
        if (oldD != null) {
          // Fades from the current drawable, usually the placeholder, to the new one over 200 ms;
          // with cross-fade enabled the old layer fades out rather than staying drawn under the
          // new one.
          TransitionDrawable d = new TransitionDrawable(new Drawable[] {oldD, newD});
          d.setCrossFadeEnabled(true);
          imageView.setImageDrawable(d);
          d.startTransition(200);
        } else {
          imageView.setImageDrawable(newD);
        }
      }
    }
  }

  private void configureHttp() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      // The system property turns off HTTP keep-alive for every connection in the process on these
      // older releases.
      System.setProperty("http.keepAlive", "false");
    }
  }

  private Bitmap decodeScaledFile(final String path, final int width, final int height) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    // The first pass only fills outWidth and outHeight without allocating pixels; the second
    // decodes at the sample size computed from them.
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);

    o.inJustDecodeBounds = false;
    o.inSampleSize = calculateInSampleSize(o, width, height);
    // These flags let the platform drop pixel data under memory pressure and decode it again from
    // the kept input.
    o.inPurgeable = true;
    o.inInputShareable = true;
    return BitmapFactory.decodeFile(path, o);
  }

  private Bitmap decodeFile(final String path) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inPurgeable = true;
    o.inInputShareable = true;
    return BitmapFactory.decodeFile(path, o);
  }

  private Bitmap decodeScaledStream(final InputStream is, final int width, final int height) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    // Same two-pass bounds-then-decode sequence as decodeScaledFile, applied to the stream.
    BitmapFactory.decodeStream(is, null, o);

    o.inJustDecodeBounds = false;
    o.inSampleSize = calculateInSampleSize(o, width, height);
    o.inPurgeable = true;
    o.inInputShareable = true;
    return BitmapFactory.decodeStream(is, null, o);
  }

  private Bitmap decodeStream(final InputStream is) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inPurgeable = true;
    o.inInputShareable = true;
    return BitmapFactory.decodeStream(is, null, o);
  }

  /**
   * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
   * bitmaps using the decode* methods from {@link BitmapFactory}. Ratios up to 8 are rounded up
   * to the next power of 2, larger ones up to the next multiple of 8.
   * 
   * @param options An options object with out* params already populated (run through a decode*
   *        method with inJustDecodeBounds==true
   * @param reqWidth The requested width of the resulting bitmap
   * @param reqHeight The requested height of the resulting bitmap
   * @return The value to be used for inSampleSize
   */
  public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

    // Ratio between the actual and the requested size
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    // Only the shorter side's ratio is used: for a 2000 by 1000 image with 200 by 200 requested,
    // width is larger, so round(1000 / 200) = 5.
    if (height > reqHeight || width > reqWidth) {
      if (width > height) {
        inSampleSize = Math.round((float) height / (float) reqHeight);
      } else {
        inSampleSize = Math.round((float) width / (float) reqWidth);
      }
    }

    int factor = 1;
    // 5 rounds up through 1, 2, 4 to 8; 13 is over 8 and becomes (13 + 7) / 8 * 8 = 16. An image
    // no larger than requested keeps 1, and so does a ratio that rounds to 0, which can happen
    // when only the other side exceeds its request.
    if (inSampleSize <= 8) {
      while (factor < inSampleSize) {
        factor <<= 1;
      }
    } else {
      factor = (inSampleSize + 7) / 8 * 8;
    }

    return factor;
  }
}
