/*
 * Estimates whether bitmaps of a given size fit in the app heap, and how large a square bitmap may
 * be. Each check uses the same margin: the natively allocated heap plus a pad of max(4 MiB, 10% of
 * maxMemory) is subtracted from Runtime.maxMemory. The size budget assumes MAX_BITMAP_COPY
 * simultaneous copies. Display metrics turn that budget into a zoom factor clamped between 1 and
 * maxAvaliableZoom.
 */
package com.lanleria.android.imagecommon.operations.bitmap;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;

public class MemoryHelper {
	private static final String ACTIVITY_SERVICE = "activity";
	/**
	 * Number of simultaneous bitmap copies the estimates budget for.
	 */
	private static final long MAX_BITMAP_COPY = 20;
	private static final int DEFAULT_BITMAP_DENSITY = 2;
	private static final double DEFAULT_ASPECT_RATIO = 1;
	private static final float maxAvaliableZoom = 2.0f;
	
	public static void calculateFreeMemmory(Activity activity){
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    // Converts bytes to MiB (1048576 = 1024 * 1024).
	    long availableMegs = mi.availMem / 1048576L;
	    Log.v("Memmory info", mi.availMem + "  -   " + "   " +  (availableMegs - 36));
	}
	
	/**
	 * bmpdensity is bytes per pixel. A 1000x1000 bitmap at 4 bytes needs 4,000,000 bytes. With a
	 * 64 MiB maxMemory the pad is 6.4 MiB, and the bitmap fits if 4,000,000 plus the native heap
	 * plus the pad stays below 64 MiB.
	 */
	public static boolean checkBitmapFitsInMemory(long bmpwidth,long bmpheight, int bmpdensity){
		long reqsize=bmpwidth*bmpheight*bmpdensity;
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad=(long) Math.max(4*1024*1024,Runtime.getRuntime().maxMemory() * 0.1);
		return (reqsize + allocNativeHeap + heapPad < Runtime.getRuntime().maxMemory());
	}
	
	public static boolean checkBitmapFitsInMemory(long bmpwidth,long bmpheight, int bmpdensity, int number, int extraNumber){
		// Same test, scaled by number + extraNumber copies.
		long reqsize=bmpwidth*bmpheight*bmpdensity * (number + extraNumber);
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad=(long) Math.max(4*1024*1024,Runtime.getRuntime().maxMemory() * 0.1);
		return (reqsize + allocNativeHeap + heapPad < Runtime.getRuntime().maxMemory());
	}	
	
	
	public static boolean chekAvailableMemmory(long bmpwidth, long bmpheight ){
		// Budgets 1 * 20 * 2 = 40 bytes per pixel, so a 100x200 bitmap requires 800,000 bytes.
		long reqsize = (long)((double) bmpwidth*bmpheight*DEFAULT_ASPECT_RATIO * MAX_BITMAP_COPY * maxAvaliableZoom);
		
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad=(long) Math.max(4*1024*1024,Runtime.getRuntime().maxMemory() * 0.1);
		return (reqsize + allocNativeHeap + heapPad < Runtime.getRuntime().maxMemory());		
	}
	
	public static boolean chekAvailableMemmory(long bmpsize){
		// Treats bmpsize as the width, with a height of twice that: 500 is checked as 500x1000.
		return chekAvailableMemmory(bmpsize, 2 * bmpsize);
	}
	
	public static int maxBitmapAvailableMemory(double aspectRatio){
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad=(long) Math.max(4*1024*1024,Runtime.getRuntime().maxMemory() * 0.1);
		// Half of the memory left after native allocation and padding is given to bitmaps.
		long bitmapMemory = (Runtime.getRuntime().maxMemory() - (allocNativeHeap + heapPad))/2;
		// Side length of a bitmap with this aspect ratio whose 20 copies fit that half. For a 64
		// MiB heap with nothing allocated: (67,108,864 - 6,710,886) / 2 = 30,198,989, then / 20 ≈
		// 1,509,949, and the square root is about 1228. If the margin exceeds maxMemory, the
		// square root is NaN and the cast yields 0.
		return (int)Math.sqrt( bitmapMemory / (MAX_BITMAP_COPY * aspectRatio) );		
	}

	public static int maxBitmapAvailableMemory(){
		return maxBitmapAvailableMemory(DEFAULT_ASPECT_RATIO);		
	}
	
	public static double  maxAvaliableScale(Activity context){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    
	    
	    double sizeXofDisplay = displaymetrics.widthPixels;
	    double sizeYofDisplay = displaymetrics.heightPixels;
	    // Passes the long-side-to-short-side ratio, always at least 1, as the aspect ratio.
	    float maxSize = maxBitmapAvailableMemory(Math.max(sizeYofDisplay/sizeXofDisplay,sizeXofDisplay/sizeYofDisplay));
	    
	    // For a 480x800 display (ratio 1.667) on the heap above, maxSize is about 951, giving 951
	    // / 480 ≈ 1.98. The result is then clamped to the range [1, 2].
	    double maxScale = maxSize / Math.min(sizeXofDisplay, sizeYofDisplay);
	    if (maxScale < 1.f){
	    	maxScale = 1.f;
	    }else{
	    	if(maxScale > maxAvaliableZoom){
	    		maxScale = maxAvaliableZoom;
	    	}
	    }
	    return maxScale;
	}

	/**
	 * Pixel width of the default display. getDisplayHeight below reads the height the same way.
	 */
	public static float getDisplayWidth(Activity context){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    return displaymetrics.widthPixels;
	}
	
	public static float getDisplayHeight(Activity context){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    return displaymetrics.heightPixels;
	}
	
	
	}
