/*
 * Shows one photo full screen with zoom. onCreate hides the action bar, hides the image and shows
 * the loading view, attaches a zoomable PhotoViewAttacher to the image, records the screen size,
 * and starts a LoadPhotoTask with the URL taken from the intent.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrotix.hooha.R;
import com.selrotix.lib.util.Logger;
import com.selrotix.lib.util.ScreenMetrics;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity
{
  static final String LOG_TAG = Logger.makeTag("PhotoViewActivity");
  ImageView photoView;
  PhotoViewAttacher photoAttacher;
  View loadingView;
  int screenHeight;
  int screenWidth;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_activity);
    // getActionBar is the framework action bar, and this line expects it to be present.
    getActionBar().hide();

    this.photoView = findViewById(R.id.img_photo);
    // The image starts hidden and the loading view visible; nothing in this class switches them
    // back.
    this.photoView.setVisibility(View.GONE);
    this.loadingView = findViewById(R.id.loading_view);
    this.loadingView.setVisibility(View.VISIBLE);
    this.photoAttacher = new PhotoViewAttacher(this.photoView);
    this.photoAttacher.setZoomable(true);
    ScreenMetrics metrics = new ScreenMetrics(getApplicationContext());
    // Width is taken from the short side and height from the long side, so the pair keeps the same
    // order in both orientations.
    this.screenWidth = metrics.getShortSide();
    this.screenHeight = metrics.getLongSide();
    Intent parentIntent = getIntent();
    String url = parentIntent.getStringExtra("com.selrotix.jive.extra.URL");
    // The URL goes to the task as its only argument, and a missing extra is passed on as null.
    new LoadPhotoTask(this).execute(new String[] { url });
  }
}
