package com.lanleria.android.imagecommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick one image with the system picker.
 * Result: RESULT_OK with the image Uri as data, or RESULT_CANCELED.
 */
public class ChoosePhotoActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the picker is already open after a restart
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			setResult(RESULT_OK, new Intent().setData(data.getData()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
