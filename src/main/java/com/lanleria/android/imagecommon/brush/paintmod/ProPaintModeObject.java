/*
 * Marks a brush mode as pro-only by returning true from isAvailableInProVersionOnly.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

public class ProPaintModeObject extends PaintModeObject {
	@Override
	public boolean isAvailableInProVersionOnly() {
		return true;
	}	
}
