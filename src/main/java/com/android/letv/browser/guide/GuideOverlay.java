/*
 * Shows a full-screen guide image over the app through the WindowManager and pages through it on
 * key presses. show() adds the ImageView window, onKeyEvent() moves to the next of the three guide
 * drawables or removes the window, and dismiss() removes it. All callers share one lazily created
 * instance, so pageIndex carries over from one show to the next until release() drops the
 * instance.
 */
package com.android.letv.browser.guide;

import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.image.ImageFetcher;

public class GuideOverlay {

	private static GuideOverlay instance;
	private WindowManager windowManager;
	private ImageView imageView;
	private int[] guideImages = {R.drawable.user_guide_1,R.drawable.user_guide_2,R.drawable.user_guide_3};
	/**
	 * Index into guideImages of the page on screen; only onKeyEvent advances it, and only in
	 * multi-guide mode.
	 */
	private int pageIndex = 0;
	private boolean showing = false; 
	private boolean multiGuide = false;
	
	private GuideOverlay() {
		
	}
	
	public static GuideOverlay getInstance() {
		if(instance == null)
			instance = new GuideOverlay();
		return instance;
	}
	
	public void show(Context context,boolean multiGuide) {
		
		imageView = new ImageView(context);
		this.multiGuide = multiGuide;		
		if(multiGuide)
			ImageFetcher.asInstance().load(guideImages[pageIndex],imageView);
		else
			ImageFetcher.asInstance().load(R.drawable.browser_guide,imageView);
		
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	
		LayoutParams params = new LayoutParams();
		
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
		params.format = 1;
		// The window takes neither focus nor touches, so it gets no keys itself; key events reach
		// the app and have to be forwarded to onKeyEvent to page or close.
		params.flags =   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
					 	 WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
					 	 WindowManager.LayoutParams.FLAG_FULLSCREEN;
	
		windowManager.addView(imageView,params);
		showing = true;
		
	}
	
	public void onKeyEvent(KeyEvent event) {
		
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(multiGuide) {				
				// With three images, a press at pageIndex 0 loads image 1, a press at 1 loads
				// image 2, and the next press at 2 dismisses.
				if(pageIndex<(guideImages.length-1)) {
					ImageFetcher.asInstance().load(guideImages[++pageIndex], imageView);
				}else
					dismiss();
			}else{
				dismiss();
			}
		}
	}
	
	public void dismiss() {
		
		// The exception is caught so that a second dismiss, or a dismiss before show() has set
		// windowManager, still resets showing.
		try {
			windowManager.removeView(imageView);
		}catch(Exception e) {
			e.printStackTrace();
		}
		showing = false;
		
	}
	
	public void release() {
		
		instance = null;
	}
	
	public boolean isShowing() {
		return showing;
	}
	
}
