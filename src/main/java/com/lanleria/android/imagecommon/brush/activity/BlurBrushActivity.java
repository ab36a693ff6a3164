/*
 * Specialises HistoricalBrushActivity for a blur brush. It loads the image from the launching
 * intent as the covering bitmap and builds a blurred copy of it as originalBitmap. It then fits
 * the view scale and centring offsets to the display. The mode button flips the shared HISTORY
 * flag and swaps its icon.
 */
package com.lanleria.android.imagecommon.brush.activity;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.stuff.BlurHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;

public class BlurBrushActivity extends HistoricalBrushActivity {

	protected void initStrings() {
	
		stepAdd = R.string.stepBlurBrush;
		stepAddDescription = R.string.stepBlurBrushDescription;
		mainlayout = R.layout.historical_brush_layout;

		historicalBrushShowHelp_Title = R.string.blurBrushShowHelpTitle;
		historicalBrushShowHelp_Text = R.string.blurBrushShowHelpText;
	};
	
	@Override
	protected void initcoveringBitmap() {
		try {
		
			getDisplayMetric();
			initStrings();
			// init first image on canvas
			
			try {
				
				imageUri = getIntent().getData();
				// The earlier bitmap is recycled before the reference is replaced, so a repeated
				// call releases the old pixels.
				if (coveringBitmap != null)
					coveringBitmap.recycle();
				
				coveringBitmap = BitmapParamHelper.getBitmap(this, imageUri);
				coveringBitmapWidth = coveringBitmap.getWidth();
				coveringBitmapHeight = coveringBitmap.getHeight();

				
			} catch (Exception e) {
				e.printStackTrace();
				// Without a loadable image the activity closes and returns before the scaling
				// code, which reads coveringBitmap.
				finish();
				return;
			}
			
			try {
				
				if (originalBitmap != null)
					originalBitmap.recycle();
		
				// The blur radius is 10; a failure here is only logged and setup continues with
				// the scale step.
				originalBitmap = BlurHelper.fastblur(coveringBitmap, 10);
								
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			float coveringBitmapPreScale = findBitmapPreScale(coveringBitmap);
			oldMainScaleX = coveringBitmapPreScale;
			oldMainScaleY = coveringBitmapPreScale;
			// Centres the scaled image. For example, display width 1080 and bitmap width 800 at
			// scale 1.2 give (1080 - 960) / 2 = 60 px on each side.
			sampleViewIntervalX = (sizeXofDisplay - coveringBitmap.getWidth() * coveringBitmapPreScale) / 2;
			sampleViewIntervalY = (sizeYofDisplay - coveringBitmap.getHeight() * coveringBitmapPreScale) / 2;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void changeHistoryMod() {
		
		if(changeHistoricalModButton.getDrawingCache() != null)
			changeHistoricalModButton.getDrawingCache().recycle();
		
		if(HISTORY)
		{
			HISTORY = false;
			changeHistoricalModButton.setBackgroundResource(R.drawable.button_blur_brush_change_mod_blur);
		}
		else
		{
			HISTORY = true;
			changeHistoricalModButton.setBackgroundResource(R.drawable.button_historical_brush_change_mod_eraser);
		}
	}

}
