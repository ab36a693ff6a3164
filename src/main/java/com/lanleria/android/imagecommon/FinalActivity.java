/*
 * Shows the image whose URI arrives in the launching intent and offers actions on it: saving a
 * copy to external storage, sharing or attaching it through a chooser, emailing it as a
 * competition entry, and handing it to other image apps. The bitmap and its URI are shared state:
 * onCreate and onResume load the bitmap from the URI, and runOrDownloadAnotherApp may replace the
 * URI. Most sharing actions first call save(), which writes the bitmap to one fixed file and
 * passes on the returned Uri. Non-pro builds may get a sign drawn onto saved images, and onDestroy
 * recycles the bitmap.
 */
package com.lanleria.android.imagecommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanleria.android.common.apps.RunImageApplicationHelper;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.common.apps.SendToSgalleryHelper;
import com.lanleria.android.common.getjar.GetJarActivity;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.operations.apps.SingleMediaScanner;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.ImageSendHelper;

import java.io.File;
import java.util.Date;

public class FinalActivity extends GetJarActivity {

   	public String SAVING_TO_SD = "saving... ";
   	public String FILE_IS_SAVED = "file is saved ";
	protected Bitmap mBitmap = null;
	protected Uri imageUri = null;
	/**
	 * Set once in onCreate; it decides whether saved images carry the sign and whether the
	 * competition entry is sent.
	 */
	protected boolean isProVersion;

	/**
	 * Passed with DEFAULT_SIGN_SOURCE to saveBitmapWithSign whenever a non-pro save overlays the
	 * sign.
	 */
	protected float DEFAULT_SIGN_SCALE = 0.2f;
	protected int DEFAULT_SIGN_SOURCE = R.drawable.edit_in_imagic;
	
	private int minVersionOfImagic = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		setTextToRunButton();
		
    	try {
    		// Reloading on every resume shows a URI that runOrDownloadAnotherApp replaced while
    		// another app was in front; a failure is only printed and keeps the previous bitmap.
    		mBitmap = BitmapParamHelper.getImmutableBitmap(BitmapParamHelper.getBitmap(this, imageUri));
		    ImageView imageView = (ImageView) findViewById(R.id.finalImageView);
		    imageView.setImageBitmap(mBitmap);
    	} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// mBitmap is null when loading failed, so it is checked before recycling.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		
		deleteImageUri();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalcontrol);
		
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		
    	Intent intent = getIntent();
    	try {
    		imageUri = intent.getData();
    		// If the intent has no data or decoding throws, the error is printed and mBitmap stays
    		// null, so the view below is given null.
    		mBitmap = BitmapParamHelper.getImmutableBitmap(BitmapParamHelper.getBitmap(this, imageUri));
    	} catch (Exception e) { e.printStackTrace(); }
	    ImageView imageView = (ImageView) findViewById(R.id.finalImageView);
	    imageView.setImageBitmap(mBitmap);

	    setTextToRunButton();
	}
	
	private void setTextToRunButton()
	{
	}
	
	public void viewFaceBookAlbum(View view) {
    	showPopUpDialogToGoTOFB();
	}
	
	public void sendWithChooser(View view) {
    	ImageSendHelper.sendWithChooser(this, save());
	}
	
	public void attachWithChooser(View view) {
    	ImageSendHelper.attachWithChooser(this, save());
	}
	
	public void participateInCompetition(View view) {
    	showPopUpDialogToParticipateInCompetition();
	}	
	
	
	
	private void showPopUpDialogToParticipateInCompetition() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.participateInCompetitionDialogTitle);
		helpBuilder.setMessage(R.string.participateInCompetitionDialogMessage);
		
		helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	if (isProVersion) {
			    	// save() runs before the email is built, so the attachment is the freshly
			    	// written copy of the current bitmap.
			    	ImageSendHelper.emailWithSingleAttachment(FinalActivity.this, "contest@entries.example", "competition", save());
			    	showPopUpDialogAboutParticipationInCompetition();
		    	} else {
		    		availableInProVersionOnlyDialog();
		    	}
			}
		});
		
		helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/*DO NOTHING*/;
			}
		});
		
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}
	
	private void showPopUpDialogToGoTOFB() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.goToFBDialogTitle);
		helpBuilder.setMessage(R.string.goToFBDialogMessage);
		
		helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ImageSendHelper.openPageInFaceBook(FinalActivity.this);
			}
		});
		
		helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/*DO NOTHING*/;
			}
		});
		
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}
	
	
	private void showPopUpDialogAboutParticipationInCompetition() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.participationInCompetitionDialogTitle);
		helpBuilder.setMessage(R.string.participationInCompetitionDialogMessage);
		
		helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/*DO NOTHING*/
			}
		});
		
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}
	
	
	
	
	public void runOrDownloadAnotherApp(View view) {
		// The returned URI replaces imageUri, so the next onResume loads the image from the new
		// location.
		imageUri = SendImageToIMagicHelper.runOrDownloadAnotherApp(this, mBitmap, imageUri, SendImageToIMagicHelper.getMontageConst(), getMinimalVersionOfIMagic());
	}
	
	/**
	 * Protected so subclasses can demand a higher minimum version than the default of 1.
	 */
	protected int getMinimalVersionOfIMagic() {
		return minVersionOfImagic;
	}
	
	public Uri save(){
    	File sdCard = Environment.getExternalStorageDirectory();
    	
    	String filePath = "/android/data/" + getPackageName();
    	BitmapParamHelper.createDirIfNotExists(filePath);
		Date date = new Date();
		
		// A fixed name makes every call overwrite the same file rather than pile up copies, unlike
		// saveToSdCard.
		File file = new File(sdCard, filePath + "/" + getString(R.string.savedImageName));
		
		Uri u = null;
		// The sign is added only when both conditions hold: a pro build saves plainly whatever the
		// flag says, and a non-pro build with the flag false also saves plainly.
		boolean addSign = getResources().getBoolean(R.integer.addSignToResultImage);
		if (!isProVersion && addSign) {
			u = BitmapParamHelper.saveBitmapWithSign(this, mBitmap, file, DEFAULT_SIGN_SCALE, DEFAULT_SIGN_SOURCE);
		} else {
			u = BitmapParamHelper.saveBitmapToSdCard(this, mBitmap, file);
		}
		
		return u;
	}
	
    public void saveToSdCard(View view) {
    	Toast.makeText(this, SAVING_TO_SD, Toast.LENGTH_SHORT).show();
    	
    	File sdCard = Environment.getExternalStorageDirectory();
    	
    	String filePath = getFinalDir();
    	
    	BitmapParamHelper.createDirIfNotExists(filePath);
    	
		Date date = new Date();
		// The name is the current time in milliseconds plus ".jpg", so each tap writes a new file
		// in the album directory.
		File file = new File(sdCard, filePath + "/" + date.getTime() + ".jpg");
		
		Uri u = null;
		
		// Unlike save(), this path adds the sign for every non-pro build and ignores the resource
		// flag.
		if (isProVersion) {
			u = BitmapParamHelper.saveBitmapToSdCard(this, mBitmap, file);
		} else {
			u = BitmapParamHelper.saveBitmapWithSign(this, mBitmap, file, DEFAULT_SIGN_SCALE, DEFAULT_SIGN_SOURCE);
		}
		
		// make the saved file visible in the gallery
		new SingleMediaScanner(this, file);
		
		
		if (u != null) // null: the file could not be written
			Toast.makeText(this, FILE_IS_SAVED + u.toString(), Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * Protected so subclasses can choose another album; the path is relative and joined to the
	 * external storage root by the caller.
	 */
	protected String getFinalDir() {
		return "/" + getString(R.string.albumName);
	}
	
	public void back(View view) {
		finish();
	}

    private void deleteImageUri() {
    }
    
    public void launchImageApplication(View view) {
		RunImageApplicationHelper.showDialog(this, mBitmap, imageUri,  SendImageToIMagicHelper.getMontageConst(), 1, 1, 1, 1);
    }
    
    public void launchIGallery(View view) {
		// save() runs first so the gallery app receives the current bitmap through the fixed file.
		SendToSgalleryHelper.runOrDownloadsgallery(this, save(), SendToSgalleryHelper.getKEY_IMONTAGE());
    }
    
}
