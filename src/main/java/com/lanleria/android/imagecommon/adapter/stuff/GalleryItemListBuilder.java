/*
 * Builds GalleryItem arrays for adapters from a database cursor of gallery rows. Each builder
 * walks the cursor from its first row to past the last and copies the _id column. The paint
 * builders resolve prevId to a drawable by name and choose an overlay icon from downloadStatus,
 * isFree and the pro-version check. The user-brush builder keeps the prevId and imgId strings as
 * they are. Leading slots hold fixed entries, so cursor rows start at an offset, and isPaidItem
 * recognises paid items by reading the overlay badge back.
 */
package com.lanleria.android.imagecommon.adapter.stuff;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;

public class GalleryItemListBuilder {

	/**
	 * isPaidItem identifies paid items only by these two overlay ids, so the builders and that
	 * check must use the same constants.
	 */
	private static final int paidIcon = R.drawable.icon_paid_small;
	private static final int paidAndDownloadIcon = R.drawable.icon_download_paid_small;

	/**
	 * With secondLevelCategory the array is one longer and slot 0 holds a fixed drawable item, so
	 * cursor row n lands at index n+1; without it, row n lands at n. For example, 5 rows with the
	 * flag give 6 items.
	 */
	public static GalleryItem[] createList(Context activity, Cursor cursor,
			boolean secondLevelCategory) {

		int itemCount = cursor.getCount();

		if (secondLevelCategory)
			itemCount++;

		GalleryItem[] result = new GalleryItem[itemCount];
		// Starting at the first row makes the loop read every row once whatever the entry position
		// was. An empty cursor is already past its last row, so only the fixed slot, if any, is
		// filled.
		cursor.moveToFirst();

		// add cathegory allbum
		if (secondLevelCategory)
			result[0] = new GalleryItem(R.drawable.fp);

		// A missing column throws IllegalArgumentException before any row is read.
		int prevIdColumn = cursor.getColumnIndexOrThrow("prevId");
		int idcolumn = cursor.getColumnIndexOrThrow("_id");
		int statusColumn = cursor.getColumnIndexOrThrow("downloadStatus");
		int isFreeColumn = cursor.getColumnIndexOrThrow("isFree");

		int offset = 0;
		if (secondLevelCategory)
			offset = 1;

		boolean isProVersion = VersionAnalyzerFactory.createVersionAnalizer(activity).isProVersion();
		
		while (!cursor.isAfterLast()) {

			String itemPrevId = cursor.getString(prevIdColumn);
			// getIdentifier returns 0 when no drawable has that name; the item is still created,
			// with image id 0, after the log line.
			int res = activity.getResources()
					.getIdentifier(itemPrevId, "drawable", activity.getPackageName());
		
			if(res == 0)
				Log.i("!!!!!!!!!!!!!!!!!", "Resource not found: " + itemPrevId);
			
			result[offset] = new GalleryItem(res);

			long id = cursor.getLong(idcolumn);
			int status = cursor.getInt(statusColumn);
			
			// an item is paid unless its isFree column holds 1
			boolean isPaid = cursor.getInt(isFreeColumn) == 1 ? false : true;
			
			result[offset].id = id;
			
			// status 2: item is downloaded and ready to paint
			if (status == 2)
				result[offset].overlayImageId = R.drawable.icon_download_small;
	
			// Outside the pro version a paid item gets the paid badge, or the combined badge when
			// status is 2. This check must follow the download check so that it overrides it.
			// Example: free version, isFree 0, status 2 gives paidAndDownloadIcon.
			if(!isProVersion && isPaid)
			{
				result[offset].overlayImageId = paidIcon;
				if (status == 2)
					result[offset].overlayImageId = paidAndDownloadIcon;
			}
			
				
			cursor.moveToNext();
			offset++;
		}

		return result;
	}

	/**
	 * Returns true only for overlays set by the paid branches. Paid rows seen in the pro version
	 * therefore report false.
	 */
	public static boolean isPaidItem(GalleryItem galleryItem) {
		
		return galleryItem.overlayImageId == paidIcon || galleryItem.overlayImageId == paidAndDownloadIcon;
	}

	/**
	 * Uses the custom-brushes drawable as the image of the leading item.
	 */
	public static GalleryItem[] createList(Context activity, Cursor cursor,
			boolean secondLevelCategory, SimpleObject simpleObject) {

		return createList(activity, cursor, secondLevelCategory, simpleObject, R.drawable.p_custom_brushes);

	}
	/**
	 * Always reserves slot 0 for an item showing imageId, with the fixed id 400000. Rows start at
	 * index 1 whatever secondLevelCategory says, so 3 rows give 4 items. Here the flag only
	 * enables the paid badges.
	 */
	public static GalleryItem[] createList(Context activity, Cursor cursor,
			boolean secondLevelCategory, SimpleObject simpleObject, int imageId) {

		int itemCount = cursor.getCount();

		GalleryItem[] result = new GalleryItem[itemCount+1];
		cursor.moveToFirst();

		// add cathegory allbum
		result[0] = new GalleryItem(imageId);

		int prevIdColumn = cursor.getColumnIndexOrThrow("prevId");
		int idcolumn = cursor.getColumnIndexOrThrow("_id");
		int statusColumn = cursor.getColumnIndexOrThrow("downloadStatus");
		int isFreeColumn = cursor.getColumnIndexOrThrow("isFree");
		
		int offset = 1;
		if (secondLevelCategory)
			offset = 1;

		
		result[0].id = 400000L;
		boolean isProVersion = VersionAnalyzerFactory.createVersionAnalizer(activity).isProVersion();

		while (!cursor.isAfterLast()) {

			String itemPrevId = cursor.getString(prevIdColumn);
			int res = activity.getResources()
					.getIdentifier(itemPrevId, "drawable", activity.getPackageName());
		
			if(res == 0)
				Log.i("!!!!!!!!!!!!!!!!!", "Resource not found: " + itemPrevId);
			
			result[offset] = new GalleryItem(res);

			long id = cursor.getLong(idcolumn);
			int status = cursor.getInt(statusColumn);
			
			// an item is paid unless its isFree column holds 1
			boolean isPaid = cursor.getInt(isFreeColumn) == 1 ? false : true;

			result[offset].id = id;
			
			
			// status 2: item is downloaded and ready to paint
			if (status == 2)
				result[offset].overlayImageId = R.drawable.icon_download_small;
	
			// Paid badges need both the free version and secondLevelCategory; otherwise only the
			// download overlay for status 2 can apply.
			if(!isProVersion && secondLevelCategory && isPaid)
			{
				result[offset].overlayImageId = paidIcon;
				if (status == 2)
					result[offset].overlayImageId = paidAndDownloadIcon;
			}
			
				
			cursor.moveToNext();
			offset++;
		}

		return result;
	}

	/**
	 * Reserves one leading slot, or two when addBrushConstructor is set, each holding an item
	 * whose preview and image ids are "1". Rows follow from that offset, so 4 rows with the flag
	 * give 6 items, the first row at index 2. No drawable lookup or overlay is done here.
	 */
	public static GalleryItem[] createListUserBrush(Context context, Cursor cursor,
			boolean addBrushConstructor) {

		int itemCount = cursor.getCount();

		int specialItemCount = 1;
		if (addBrushConstructor)
			specialItemCount = 2;

		GalleryItem[] result = new GalleryItem[itemCount + specialItemCount];
		
		result[0] = new GalleryItem("1", "1");
		if (addBrushConstructor)
			result[1] = new GalleryItem("1", "1");

		cursor.moveToFirst();

		int prevIdColumn = cursor.getColumnIndexOrThrow("prevId");
		int imgIdcolumn = cursor.getColumnIndexOrThrow("imgId");
		int idcolumn = cursor.getColumnIndexOrThrow("_id");

		int offset = specialItemCount;

		while (!cursor.isAfterLast()) {

			String prevId = cursor.getString(prevIdColumn);
			String imgId = cursor.getString(imgIdcolumn);
			result[offset] = new GalleryItem(prevId ,imgId);

			long id = cursor.getLong(idcolumn);
			result[offset].id = id;

			cursor.moveToNext();
			offset++;
		}

		return result;
	}

}
