/*
 * Specializes the shared clear step of object creation with its own strings and layout, and sets
 * what happens when saving finishes. After a save in the non-pro version, one use is taken from
 * the stored trial counter under the key "objectConstructor" before the activity finishes. onStart
 * and onStop report to the analytics helper together with the pro flag.
 */
package com.lanleria.android.photomontage.brush;

import android.content.Intent;
import android.util.Log;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.photomontage.R;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;

public class CreateObjectSecondStepClearActivity extends com.lanleria.android.imagecommon.brush.activity.CreateObjectSecondStepClearActivity {
	
	private int BRUSH_CONSTRUCTOR_CREATE_BRUSH = 17;
	
	private String prefKey = "objectConstructor";
	
	private static final int RESULT_CREATE_NEW_BRUSH = 33;
	

	@Override
	protected void saveStatePostExecute() {
		Intent intent = new Intent();
		setResult(BRUSH_CONSTRUCTOR_CREATE_BRUSH, intent);
		boolean isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		if(!isProVersion) {
			// The counter goes down only while it is positive, so it stops at 0. It is written
			// back at once so the new value survives this activity.
			if(numberOfAvailableArtBrush > 0) {
				numberOfAvailableArtBrush--;
				TrialPreferencesHelper.setPrefs(this, prefKey, numberOfAvailableArtBrush);
			}
		}
		// This call replaces the result code and Intent set above, so the caller receives 33 with
		// no data Intent.
		setResult(RESULT_CREATE_NEW_BRUSH);
		finish();
	}

	@Override
	protected void initStrings() {
		// The base class reads these resource ids for the step title, description, layout and help
		// dialog.
		stepAdd = R.string.stepCreateObjectSecondStepClear;
		stepAddDescription = R.string.stepCreateObjectSecondStepClearDescription;
		mainlayout = R.layout.create_object_second_step_layout;
		
		historicalBrushShowHelp_Title = R.string.createObjectSecondStepClearShowHelpTitle;
		historicalBrushShowHelp_Text = R.string.createObjectSecondStepClearhowHelpText;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.e("IMAGIC", ""+numberOfAvailableArtBrush);
		boolean isPro = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		// The start report here is paired with the stop report in onStop.
		FlurryHelper.onStartActivity(this, isPro);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		boolean isPro = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		FlurryHelper.onStopActivity(this, isPro);
	}
	
}
