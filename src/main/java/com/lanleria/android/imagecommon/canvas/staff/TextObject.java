/*
 * Builds a text item for the canvas by filling fields inherited from SimpleObject, sizing it from
 * the text length and placing its center at the middle of the main bitmap.
 */
package com.lanleria.android.imagecommon.canvas.staff;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;

public class TextObject extends SimpleObject{
	
	public String text = "";
	public int currentColor = Color.BLUE;
	public Typeface currentFont = Typeface.defaultFromStyle(Typeface.ITALIC);
	public int fontPosition = 0;
	public int currentShadowColor = Color.BLACK;
	/**
	 * Multiplier for the vertical control offset; with a BUTTON_RADIUS of 20, CENTER_OF_DJOSTIC_Y
	 * becomes 40.
	 */
	protected float CENTER_OF_DJOSTIC_SCALE_TEXT = 2f;
	
	/**
	 * text must not be null, since its length sets lenghX at 50 per character, so "Hello" gives
	 * 250; both scales start at 1/sqrt(2), about 0.707.
	 */
	public TextObject(Activity context ,float preScaleZoom,float sizeXofDisplay,float sizeYofDisplay, String text, float size,float mainBitmapWidth,float mainBitmapHeight){
		lenghX =  text.length()*50;
		lenghY =  50;
		rotation = 0f;
		IS_IN_CURRENT_AREA = false;
		this.preScaleZoom = preScaleZoom;
		scaleX = 1/(float)Math.sqrt(2);
		scaleY = 1/(float)Math.sqrt(2);
		this.sizeXofDisplay = sizeXofDisplay;
		this.sizeYofDisplay = sizeYofDisplay;
		centerX = mainBitmapWidth/2;
		centerY = mainBitmapHeight/2;
		IS_CURRENT_OBJECT = false;
		UP = false; DELETE = false;DOWN = false;
		BUTTON_RADIUS = calculateButtonRadius(context);
		zoom = 1;
		// BUTTON_RADIUS has to be set before this, because both offsets scale it; X uses the
		// inherited CENTER_OF_DJOSTIC_SCALE and Y this class's own multiplier.
		CENTER_OF_DJOSTIC_X = BUTTON_RADIUS*CENTER_OF_DJOSTIC_SCALE;
		CENTER_OF_DJOSTIC_Y = BUTTON_RADIUS*CENTER_OF_DJOSTIC_SCALE_TEXT;
		this.mainBitmapWidth = mainBitmapWidth;
		this.mainBitmapHeight = mainBitmapHeight;
	}
	
}
