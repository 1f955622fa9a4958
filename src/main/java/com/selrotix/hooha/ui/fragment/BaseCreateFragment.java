/*
 * Holds the state shared by post-creation screens: an optional device location, whether a photo is
 * attached, and that photo's Uri. It also drives the camera, gallery and location-settings flows
 * for a host BaseActivity. The host must call resume and pause in pairs. Resume registers
 * locationReceiver and pause unregisters it, and between them the receiver copies each fresh fix
 * from the LocationService into location. toggleLocation starts or drops location, while
 * openCamera and openGallery launch activities whose results come back through
 * handleActivityResult, which sets photoAdded and photoUri. photoAdded also lowers the character
 * limit used by updateCharCount and isWithinLimit.
 */
package com.selrotix.hooha.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.novoda.location.LocationService;
import com.novoda.location.exception.NoProviderAvailable;
import com.selrotix.hooha.App;
import com.selrotix.hooha.Constants;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.BaseActivity;
import com.selrotix.lib.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseCreateFragment {

	private final static String logTag = Logger.makeTag("BaseCreateFragment");
	BaseActivity activity;
	Context context;
	LocationService locator;
	Location location;
	/**
	 * True once requestLocation has started updates; resume and pause read it to restart and stop
	 * them around the host's lifecycle.
	 */
	private boolean locationUpdatesActive = false;
	private boolean locationEnabled = false;
	private boolean photoAdded = false;
	/**
	 * Compared in milliseconds (divided by 1000 against DATE_ADDED seconds); getImageOrientation
	 * only consults the media store when it is nonzero.
	 */
	private int captureStartTime;
	/**
	 * Static, so a single Uri is shared by every instance; openCamera and openGallery clear it
	 * before launching.
	 */
	private static Uri photoUri;

	public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			android.location.Location freshLocation = locator.getLocation();
			// Announces only the first fix after having none, so later updates replace location
			// silently.
			if (location == null && freshLocation != null) {
				activity.showInfo(BaseCreateFragment.this.context.getString(R.string.got_location));
			}
			location = freshLocation;
		};
	};

	protected BaseCreateFragment(BaseActivity activity) {
		super();
		this.activity = activity;
		// The application context is used for resources and system services, while the activity
		// itself is still needed for dialogs, receivers and starting activities.
		this.context = this.activity.getApplicationContext();
		locator = App.getLocationService();
	}	

	public void resume() {
		
		// register for location updates
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Constants.Location.ACTION_FRESH_LOCATION);
		// Registered on every resume and paired with unregisterReceiver in pause; unregistering a
		// receiver that is not registered throws, so the two calls must stay balanced.
		activity.registerReceiver(locationReceiver, iFilter);
		// Restarts updates only if location was turned on before the pause.
		if (locationUpdatesActive) {
			try {
				locator.startLocationUpdates();
			} catch (NoProviderAvailable e) {
				Logger.debug(logTag, "onResume location update error", e);				
			}
		}		
	}
	
	public void pause() {
		if (locationUpdatesActive) {
			locator.stopLocationUpdates();
		}
		activity.unregisterReceiver(locationReceiver);
	}	
	
	public boolean isPhotoAdded() {
		return photoAdded;
	}

	public void setPhotoAdded(boolean photoAdded) {
		this.photoAdded = photoAdded;
	}
	
	public boolean isLocationEnabled() {
		return locationEnabled;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public void updateCharCount(TextView editText, TextView counterText) {
		int length = editText.length();				
		// The limit drops from 256 to 233 when a photo is attached; for example, 240 characters
		// with a photo gives 233 - 240 = -7, shown in the warning color.
		int remaining = (photoAdded ? 233 : 256) - length;
		counterText.setText(String.valueOf(remaining));
		if (isWithinLimit(length)) {				
			counterText.setTextColor(context.getResources().getColor(R.color.white));
		} else {				
			counterText.setTextColor(context.getResources().getColor(R.color.warning_text));
		}				
	}
	
	public boolean isWithinLimit(int length) {
		// Zero characters is never within the limit, even though its remaining count is positive.
		if (length == 0) return false;
		int remaining = (photoAdded ? 233 : 256) - length;
		if (remaining >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	protected boolean toggleLocation() {
		// Callers should use the return value, because turning location on can still end disabled
		// when requestLocation finds no provider.
		locationEnabled = !locationEnabled;
		if (locationEnabled) {
			requestLocation();
		} else {
			location = null;
		}
		return (locationEnabled);
	}	
	
	private void requestLocation() {
		
		// With neither GPS nor network enabled, all location state is reset and the user is
		// offered the system settings instead of updates being started.
		if (!locator.isGpsProviderEnabled() && !locator.isNetworkProviderEnabled()) {
			locationUpdatesActive = false;
			locationEnabled = false;
			this.location = null;
			showLocationDialog();
		} else {
			try {
				// Set before starting, so pause calls stopLocationUpdates even if the start below
				// throws.
				locationUpdatesActive = true;
				locator.startLocationUpdates(); // request location updates
				activity.showInfo(context.getString(R.string.fetching_location));
			} catch (NoProviderAvailable e) {
				Logger.debug(logTag, "addLocationToPost location update error", e);				
			}
		}		
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		Logger.debug(logTag, "onActivityResult %d %d", requestCode, resultCode);
		try {		        
			// 211 and 222 match the request codes passed by openCamera and openGallery; any
			// unrecognised code clears photoAdded.
			if (requestCode == 211) {
				if (resultCode == Activity.RESULT_OK) {
					Logger.info(logTag, "onActivityResult got camera photo");
					// The camera was given photoUri as EXTRA_OUTPUT in openCamera, so only the
					// flag changes here.
					photoAdded = true;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					photoAdded = false;
					// could be they cancelled instead of creating the picture, set the flag back to false
				} else {
					photoAdded = false;
				}
			} else if (requestCode == 222) {
				if (resultCode == Activity.RESULT_OK) {
					Logger.info(logTag, "onActivityResult got gallery photo");
					// Gallery results carry the picked image's Uri in the returned intent,
					// replacing the null set by openGallery.
					photoUri = data.getData();				
					photoAdded = true;
				} else {
					photoAdded = false;
				}
			
			} else if (requestCode == 223) {
				if (resultCode == Activity.RESULT_OK) {
					Logger.info(logTag, "onActivityResult got edited photo");
					photoUri = data.getData();				
					photoAdded = true;
				} else {
					photoAdded = true;
				}
			} else {
				photoAdded = false;
			}					
		} catch (Exception e) {
			Logger.debug(logTag, "Error handling activity result", e);
		}						
	}
	
	protected void openGallery() {			
		
		photoUri = null;
		Intent intent = new Intent();
		// ACTION_OPEN_DOCUMENT exists only from KitKat. CATEGORY_OPENABLE limits results to items
		// that can be opened as streams, and EXTRA_LOCAL_ONLY asks for on-device data.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    intent.setAction(Intent.ACTION_OPEN_DOCUMENT); // use this version for API V.19 and above
		} else {
		    intent.setAction(Intent.ACTION_GET_CONTENT); // use this version for API V.18 and below
		}
		intent.setType("image/*");		
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
	    this.activity.startActivityForResult(intent, 222);
	}
	
	protected void openCamera() {			
		
		photoUri = null;
		if (hasCamera()) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If the file or Uri cannot be made, the camera is still launched without EXTRA_OUTPUT
			// and photoUri stays null.
			try {
				photoUri = createImageUri();
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			} catch (Exception e) {				
				Logger.debug(logTag, "photo file error", e);
				photoUri = null;
			}
			activity.startActivityForResult(cameraIntent, 211);			
		} else {
			showNoCameraMessage();
		}			
	}

	/**
	 * FEATURE_CAMERA reports a rear camera; the front-camera feature is only checked from
	 * Gingerbread, where that constant exists.
	 */
	private boolean hasCamera() {
		
		PackageManager pm = context.getPackageManager();
		// if device support camera?
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		}
		// if device has front facing camera?
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
		}
		return false;
	}

	private void showNoCameraMessage() {
		
		activity.showWarning(context.getString(R.string.no_camera));
	}

	private void showLocationDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(
				"Please enable location services in settings to add your location to this post.")
				.setCancelable(true)
				.setPositiveButton("Go to Settings",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								activity.startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	private Uri createImageUri() {
		
		File f = createImageFile();
		return Uri.fromFile(f);
	}

	/**
	 * Builds a name from the app name plus a timestamp in the public DCIM folder, so two captures
	 * in the same second get the same name. Returns null when the folder cannot be created, which
	 * makes createImageUri throw inside openCamera's try.
	 */
	private File createImageFile() {

		File f = null;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists() && !dir.mkdirs()) {
			Logger.error(logTag, "failed to create directory");
		} else if (dir.exists() || dir.mkdirs()) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			f = new File(dir.getPath(), context.getString(R.string.app_name) + timeStamp + ".jpg");
		} else {
			Logger.error(logTag, "failed to create directory");
		}
		return f;
	}
	
	public void setPhotoUri(Uri uri) {
		photoUri = uri;
	}
	
	public Uri getPhotoUri() {
		return photoUri;
	}
	
	/**
	 * First looks for a media-store image added since one second before captureStartTime whose
	 * byte size equals the file's, newest first, and uses its ORIENTATION column. Otherwise it
	 * maps the EXIF tag, so ROTATE_90 gives 90 and an unrecognised tag gives 0. Any exception
	 * yields 0.
	 */
	protected int getImageOrientation(String imagePath) {
		
		int orientation = -1;
		
		try {
			
			// see if we can obtain the orientation via the media store
			File f = new File(imagePath);
			long size = f.length();
			Cursor imgCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.SIZE },
					MediaStore.Images.ImageColumns.DATE_ADDED + ">=?",
	                new String[] { String.valueOf(captureStartTime / 1000 - 1) },
	                MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
			// Byte size is the only link between the file and a media-store row, so among several
			// recent images of identical size the newest one is matched.
			if (imgCursor != null && captureStartTime != 0 && imgCursor.getCount() != 0) {
				while (imgCursor.moveToNext()) {
					long dataSize = imgCursor.getLong(1);
					if (dataSize == size) {
						orientation = imgCursor.getInt(0);
						break;
					} 
				}
			}
			if (imgCursor != null) {
				imgCursor.close();
			}
			
			// try looking at the photo's exif
			if (orientation == -1) {				
				int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;
				try {
					ExifInterface exif = new ExifInterface(imagePath);
					// A file with no orientation tag reads as NORMAL and so maps to 0.
					exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				} catch (IOException e) {
					Logger.debug(logTag, "EXIF Orientation error", e);
				}
				Logger.debug(logTag, "got orientation " + exifOrientation);
				switch (exifOrientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						orientation = 0;
					    break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientation= 90;
					    break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientation = 180;
					    break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientation = 270;
					    break;
					default:
						orientation = 0;
						break;				
				}
			}		
		} catch (Exception e) {
			Logger.debug(logTag, "getImageOrientation error", e);
			orientation = 0;
		}
		return orientation;
	}
}
