/*
 * Loads an attached photo into a post-creation fragment's thumbnail. onPreExecute shows a progress
 * message, doInBackground decodes a scaled and rotated bitmap, and onPostExecute hides progress
 * and then either sizes and shows the thumbnail or warns. The target size is computed in the
 * background into imageWidth and imageHeight and read on the UI thread in showBitmap, which
 * AsyncTask runs after doInBackground.
 */
package com.selrotix.hooha.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selrotix.hooha.App;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ImageUtils;
import com.selrotix.lib.util.Logger;

import java.io.File;

class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		
	final PostCreateFragment fragment;
	private int imageWidth;
	private int imageHeight;
	private Uri imageUri;
	
	ImageLoadTask(PostCreateFragment fragment, Uri imageUri) {		
		super();
		this.fragment = fragment;
		this.imageUri = imageUri;
	}		
	
	@Override
	protected void onPreExecute() {		
		if (fragment.host != null) {
			fragment.host.showProgress(fragment.getString(R.string.loading_image));
		}
	} 
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		return decodeScaledBitmap(params);
	}
     
	@Override
	protected void onPostExecute(Bitmap result) {		
		showBitmap(result);	
	} 
	
	protected Bitmap decodeScaledBitmap(Void... params) {		
		Bitmap bitmap = null;
		File f = ImageUtils.getPhotoFile(fragment.appContext, imageUri);
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		// A bounds-only decode reads the dimensions without allocating pixels; outWidth and
		// outHeight stay -1 when the file cannot be decoded, and the method then returns null.
		BitmapFactory.decodeFile(f.getAbsolutePath(), boundsOptions);
		if (boundsOptions.outWidth != -1 && boundsOptions.outHeight != -1) {					
			int orientation = fragment.attachments.getImageOrientation(f.getAbsolutePath());
			imageWidth = boundsOptions.outWidth;
			imageHeight = boundsOptions.outHeight;
			Logger.info(PostCreateFragment.logTag, "Got image bounds width %d height %d", imageWidth, imageHeight);
			double aspectRatio = (double) imageWidth / imageHeight;
			// A bitmap turned by a quarter is shown with its sides swapped.
			if (orientation == 90 || orientation == 270) {
				aspectRatio = 1 / aspectRatio;
			}
			imageWidth = fragment.thumbnailWidth;
			// Height keeps the shown aspect ratio. Example: a 4000x3000 source with
			// thumbnailWidth 400 gives 4000/3000 = 1.333 and a 400x300 target.
			imageHeight = (int) (imageWidth / aspectRatio);
			Logger.info(PostCreateFragment.logTag, "Got scaled downd to width %d height %d", imageWidth, imageHeight);
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// The sample size is worked out from the source bounds and the target size, so the
			// decode loads a reduced bitmap near the target; the thumbnail's layout params then
			// fix its shown size.
			int sample = App.getCache().calculateInSampleSize(boundsOptions, imageWidth, imageHeight);
			Logger.info(PostCreateFragment.logTag, "Got inSampleSize %d", sample);
			decodeOptions.inSampleSize = sample;
			decodeOptions.inPurgeable = true;
			decodeOptions.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), decodeOptions);
			if (bitmap == null) {
				Logger.warn(PostCreateFragment.logTag, "Decoded bitmap from path is null %s", f.getAbsolutePath());
			} else {
				// Rotation happens after sampling, so the matrix works on the smaller bitmap; the
				// final true turns on filtering.
				if (orientation > 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
		}
		return bitmap;
	}

	protected void showBitmap(Bitmap bitmap) {		
		if (fragment.host != null) {
			fragment.host.hideProgress();
		}
		if (bitmap != null) {
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			imageParams.setMargins(0, fragment.thumbnailMargin, fragment.thumbnailMargin, 0);
			imageParams.gravity = Gravity.CENTER_HORIZONTAL;
			fragment.thumbnail.setLayoutParams(imageParams);
			fragment.thumbnail.setVisibility(View.VISIBLE);
			fragment.thumbnail.setImageBitmap(bitmap);
		} else if (fragment.host != null){
			// A null bitmap means either the bounds decode or the pixel decode failed.
			fragment.host.showWarning(fragment.getString(R.string.error_photo));
		}
	}
}
