/*
 * Holds one corner handle of the crop frame: a screen position, a corner id, and the displayed
 * image size and offset that keep the position inside the image. An instance built with the
 * four-argument constructor only carries size and offset, and handle constructors copy them from
 * it before clamping. isThisPoint hit-tests a touch by its straight-line distance from the handle.
 */
package com.lanleria.android.photomontage.canvas;

public class FrameBoardPoint {
	
	/**
	 * Corner ids compared against the handle position in CutActivity; the values only need to be
	 * distinct.
	 */
	public static final int LEFT_TOP = 39;
	public static final int LEFT_BOTTOM = 40;
	public static final int RIGHT_TOP = 41;
	public static final int RIGHT_BOTTOM = 42;
	public static final int NO_POSITION = 43;
	/**
	 * Touch radius in pixels used by isThisPoint.
	 */
	public static final int TouchArea = 50;
	private int POSITION;
	private int x;
	private int y;
	/**
	 * Defaults apply only when a constructor leaves the image bounds unset.
	 */
	private int imageWidth = 240;
	private int imageHeight=320;
	private int sampleViewIntervalX=0;
	private int sampleViewIntervalY=0;
	
	public FrameBoardPoint(int x, int y,int POSITION) {
		
		this.x = x;
		this.y = y;
		this.POSITION = POSITION;
	}
/**
 * Bounds-only carrier: position and id stay 0 and no clamping is done.
 */
public  FrameBoardPoint(int imageWidth,int imageHeight,int sampleViewIntervalX,int sampleViewIntervalY) {
		
		
		this.imageWidth = imageWidth;
		this.imageHeight=imageHeight;
		this.sampleViewIntervalX=sampleViewIntervalX;
		this.sampleViewIntervalY=sampleViewIntervalY;
	}

	public  FrameBoardPoint(int x, int y,int POSITION,int imageWidth,int imageHeight,
			int sampleViewIntervalX,int sampleViewIntervalY) {
			this.x = x;
		this.y = y;
		this.POSITION = POSITION;
		this.imageWidth = imageWidth;
		this.imageHeight=imageHeight;
		this.sampleViewIntervalX=sampleViewIntervalX;
		this.sampleViewIntervalY=sampleViewIntervalY;
		fitImage();
	}
	
	/**
	 * Copies bounds from fbp and clamps, so every handle CutActivity builds lies at least one
	 * pixel inside the image.
	 */
	public  FrameBoardPoint(int x, int y,int POSITION,FrameBoardPoint fbp) {
		
		this.x = x;
		this.y = y;
		this.POSITION = POSITION;
		this.imageWidth =fbp.getImageWidth();
		this.imageHeight=fbp.getImageHeight();
		this.sampleViewIntervalX=fbp.getSampleViewIntervalX();
		this.sampleViewIntervalY=fbp.getSampleViewIntervalY();
		fitImage();
	}
	
	public FrameBoardPoint() {
	
		
	}
	/**
	 * Copies every field directly, without clamping again.
	 */
	public FrameBoardPoint copy(){
		FrameBoardPoint fbp = new FrameBoardPoint();
		fbp.imageHeight=this.imageHeight;
		fbp.imageWidth=this.imageWidth;
		fbp.x = this.x;
		fbp.y = this.y;
		fbp.POSITION = this.POSITION;
		fbp.sampleViewIntervalX=this.sampleViewIntervalX;
		fbp.sampleViewIntervalY=this.sampleViewIntervalY;
		return fbp;
	}
	
	public void setPosition(int POSITION){
		this.POSITION = POSITION;
	}
		
	public boolean isThisPoint(int currentX,int currentY){

		// Strictly less than: a touch 30 and 40 px away has distance 50 and misses.
		return TouchArea >Norm (this.x - currentX, this.y - currentY);
	}
	public int Norm( int a,int b){
		return (int) Math.sqrt(a * a + b * b);
	}
	
	public int getPosition() {
		return POSITION;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	public int getSampleViewIntervalX() {
		return sampleViewIntervalX;
	}
	public int getSampleViewIntervalY() {
		return sampleViewIntervalY;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	
	/**
	 * Clamps x into [offset + 1, offset + width - 1], e.g. offset 40 and width 400 turn 20 into 41
	 * and 500 into 439.
	 */
	public int fitImageWidth () {
		int rezult=x;
		
		if (x<sampleViewIntervalX+1) rezult=sampleViewIntervalX+1;
		
		if (x>imageWidth+sampleViewIntervalX-1)
			rezult=imageWidth+sampleViewIntervalX-1;
		
		return rezult;
	}
	public int fitImageHeight () {
		int rezult=y;
		
		if (y<sampleViewIntervalY+1) rezult=sampleViewIntervalY+1;
		
		if (y>imageHeight+sampleViewIntervalY-1)
			rezult=imageHeight+sampleViewIntervalY-1;
		
		return rezult;
	}
	
	/**
	 * Called by the positioned constructors so stored coordinates are always within the image.
	 */
	public void  fitImage() {		
		x=this.fitImageWidth ();
		y=this.fitImageHeight ();		

	}
}
