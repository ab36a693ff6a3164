package com.lanleria.android.imagecommon.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Takes a photo with the camera into a new MediaStore image
 * and returns it as result 2 with the image Uri as data (cancelled: RESULT_CANCELED)
 */
public class TakePhotoActivity extends Activity {

	private static final int TAKE_PHOTO = 1;
	private static final String PHOTO_URI_KEY = "photoUri";

	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// camera already running: it writes into the row made before
			photoUri = savedInstanceState.getParcelable(PHOTO_URI_KEY);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "Photo_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PHOTO_URI_KEY, photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PHOTO) {
			return;
		}
		if (resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.setData(photoUri);
			setResult(2, result);
		} else {
			// no photo: drop the empty row
			getContentResolver().delete(photoUri, null, null);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
