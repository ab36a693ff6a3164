/*
 * Shows a colour chooser with a grid of preset colours and a button that opens a free colour
 * picker; either path stores the choice in color. Pressing Ok fills a 640x480 bitmap with that
 * colour, saves it as a file in external storage and starts FinalActivity for result with the
 * saved file's Uri. Cancel closes the dialog without clearing the stored choice, so getColor still
 * returns whatever was last picked.
 */
package com.lanleria.android.imagecommon.graphics.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.ColorAdapter;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.File;
import java.util.Date;

public class ColorSettingsDialog {

	protected String tittle = null;
	
	/**
	 * Last chosen colour; the constructors that take no colour leave it at 0.
	 */
	int color;
	int currentColor;
	
	Activity activity;
	
	ImageButton customColor;
	
	public ColorSettingsDialog(Activity activity) {
		this.activity = activity;
	}
	
	public ColorSettingsDialog(Activity activity, int color) {
		this.activity = activity;
		
		this.color = color;
		this.currentColor = color;

	}
	
	public ColorSettingsDialog(Activity activity, String tittle) {
		this.activity = activity;
		this.tittle = tittle;
	}
	
	/**
	 * show() returns at once, and the grid and picker listeners keep updating color until the
	 * dialog closes.
	 */
	public void showSettings() {
		
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity,
						android.R.style.TextAppearance_Theme_Dialog));
		
		if (tittle != null)
			helpBuilder.setTitle(tittle);

		LayoutInflater inflater = activity.getLayoutInflater();
		View colorLayout = inflater.inflate(
				R.layout.color_dialog, null);

		helpBuilder.setView(colorLayout);

		helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				runActivity();
			}
		});

		helpBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});


		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
        
        GridView gridview = (GridView) colorLayout.findViewById(R.id.gridView_Color);
        gridview.setAdapter(new ColorAdapter(activity));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
               
            	// Reads the preset from a new adapter's colors array at the clicked grid position.
            	color = (new ColorAdapter(activity)).colors[position];
            }
        });
        
        customColor = (ImageButton) colorLayout.findViewById(R.id.buttonCustomColor);
        customColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The picker opens on the current choice and writes back each colour it reports.
				ColorPickerDialog colorDialog = new ColorPickerDialog(activity,color, new ColorPickerDialog.OnColorChangedListener() {
					
					@Override
					public void onColorChanged(int pickedColor) {
						color = pickedColor;
					}
				});
				colorDialog.show();
				
			}
		});
        
	}

	public int getColor() {
		return color;
	}
	
	/**
	 * Runs on the calling thread, including the file write. The file is named after the current
	 * time in milliseconds inside an iMagic folder at the root of external storage, so two calls
	 * within the same millisecond produce the same name. The activity is started with request code
	 * 0.
	 */
	public void runActivity() {
		Bitmap bitmap = Bitmap.createBitmap(640, 480,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		
		File tmpFile;
		File sdcardPath = Environment.getExternalStorageDirectory();
		String tmpFileName = "/iMagic";
		BitmapParamHelper.createDirIfNotExists(tmpFileName);
		Date now = new Date();

		tmpFile = new File(sdcardPath, tmpFileName + "/"+ now.getTime() + ".jpg");

		Uri tmpUri = BitmapParamHelper.saveBitmap(activity, bitmap, tmpFile);

		Intent newIntent = new Intent(activity, FinalActivity.class);
		newIntent.setData(tmpUri);
        activity.startActivityForResult(newIntent, 0);
	}
}
