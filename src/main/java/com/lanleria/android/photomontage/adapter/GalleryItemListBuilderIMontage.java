/*
 * Turns database cursors into GalleryItem arrays for the gallery adapters, always leaving one or
 * more leading items in front of the rows. createList and createListUser walk the cursor forward.
 * They turn each row's preview name into a drawable resource, copy the row id, and pick an overlay
 * icon from the download status, the free flag and whether the app is the pro version.
 * createListUserBrush and createListWallpaperUser walk from the last row back to the first and
 * build items from the prevId and imgId strings. isPaidItem reads back the overlay that the first
 * two builders set. Each builder moves the caller's cursor and leaves it past one end.
 */
package com.lanleria.android.photomontage.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.photomontage.R;

/**
 * Builds GalleryItem lists from database cursors
 *
 */
public class GalleryItemListBuilderIMontage {
	
	/**
	 * Paid icon id
	 */
	private static final int paidIcon = R.drawable.icon_paid_small;
	
	/**
	 * Paid and download icon id
	 */
	private static final int paidAndDownloadIcon = R.drawable.icon_download_paid_small;
	
	/**
	 * Builds the list of market items, preceded by a custom item
	 * 
	 * @param context
	 * @param cursor
	 * @param isForBack
	 * @return
	 */
	public static GalleryItem[] createList(Context context, Cursor cursor, boolean isForBack) {
		
		// The array has one extra slot because index 0 always holds the leading custom item. For
		// example, a cursor with 5 rows gives 6 items, and rows fill indexes 1 to 5.
		int size = cursor.getCount();
        GalleryItem[] list = new GalleryItem[size + 1];
        // On an empty cursor isAfterLast is true right away, so the loop is skipped and the result
        // holds only the custom item.
        cursor.moveToFirst();
        
        if(isForBack) {
        	list[0] = new GalleryItem(R.drawable.fp);
	    } else {
	    	list[0] = new GalleryItem(R.drawable.m_custom_wallpaper);
	    }
	    
        int previewColumnIndex = 0;
        int idColumnIndex = 0;
        int statusIndex = 0;
        int isFreeIndex = 0;
        int drawableId = 0;
        long id = 0;
        int status = 0;
        int isFree = 0;
        boolean isPro = false;
        String previewName;
        
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
        // query must return all four of these columns.
        previewColumnIndex = cursor.getColumnIndexOrThrow("prevId");
        idColumnIndex = cursor.getColumnIndexOrThrow("_id");
        statusIndex = cursor.getColumnIndexOrThrow("downloadStatus");
        isFreeIndex = cursor.getColumnIndexOrThrow("isFree");
        
        int count = 1;
        
        // The pro check runs once, before the loop, and its result applies to every row.
        isPro = VersionAnalyzerFactory.createVersionAnalizer(context).isProVersion();
		
        while(!cursor.isAfterLast()) {
        	
        	previewName = cursor.getString(previewColumnIndex);
        	
        	// getIdentifier returns 0 when no drawable has that name. The item is still created
        	// with 0 and the miss is only logged.
        	drawableId = context.getResources().getIdentifier(previewName, "drawable", context.getPackageName());
        	if(drawableId == 0) {
        		Log.i("!!!!!!!!!!!!!!!!!", "Resource not found: "+previewName);
        	}
        	list[count] = new GalleryItem(drawableId);
        	
        	id = cursor.getLong(idColumnIndex);
        	status = cursor.getInt(statusIndex);
        	isFree = cursor.getInt(isFreeIndex);
        	
        	list[count].id = id;
        	// A downloadStatus of 2 sets the download overlay. Any other status leaves the overlay
        	// as GalleryItem sets it.
        	if(status == 2) {
        		list[count].overlayImageId = R.drawable.icon_download_small;
        	}
        	
        	// In the non-pro version, a row whose isFree is not 1 gets the paid icon, which
        	// replaces the download icon. If its status is also 2 it gets the combined icon
        	// instead. Example: pro false, isFree 0, status 2 gives paidAndDownloadIcon. Pro true
        	// with status 2 gives only icon_download_small.
        	if(!isPro && isFree != 1) {
        		list[count].overlayImageId = paidIcon;
        		if(status == 2) {
        			list[count].overlayImageId = paidAndDownloadIcon;
        		}
        	}
        	
        	// Moving past the last row makes isAfterLast true, which ends the loop. count stays
        	// one ahead of the row index because of the leading item.
        	cursor.moveToNext();
        	count++;
        }
        return list;
	}
	
	/**
	 * Check paid item
	 * 
	 * @param item
	 * @return
	 */
	public static boolean isPaidItem(GalleryItem item) {
		// Whether an item is paid comes only from its overlay. Items built in the pro version, or
		// from rows with isFree 1, never match.
		return item.overlayImageId == paidIcon || item.overlayImageId == paidAndDownloadIcon;
	}
	
	/**
	 * Builds the list of user objects, preceded by a custom object item
	 * 
	 * @param context
	 * @param cursor
	 * @param isForBack
	 * @return
	 */
	public static GalleryItem[] createListUser(Context context, Cursor cursor, boolean isForBack) {
		
		// Builds the same kind of list as createList. The leading item does not depend on
		// isForBack, and isForBack only decides whether paid icons are applied.
		int size = cursor.getCount();
        GalleryItem[] list = new GalleryItem[size + 1];
        cursor.moveToFirst();
        
	    list[0] = new GalleryItem(R.drawable.m_custom_object);
	    
        int previewColumnIndex = 0;
        int idColumnIndex = 0;
        int statusIndex = 0;
        int isFreeIndex = 0;
        int drawableId = 0;
        long id = 0;
        int status = 0;
        int isFree = 0;
        boolean isPro = false;
        String previewName;
        
        previewColumnIndex = cursor.getColumnIndexOrThrow("prevId");
        idColumnIndex = cursor.getColumnIndexOrThrow("_id");
        statusIndex = cursor.getColumnIndexOrThrow("downloadStatus");
        isFreeIndex = cursor.getColumnIndexOrThrow("isFree");
        
        int count = 1;
        
        // The leading item gets the fixed id 400000 instead of a row id. In createList the leading
        // item's id is not set.
        list[0].id = 400000l;
        
        isPro = VersionAnalyzerFactory.createVersionAnalizer(context).isProVersion();
		
        while(!cursor.isAfterLast()) {
        	
        	previewName = cursor.getString(previewColumnIndex);
        	
        	drawableId = context.getResources().getIdentifier(previewName, "drawable", context.getPackageName());
        	if(drawableId == 0) {
        		Log.i("!!!!!!!!!!!!!!!!!", "Resource not found: "+previewName);
        	}
        	list[count] = new GalleryItem(drawableId);
        	
        	id = cursor.getLong(idColumnIndex);
        	status = cursor.getInt(statusIndex);
        	isFree = cursor.getInt(isFreeIndex);
        	
        	list[count].id = id;
        	if(status == 2) {
        		list[count].overlayImageId = R.drawable.icon_download_small;
        	}
        	
        	// Paid marking also needs isForBack here. With isForBack false, only the download
        	// overlay can appear, even in the non-pro version.
        	if(!isPro && isForBack && isFree != 1) {
        		list[count].overlayImageId = paidIcon;
        		if(status == 2) {
        			list[count].overlayImageId = paidAndDownloadIcon;
        		}
        	}
        	
        	cursor.moveToNext();
        	count++;
        }
        return list;
	}
	
	/**
	 * Builds the list of user brushes, newest first
	 * 
	 * @param context
	 * @param cursor
	 * @param isFull
	 * @return
	 */
	public static GalleryItem[] createListUserBrush(Context context, Cursor cursor, boolean isFull) {
		
		// With isFull, one extra slot holds a placeholder at index 0. Without it, the array is
		// exactly the row count and rows start at index 0.
		int size = cursor.getCount();
		if(isFull)
			size = size + 1;
        GalleryItem[] list = new GalleryItem[size];
        
        int count = 0;
        // Create Brush Only
        if(isFull) {
        	list[0] = new GalleryItem("1", "1");
        	count = 1;
        }
        // The walk runs from the last row to the first, so items appear in reverse cursor order.
        // On an empty cursor isBeforeFirst is true at once and only the placeholder, if any, is
        // returned.
        cursor.moveToLast();
        
        int prevColumnIndex = 0;
        int imgIdColumnIndex = 0;
        int idColumnIndex   = 0;
        String prevId;
        String imgId;
        long id = 0;
        
        prevColumnIndex = cursor.getColumnIndexOrThrow("prevId");
        imgIdColumnIndex = cursor.getColumnIndexOrThrow("imgId");
        idColumnIndex  = cursor.getColumnIndexOrThrow("_id");
        
        // moveToPrevious from the first row moves before it, which ends the loop.
        while(!cursor.isBeforeFirst()) {
        	
        	prevId = cursor.getString(prevColumnIndex);
        	imgId = cursor.getString(imgIdColumnIndex);
        	list[count] = new GalleryItem(prevId, imgId);
        	
        	id = cursor.getLong(idColumnIndex);
        	
        	list[count].id = id;
        	
        	cursor.moveToPrevious();
        	count++;
        }
        return list;
	}
	
	/**
	 * Builds the list of user wallpapers, newest first
	 * 
	 * @param context
	 * @param cursor
	 * @param isFull
	 * @return
	 */
	public static GalleryItem[] createListWallpaperUser(Context context, Cursor cursor, boolean isFull) {
		
		// isFull reserves two placeholder slots, otherwise one. Example: 3 rows with isFull give 5
		// items, with the rows at indexes 2, 3 and 4 in reverse cursor order.
		int size = cursor.getCount();
		if(isFull)
			size = size + 2;
		else
			size = size + 1;
        GalleryItem[] list = new GalleryItem[size];
        
        int count = 0;
        // Placeholder items in front of the user wallpapers
        if(isFull) {
        	list[0] = new GalleryItem("1", "1");
        	list[1] = new GalleryItem("1", "1");
        	Log.e("IMAGIC", "caljamalja");
        	count = 2;
        } else {
        	list[0] = new GalleryItem("1", "1");
        	Log.e("IMAGIC", "fffffff");
        	count = 1;
        }
        cursor.moveToLast();
        
        int prevColumnIndex = 0;
        int imgIdColumnIndex = 0;
        int idColumnIndex   = 0;
        String prevId;
        String imgId;
        long id = 0;
        
        prevColumnIndex = cursor.getColumnIndexOrThrow("prevId");
        imgIdColumnIndex = cursor.getColumnIndexOrThrow("imgId");
        idColumnIndex  = cursor.getColumnIndexOrThrow("_id");
        
        while(!cursor.isBeforeFirst()) {
        	
        	prevId = cursor.getString(prevColumnIndex);
        	imgId = cursor.getString(imgIdColumnIndex);
        	list[count] = new GalleryItem(prevId, imgId);
        	
        	id = cursor.getLong(idColumnIndex);
        	
        	list[count].id = id;
        	
        	cursor.moveToPrevious();
        	count++;
        }
        return list;
	}
}
