/*
 * Static helpers for moving images between this app and others. Incoming share intents are reduced
 * to a Uri, and the image is copied to a fixed JPEG on external storage. Outgoing images are
 * shared, emailed, attached or inserted into the media store through chooser intents. Installed
 * activities are probed through the PackageManager before launching them directly.
 */
package com.lanleria.android.imagecommon.operations.bitmap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

public class ImageSendHelper {
	private final static String TAG = "com.lanleria.photoedition.ImageSendHelper";
	
	/**
	 * Address opened in a browsable activity by openPageInFaceBook.
	 */
	public static final String LanleRia_Album = "http://www.facebook.com/ExampleStudio";	
	
	/**
	 * A chooser with an empty title is shown, so the user picks the receiving app each time.
	 */
	public static void sendWithChooser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Starts from the intent's data URI. If the extras hold EXTRA_STREAM, that stream Uri replaces
	 * it. When reading the extra throws, the data URI (possibly null) is returned.
	 */
	public static Uri getUriFromIntent(Activity activity, Intent intent) {
		Uri imageUri = intent.getData();
		if (intent.getExtras() != null){
			try {
				if (intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
					Log.v(TAG, "threre is String Intent.EXTRA_STREAM ");
					imageUri = (Uri) intent.getExtras().getParcelable(
							Intent.EXTRA_STREAM);
				} else {
					imageUri = intent.getData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get imageUri error: " + e);
			}
		}
		return imageUri;
	}

	public static Uri decodeInputStringToUri(Activity activity, Uri imageUri) {
		if (imageUri != null){
			try {
				/*
				 * decode string to Bitmap, and save this image on external
				 * storage for future operations
				 */
				String strImagePath = imageUri.toString();
				if (strImagePath.contains("content://")){
					strImagePath = getRealPathFromURI(activity , imageUri);
				}
				strImagePath = strImagePath.replaceFirst("file://(\\S+)", "$1");

				File dir = Environment.getExternalStorageDirectory();
			    String strDirName = "/android/data/"+activity.getPackageName();
			    BitmapParamHelper.createDirIfNotExists(strDirName);
			    File tmpFile = new File(dir, strDirName + "/" + "PhotoEdition.jpg");
				imageUri = BitmapParamHelper.saveBitmap(activity,
						BitmapFactory.decodeFile(strImagePath), tmpFile);
				imageUri.toString();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "decodeInputStringToUri error: " + e);
			}
		}
		return imageUri;
	}

	/**
	 * Extraction must come before copying, because decodeInputStringToUri needs the resolved Uri
	 * as input.
	 */
	public static Uri getFinalUriFromIntent(Activity activity, Intent intent) {
		return decodeInputStringToUri(activity,  getUriFromIntent(activity, intent));
	}
	
	/**
	 * Asks the content provider for the DATA column, which holds the file path, and reads it from
	 * the first row. The cursor comes from managedQuery, so it is tied to the activity's
	 * lifecycle.
	 */
	public static String getRealPathFromURI(Activity activity , Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	public static boolean  existLanleriaPhotoEdition(Context context){ 
        return existApplication(context, 
        		"com.lanleria.imagic.free", 
        		"photoedition.lanleria.StartActivity");
    }

	public static void openPageInFaceBook(Context context){
		Intent viewIntent = new Intent();
		viewIntent.setAction(Intent.ACTION_VIEW);
		viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		viewIntent.setData(Uri.parse(LanleRia_Album));
		context.startActivity(viewIntent);
	}

	public static boolean existFaceBook(Context context){
		return existApplication(context, 
				"com.facebook.katana", 
				"com.facebook.katana.ProfileTabHostActivity");
    }		
	
	
	
	/**
	 * Builds an ACTION_RUN intent with an explicit component. It returns true only when
	 * queryIntentActivities finds at least one matching activity.
	 */
	public static boolean existApplication(Context context, 
			String packageName, String startActivityName){
		Intent launchIntent = new Intent(Intent.ACTION_RUN);
        launchIntent.setComponent(new ComponentName(packageName, 
        		startActivityName));
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(launchIntent, 0);
        if (list.size() > 0) {
        	return true;
        } 
        return false;
	}
	
	/**
	 * Starts an explicit activity by class name. existFaceBook can be checked first, since
	 * startActivity throws ActivityNotFoundException when no such activity is installed.
	 */
	public static void runFaceBook(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.facebook.katana","com.facebook.katana.ProfileTabHostActivity");
		intent.putExtra("launched_internally", "ExampleStudio");
        context.startActivity(intent);
	}
	
	public static void emailWithSingleAttachment(Context context,
			String emailAddres, String subject, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/email");
		// EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailAddres });
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		context.startActivity(Intent.createChooser(intent, ""));
	}

	public static void attachWithChooser(Context context, Uri uri) {
		// ACTION_ATTACH_DATA lets the user choose where to attach the image, such as a contact
		// photo or wallpaper.
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setData(uri);
		context.startActivity(Intent.createChooser(intent, ""));
	}
	
	public static Uri saveBitmap(Context context, Bitmap bitmap, String titile, String desc){
		ContentResolver cr = context.getContentResolver();
		// insertImage adds the bitmap to the media store and returns the new row's URI as a
		// string, which is parsed back into a Uri.
		String imgUri = MediaStore.Images.Media.insertImage(cr, bitmap,
				titile, desc);
		return Uri.parse(imgUri);
	}

	
}
