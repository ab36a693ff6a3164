/*
 * A serializable value for one gallery entry. It carries either a drawable resource id or string
 * preview and image ids, plus an optional overlay icon id and a row id. The int ids stay UNDEFINED
 * (-1) unless a constructor or caller sets them.
 */
package com.lanleria.android.imagecommon.adapter.stuff;

import java.io.Serializable;

public class GalleryItem implements Serializable{

	private static final long serialVersionUID = -2210884255139521937L;

	public GalleryItem(int imageId) {
		this.imageId = imageId;
	}

	public final static  int UNDEFINED = -1;
	public int imageId = UNDEFINED;
	public int overlayImageId = UNDEFINED;
	public long id;
	public String imageIdString = null;
	public String previewIdString = null;
	
	public GalleryItem(long id, int imageId) {

		this.imageId = imageId;
		this.id = id;
	}
	
	public GalleryItem(long id, int imageId, String string) {

		this.imageId = imageId;
		this.id = id;
		this.imageIdString = string;
	}
	
	public GalleryItem(String imageIdString) {

		this.imageIdString = imageIdString;
	}
	
	/**
	 * The first argument becomes previewIdString and the second becomes imageIdString; imageId
	 * stays UNDEFINED.
	 */
	public GalleryItem(String itemPrevId, String itemImgId) {
		
		this.imageIdString = itemImgId;
		this.previewIdString = itemPrevId;
	}
}
