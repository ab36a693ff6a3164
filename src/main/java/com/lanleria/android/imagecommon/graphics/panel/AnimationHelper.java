/*
 * Attaches slide, fade and horizontal-collapse animations to views. Durations come from the two
 * millisecond constants below. For a RelativeLayout, the fade-plus-slide set is installed as a
 * layout animation that staggers the layout's children. For any other View, one Animation is set
 * on the view itself. The slide and fade helpers near the end only fix the start and end values
 * and delegate to the general methods.
 */
package com.lanleria.android.imagecommon.graphics.panel;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class AnimationHelper {
	/**
	 * Milliseconds, used for the slide, scale and final alpha durations.
	 */
	public static final int LONG_ANIMATION_TIME = 300;
	/**
	 * Milliseconds, used for the fade-in inside the slide and scale sets.
	 */
	public static final int SHORT_ANIMATION_TIME = 100;	

	/**
	 * Offsets are fractions of each animated view's own height (RELATIVE_TO_SELF): -1.0 is one
	 * full height above its place, 1.0 is one full height below. The AnimationSet shares one
	 * interpolator across the 100 ms fade and the 300 ms translate. The LayoutAnimationController
	 * delay of 0.25 starts each child a quarter of the animation's duration after the previous
	 * child.
	 */
	public static void setLayoutAnimVerticalSlide(RelativeLayout relativeLayout, Context context, 
			float fromYValue,  float toYValue){
		AnimationSet alphAnimation = new AnimationSet(true);
		
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(SHORT_ANIMATION_TIME);
		alphAnimation.addAnimation(fadeIn);
		
		Animation translAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
		translAnimation.setDuration(LONG_ANIMATION_TIME);
		alphAnimation.addAnimation(translAnimation);
		
		LayoutAnimationController controller = new LayoutAnimationController(
				alphAnimation, 0.25f);
		relativeLayout.setLayoutAnimation(controller);
	}	
	
	/**
	 * Builds the same fade-plus-translate set, but only the 300 ms translate is passed to
	 * setAnimation on the view.
	 */
	public static void setLayoutAnimVerticalSlide(View relativeLayout, Context context, 
			float fromYValue,  float toYValue){
		AnimationSet alphAnimation = new AnimationSet(true);
		
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(SHORT_ANIMATION_TIME);
		alphAnimation.addAnimation(fadeIn);
		
		Animation translAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
		translAnimation.setDuration(LONG_ANIMATION_TIME);
		alphAnimation.addAnimation(translAnimation);
		
		relativeLayout.setAnimation(translAnimation);
	}	
	/**
	 * Scales X from 1 to 0 while keeping Y at 1, pivoting on the view's left edge (x fraction 0)
	 * at its bottom (y fraction 1.0), so the view collapses horizontally toward its left side.
	 * Only the scale animation is set on the view.
	 */
	public static void setLayoutAnimScale(View relativeLayout, Context context){
		AnimationSet alphAnimation = new AnimationSet(true);
		
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(SHORT_ANIMATION_TIME);
		alphAnimation.addAnimation(fadeIn);
		
		Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		scaleAnimation.setDuration(LONG_ANIMATION_TIME);
		alphAnimation.addAnimation(scaleAnimation);
		relativeLayout.setAnimation(scaleAnimation);
	}	

	public static void setLayoutAnimAlpha(View relativeLayout, Context context, float fromV, float toV){
		AnimationSet alphAnimation = new AnimationSet(true);
		
		Animation fadeIn = new AlphaAnimation(fromV, toV);
		fadeIn.setDuration(SHORT_ANIMATION_TIME);
		alphAnimation.addAnimation(fadeIn);		
		// The same Animation object gets a second duration, so the fade set on the view lasts 300
		// ms, not 100 ms.
		fadeIn.setDuration(LONG_ANIMATION_TIME);
		alphAnimation.addAnimation(fadeIn);
				
		relativeLayout.setAnimation(fadeIn);
	}	
	
	public static void setLayoutAnimAlphaAppearence(View relativeLayout, Context context){
		setLayoutAnimAlpha(relativeLayout, context, 0.0f, 1.0f);
	}		
	public static void setLayoutAnimAlphaDisappearence(View relativeLayout, Context context){
		setLayoutAnimAlpha(relativeLayout, context, 1.0f, 0.0f);
	}			
	
	/**
	 * Slides from its place (0) up to one height above (-1). The sibling wrappers below use 0→1,
	 * -1→0 and 1→0 for the other directions.
	 */
	public static void setLayoutAnim_slideDownToTop(View relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, 0.0f, -1.0f);
	}
	public static void setLayoutAnim_slideDownToBotton(View relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, 0.0f, 1.0f);
	}	
	public static void setLayoutAnim_slideDownFromTop(View relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, -1.0f, 0.0f);
	}
	public static void setLayoutAnim_slideDownFromBotton(View relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, 1.0f, 0.0f);
	}			
	

	/**
	 * Because the argument's static type is RelativeLayout, these overloads resolve to the
	 * layout-animation version, which animates the layout's children rather than the layout
	 * itself.
	 */
	public static void setLayoutAnim_slideDownToTop(RelativeLayout relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, 0.0f, -1.0f);
	}
	public static void setLayoutAnim_slideDownToBotton(RelativeLayout relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, 0.0f, 1.0f);
	}	
	public static void setLayoutAnim_slideDownFromTop(RelativeLayout relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, -1.0f, 0.0f);
	}
	public static void setLayoutAnim_slideDownFromBotton(RelativeLayout relativeLayout, Context context){
		setLayoutAnimVerticalSlide(relativeLayout, context, 1.0f, 0.0f);
	}	
}
