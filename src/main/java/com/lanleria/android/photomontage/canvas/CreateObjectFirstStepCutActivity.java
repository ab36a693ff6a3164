/*
 * Runs the first step of making a user object: it extends CutActivity with its own layout and
 * texts, then passes the cut image on to CreateObjectSecondStepClearActivity. AsyncTaskSaveState
 * calls saveStateInBackground off the UI thread to fill sendBitmap, then calls
 * saveStateOnPostExecute on the UI thread to start the next step, so the crop is always done
 * before the hand-off. When that step returns, this activity finishes and passes on only the
 * new-object result code.
 */
package com.lanleria.android.photomontage.canvas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.photomontage.R;
import com.lanleria.android.photomontage.brush.CreateObjectSecondStepClearActivity;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;

public class CreateObjectFirstStepCutActivity extends CutActivity {

	/**
	 * Written on the background thread and read on the UI thread; AsyncTask runs onPostExecute
	 * after doInBackground, so the value is visible when it is read.
	 */
	Bitmap sendBitmap = null;
	private String prefKey = "objectConstructor";
	private static final int RESULT_CREATE_NEW_BRUSH = 33;
	private int DEFAULT_NAMBER_OF_TRIAL_BRUSHES = 2;
	private int numberOfAvailableArtBrush = 0;
	private String CreateObjectFirstStepCutShowHelpTitle;
	private String CreateObjectFirstStepCutShowHelpText;

	@Override
	protected void initStrings() {
		// Sets the inherited layout and step-text resources; the help texts are resolved here with
		// getString, so a ready context is needed.
		mainlayout = R.layout.cut_layout;
		stepAdd = R.string.stepCreateObjectFirstStepCut;
		stepAddDescription = R.string.stepCreateObjectFirstStepCutDescription;
		CreateObjectFirstStepCutShowHelpTitle = getString(R.string.createObjectFirstStepCutShowHelpTitle);
		CreateObjectFirstStepCutShowHelpText = getString(R.string.createObjectFirstStepCutShowHelpText);
	}

	@Override
	protected void showHelpDialog() {
		DialogHelper.showDialogOnlyOnce(this, "create_object_first_step_cut", 
				CreateObjectFirstStepCutShowHelpTitle, CreateObjectFirstStepCutShowHelpText);
	}
	
	@Override
	protected void saveStateOnPostExecute() {
		// The cropped bitmap goes out with the source imageUri; request code 0 is never checked in
		// onActivityResult.
		Intent newIntent = new Intent(this, CreateObjectSecondStepClearActivity.class);
		BitmapParamHelper.putBitmap(this, newIntent, sendBitmap, imageUri);
		startActivityForResult(newIntent, 0);
	}
	
	@Override
	protected void saveStateInBackground() {
		sendBitmap = drawPartOfBitmap(mainBitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches finish this step: a new-object result is passed up to this activity's
		// caller, and any other result, a cancel included, ends it with no result set.
		if (resultCode == RESULT_CREATE_NEW_BRUSH) {
			setResult(RESULT_CREATE_NEW_BRUSH);
			finish();
		} else {
			finish();
		}
	}

	private void initTrialDialog() {
		VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
	}

	public void availableInProVersionOnlyDialogCustom() {
		AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);

		// The count sits between two resource halves, so a count of 2 reads as the first part,
		// then " 2 ", then the second part.
		String textString = getString(R.string.trialVersionObjectConstructorTextFirstPart) + " "
				+ numberOfAvailableArtBrush + " "
				+ getString(R.string.trialVersionObjectConstructorTextSecondPart);

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.TextAppearance_Theme_Dialog));
		helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);
		helpBuilder.setMessage(textString);

		helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				versionAnalyzer.openPaidVersion();
			}

		});

		helpBuilder.setNeutralButton(R.string.dialogEarnByGetjar, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				earnFullVersionByGetJar();
			}
		});
		// With a count of zero there is no Cancel button, which leaves only the buy and earn
		// choices; the empty listener relies on the dialog dismissing itself.
		if (numberOfAvailableArtBrush > 0) {
			helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		AlertDialog helpDialog = helpBuilder.create();

		helpDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		boolean isPro = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		FlurryHelper.onStopActivity(this, isPro);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The prescale value is read from trial preferences again on every start.
		PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);
		boolean isPro = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		FlurryHelper.onStartActivity(this, isPro);

		initTrialDialog();
	}
	
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long> {

		private boolean showProgressBar;
		private ProgressDialog progressDialog;
		
		AsyncTaskSaveState(boolean showProgressBar) {
			this.showProgressBar = showProgressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				progressDialog = ProgressDialog.show(CreateObjectFirstStepCutActivity.this, 
						CreateObjectFirstStepCutActivity.this.getResources().getString(R.string.progressDialogSavingStateTitle),
						CreateObjectFirstStepCutActivity.this.getResources().getString(R.string.progressDialogSavingStateText),
						true);
			} else {
				progressDialog = null;
			}
		}
		
		@Override
		protected Long doInBackground(Long... ids) {
			Long responseId = null;
			// The background work runs only when exactly one id is passed; with none or several it
			// returns null and sendBitmap keeps its earlier value.
			if (ids != null && ids.length == 1) {
				CreateObjectFirstStepCutActivity.this.saveStateInBackground();
				responseId = ids[0];
			}
			return responseId;
		}
		
		@Override
		protected void onPostExecute(Long id) {
			super.onPostExecute(id);
			// The dialog exists only if onPreExecute showed one, but the hand-off below runs in
			// every case.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			CreateObjectFirstStepCutActivity.this.saveStateOnPostExecute();
		}
	}
}
