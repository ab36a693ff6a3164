package com.lanleria.android.imagecommon.brush.stuff;

/**
 * Texture of the full version only
 */
public class ShaderObject_Pro extends ShaderObject {

	public ShaderObject_Pro(int drawableId, String title) {
		super(drawableId, title);
	}

	@Override
	public boolean isAvailableInProVersionOnly() {
		return true;
	}
}
