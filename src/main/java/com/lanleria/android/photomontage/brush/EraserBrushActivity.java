/*
 * Eraser step of the brush constructor. It shows a help dialog with a "don't show again" option,
 * merges the original and result bitmaps, centers the merged image on a canvas of the real size
 * passed in the Intent, and passes the result on to FinalActivity. initStrings reads realSizeX and
 * realSizeY from the extras. doInBackgroundTask needs those values, because it uses them for the
 * size of the final canvas. showDialogWithShowAgainOption is static and keyed by a preference
 * name, so other screens can use it with their own keys. Every bitmap this step uses is recycled
 * once it has been drawn.
 */
package com.lanleria.android.photomontage.brush;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.imagecommon.brush.activity.HistoricalBrushActivity;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.photomontage.R;

public class EraserBrushActivity extends HistoricalBrushActivity {
	
	/**
	 * These stay 0 if the Intent has no extras. Bitmap.createBitmap then throws, because a width
	 * or height of 0 is not allowed.
	 */
	float realSizeX = 0;
	float realSizeY = 0;
	
	@Override
	protected void showHelpDialog() {
		 
		 showDialogWithShowAgainOption(this, "eraser_brush_show_help_with_image", 
				 historicalBrushShowHelp_Title, historicalBrushShowHelp_Text, -1);
		 
	}
	
	/**
	 * Dialog with image and checkbox "Don't show again"
	 * 
	 * @param context
	 * @return  true if dialog is shown (that it, not showed before and 
	 * it does not set "don't show again" on previous call) 
	 */
	public static boolean showDialogWithShowAgainOption(final Context context, 
			final String key, int titleRid, int textRid, int textSize) {
		
		// The result is true when the key has not been marked as shown. The same value is
		// returned, so the caller knows whether the dialog appeared.
		boolean isShown = !DialogHelper.isShown(context, key);
		
		if(isShown) {
			final Dialog dialog;
			
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
			dialog.setContentView(R.layout.dialog_layout_with_image);
			dialog.setTitle(titleRid);
			
			TextView text = (TextView)dialog.findViewById(R.id.text);
			 
			text.setText(textRid);
			// A value of -1 keeps the text size from the layout. Any other value is applied in
			// dip.
			if(textSize != -1) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			}
			 
			Button okButton = (Button)dialog.findViewById(R.id.dialogOkButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			CheckBox dontShowAgain = (CheckBox)dialog.findViewById(R.id.dontShowAgain);
			// The preference is written on every change of the checkbox. Unchecking it before
			// closing clears the mark again.
			dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DialogHelper.setShown(context, key, isChecked);
				}
			});
			
			dialog.show();
		} 
		
		return isShown;
	}

	@Override
	protected void initStrings() {
		stepAdd = R.string.stepEraserBrush;
		stepAddDescription = R.string.stepEraserBrushDescription;
		mainlayout = R.layout.historical_brush_layout;
		
		historicalBrushShowHelp_Title = R.string.eraserBrushShowHelpTitle;
		historicalBrushShowHelp_Text = R.string.eraserBrushShowHelpText;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			realSizeX = extras.getFloat("realSizeX");
			realSizeY = extras.getFloat("realSizeY");
		}
	}
	
	@Override
	protected void doInBackgroundTask() {
		// The earlier covering bitmap is freed before the field is replaced below.
		if(coveringBitmap != null) {
			coveringBitmap.recycle();
		}
		
		// The merged bitmap takes the result's size. The original is drawn first and the result on
		// top with the same matrix, so the original shows only through the result's transparent
		// pixels.
		Bitmap combined = Bitmap.createBitmap(rezultBitmap.getWidth(), rezultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas comb = new Canvas(combined);
		comb.drawBitmap(originalBitmap, matrix, PaintHelper.getOrdinaryPaint());
		comb.drawBitmap(rezultBitmap, matrix, PaintHelper.getOrdinaryPaint());
		
		// Both sources are recycled here, so any later use of them by other methods would fail.
		if(originalBitmap != null) {
			originalBitmap.recycle();
		}
		if(rezultBitmap != null) {
			rezultBitmap.recycle();
		}
		
		// Center the combined image on a canvas of the real size
		coveringBitmap = Bitmap.createBitmap((int)realSizeX, (int)realSizeY, Bitmap.Config.ARGB_8888);
		Canvas coverCanvas = new Canvas(coveringBitmap);
		Matrix centerMatrix = new Matrix();
		// The offsets center the image. Example: real size 800×600 and merged size 600×400 give an
		// offset of (100, 100). If the merged image is larger, the offsets are negative and the
		// excess is cut off equally on both sides.
		centerMatrix.preTranslate((realSizeX-combined.getWidth())/2f, (realSizeY-combined.getHeight())/2f);
		
		coverCanvas.drawBitmap(combined, centerMatrix, PaintHelper.getOrdinaryPaint());
		if(combined != null) {
			combined.recycle();
		}
		
	}
	
	@Override
	protected void saveStatePostExecute() {
		Intent finalActivityIntent = new Intent(EraserBrushActivity.this, FinalActivity.class);
		// The final bitmap and the image Uri go to FinalActivity. Since finish follows at once,
		// this activity will not receive the result for request code 2.
		BitmapParamHelper.putBitmap(this, finalActivityIntent, coveringBitmap, imageUri);
		
		startActivityForResult(finalActivityIntent, 2);
		
		finish();
	}
	
}
