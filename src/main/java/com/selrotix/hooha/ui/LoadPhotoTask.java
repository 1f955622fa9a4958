/*
 * Loads one photo in the background from the image cache, scaled to the activity's screen width
 * and height, and shows it in the activity's photo view. On success the photo attacher is updated,
 * the loading view is hidden, and the photo is faded in. On failure the loading view is hidden and
 * a warning with the load-image error text is shown.
 */
package com.selrotix.hooha.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.lib.util.Logger;

class LoadPhotoTask extends AsyncTask<String, Void, Bitmap> {
    final PhotoViewActivity activity;

    LoadPhotoTask(PhotoViewActivity photoViewActivity) {
        super();
        this.activity = photoViewActivity;
    }

    protected Bitmap doInBackground(String... urls) {
        return loadPhoto(urls);
    }

    protected void onPostExecute(Bitmap bitmap) {
        showPhoto(bitmap);
    }

    protected Bitmap loadPhoto(String... urls) {
        Bitmap bitmap = null;
        // With no urls or a null first url, the result stays null and leads to the failure path;
        // only urls[0] is ever used.
        if (urls.length > 0 && urls[0] != null) {
            Logger.debug(PhotoViewActivity.LOG_TAG, "LoadPhotoTask %s", urls[0]);
            bitmap = App.getCache().getScaledBitmap(urls[0], this.activity.screenWidth, this.activity.screenHeight);
        }
        return bitmap;
    }

    protected void showPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            this.activity.photoView.setImageBitmap(bitmap);
            this.activity.photoAttacher.update();
            Logger.debug(PhotoViewActivity.LOG_TAG, "LoadPhotoTask onPostExecute Loaded");
            // Fades the photo in over 700 ms.
            ValueAnimator animator = ObjectAnimator.ofFloat(this.activity.photoView, "alpha", new float[]{0.0f, 1.0f});
            animator.setDuration(700);
            animator.start();
            this.activity.loadingView.setVisibility(View.GONE);
            this.activity.photoView.setVisibility(View.VISIBLE);
            return;
        }
        // On failure the photo view's visibility is left as it was.
        this.activity.loadingView.setVisibility(View.GONE);
        Logger.debug(PhotoViewActivity.LOG_TAG, "LoadPhotoTask onPostExecute not loaded");
        this.activity.showWarning(this.activity.getString(R.string.load_image_error));
    }
}
