/*
 * Draws a movable focus frame over whichever view the caller names, using this view's own
 * background drawable as the frame. Placement reads an anchor's size and its window or screen
 * location, grows that box by pixel offsets loaded from dimension resources in the constructor,
 * and writes the result into this view's MarginLayoutParams. The apply* methods only switch which
 * offsets and drawable are active, so they must run before the placement or animateTo calls that
 * read offsetX, offsetY, extraWidth and extraHeight. Animated moves use ObjectAnimator, either on
 * x/y or on the width, height, xcoor and ycoor setters below. animateTo and animateToWithOffset
 * queue targets while a move runs, and this view, as the animator's listener, replays the queue as
 * each move ends.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.ifacetv.browser.R;

import java.util.LinkedList;
import java.util.Queue;

public class FocusView extends View implements AnimatorListener{
	
	/**
	 * Tag looked up inside an anchor; when found, the tagged view (which may be the anchor itself,
	 * since findViewWithTag also matches the view it is called on) is measured, while anchorView
	 * keeps the view passed in.
	 */
	private String focusTag = "focus";
	
	/**
	 * Current animator; snap placement methods end() it so its last values are applied before new
	 * ones are written, while animated moves cancel() it instead.
	 */
	private ObjectAnimator animator;
	private View anchorView;
	/**
	 * Params shared with setXcoor, setYcoor, setWidth and setHeight; only methods that assign this
	 * field make those setters work, so before one of them runs each animation frame is dropped.
	 */
	private MarginLayoutParams layoutParams;
	/**
	 * Left/top reach of the frame beyond the anchor, while extraWidth/extraHeight are the total
	 * growth; 66 = 2 × 33 keeps the default frame centred, e.g. a 150×90 anchor at (100,200) gets
	 * a 216×156 frame at (67,167).
	 */
	private int offsetX = 33;
	private int offsetY = 33;
	private int extraWidth = 66;
	private int extraHeight = 66;
	
	/**
	 * FIFO of targets given to animateTo or animateToWithOffset while a move was running;
	 * onAnimationEnd takes one per finished move.
	 */
	private Queue<View> pendingViews = new LinkedList<View>();
	/**
	 * Decides whether animateTo/animateToWithOffset animate now or only queue the target.
	 */
	private boolean animating = false;
	/**
	 * While true, setVodAnthorView and alignToViewWithShift still move the frame but do not show
	 * it; restoreVisibility clears it.
	 */
	private boolean visibilitySuppressed = false;
	
	/**
	 * Where read by the methods below, four-element tables are ordered x reach, y reach, added
	 * width, added height, all in pixels.
	 */
	private int breathLightOffsets[] = new int[4];
	private int globalMenuOffsets[] = new int[4];
	private int posterOffsets[] = new int[4];
	private int searchResultOffsets[] = new int[4];
	/**
	 * Per-side horizontal and vertical reach; setVodAnthorView doubles them for the size.
	 */
	private int vodOffsets[] = new int[2];
	private int appDesktopOffsets[] = new int[4];
	/**
	 * Elements 0–3 feed applyProgramListStyle; 4 and 5 are the fallback margins
	 * setChannelListAnthorView uses near the window's left or top edge.
	 */
	private int channelListOffsets[] = new int[6];
	private int programListSize[] = new int[2];
	private int menuItemOffsets[] = new int[8];
	private int appDetailOffsets[] = new int[4];
	private int programGalleryOffsets[] = new int[4];
	private int searchRankingOffsets[] = new int[4];
	private int upgradeFocusOffsets[] = new int[4];
	private int dialogFocusOffsets[] = new int[4];
	private int upgradeDialogFocusOffsets[] = new int[4];
	/**
	 * Elements 0, 2 and 3 are shared by both detail placements; element 4 is the top reach for
	 * setDetailOtherAnthorView and element 5 for setDetailOtherExpandAnthorView.
	 */
	private int detailOtherOffsets[] = new int[6];
	private int episodeOffsets[] = new int[4];
	private int channelCollectionOffsets[] = new int[4];
	private int channelCategoryOffsets[] = new int[4];
	private int settingFocusOffsets[] = new int[4];
	private int desktopSettingOffsets[] = new int[4];
	/**
	 * When false, applyDefaultOffsets and alignToViewWithShift clear the background instead of
	 * setting the icon frame drawable.
	 */
	private boolean highlightEnabled = true;

	
	/**
	 * Returns the view passed to the last placement that stored it, not the tagged child that was
	 * measured; null after clearAnchor, setHighlightEnabled(false) or resetToTransparent.
	 */
	public View getAnthorView() {
		return anchorView;
	}
	
	/**
	 * Per-side reach that applyAppMenuStyle doubles into width and height growth.
	 */
	private int appMenuOffsets[] = new int[2];
	
	/**
	 * getDimension returns pixels for the current density as a float and each cast truncates
	 * toward zero, so 12.7 px becomes 12; the view is made non-focusable so it never takes focus
	 * from the views it frames.
	 */
	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(false);
		
		breathLightOffsets[0] = (int) getResources().getDimension(R.dimen.breathlight_offset_x);
		breathLightOffsets[1] = (int) getResources().getDimension(R.dimen.breathlight_offset_y);
		breathLightOffsets[2] = (int) getResources().getDimension(R.dimen.breathlight_offset_width);
		breathLightOffsets[3] = (int) getResources().getDimension(R.dimen.breathlight_offset_height);
		
		globalMenuOffsets[0] = (int) getResources().getDimension(R.dimen.globalmenu_offset_x);
		globalMenuOffsets[1] = (int) getResources().getDimension(R.dimen.globalmenu_offset_y);
		globalMenuOffsets[2] = (int) getResources().getDimension(R.dimen.globalmenu_offset_width);
		globalMenuOffsets[3] = (int) getResources().getDimension(R.dimen.globalmenu_offset_height);
		
		posterOffsets[0] = (int) getResources().getDimension(R.dimen.poster_offset_x);
		posterOffsets[1] = (int) getResources().getDimension(R.dimen.poster_offset_y);
		posterOffsets[2] = (int) getResources().getDimension(R.dimen.poster_offset_width);
		posterOffsets[3] = (int) getResources().getDimension(R.dimen.poster_offset_height);
		
		searchResultOffsets[0] = (int) getResources().getDimension(R.dimen.search_result_offset_x);
		searchResultOffsets[1] = (int) getResources().getDimension(R.dimen.search_result_offset_y);
		searchResultOffsets[2] = (int) getResources().getDimension(R.dimen.search_result_offset_width);
		searchResultOffsets[3] = (int) getResources().getDimension(R.dimen.search_result_offset_height);
		
		// The subtraction is done in float before the cast, so fractional parts of both dimensions
		// combine before truncation.
		vodOffsets[0] = (int) (getResources().getDimension(R.dimen.vod_focus_offset_x) - getResources().getDimension(R.dimen.vod_item_delta_horizontal));
		vodOffsets[1] = (int) (getResources().getDimension(R.dimen.vod_focus_offset_y) - getResources().getDimension(R.dimen.vod_item_delta_vertical));
		
		int appDesktopOffset = (int) getResources().getDimension(R.dimen.app_desktop_focus_offset);
		int appDesktopPaddingH = (int) getResources().getDimension(R.dimen.pagedview_icon_padding_horizontal);
		int appDesktopPaddingV = (int) getResources().getDimension(R.dimen.pagedview_icon_padding_vertical);
		
		// Per-side desktop reach is the focus offset minus the icon padding; applyDefaultOffsets,
		// alignToViewWithShift and animateBetweenViews all double it for the size, so the frame
		// stays centred.
		appDesktopOffsets[0] = appDesktopOffset - appDesktopPaddingH;
		appDesktopOffsets[1] = appDesktopOffset - appDesktopPaddingV;
		
		setDrawingCacheEnabled(false);
		
		
		queuedMode = 0;
		queuedYOffset = 0;
		
		channelListOffsets[0] = (int) getResources().getDimension(R.dimen.channel_list_offset_x);
		channelListOffsets[1] = (int) getResources().getDimension(R.dimen.channel_list_offset_y);
		channelListOffsets[2] = (int) getResources().getDimension(R.dimen.channel_list_offset_width);
		channelListOffsets[3] = (int) getResources().getDimension(R.dimen.channel_list_offset_height);
		channelListOffsets[4] = (int) getResources().getDimension(R.dimen.channel_list_offset_collection_x);
		channelListOffsets[5] = (int) getResources().getDimension(R.dimen.channel_list_offset_collection_y);
		
		programListSize[0] = (int) getResources().getDimension(R.dimen.program_list_offset_width);
		programListSize[1] = (int) getResources().getDimension(R.dimen.program_list_offset_height);
		
		menuItemOffsets[0] = (int) getResources().getDimension(R.dimen.menu_item_offset_x);
		menuItemOffsets[1] = (int) getResources().getDimension(R.dimen.menu_item_offset_y);
		menuItemOffsets[2] = (int) getResources().getDimension(R.dimen.menu_item_offset_width);
		menuItemOffsets[3] = (int) getResources().getDimension(R.dimen.menu_item_offset_height);
		menuItemOffsets[4] = (int) getResources().getDimension(R.dimen.menu_program_item_offset_x);
		menuItemOffsets[5] = (int) getResources().getDimension(R.dimen.menu_program_item_offset_y);
		menuItemOffsets[6] = (int) getResources().getDimension(R.dimen.menu_program_item_offset_width);
		menuItemOffsets[7] = (int) getResources().getDimension(R.dimen.menu_program_item_offset_height);
		
		appDetailOffsets[0] = (int) getResources().getDimension(R.dimen.app_detail_offset_x);
		appDetailOffsets[1] = (int) getResources().getDimension(R.dimen.app_detail_offset_y);
		appDetailOffsets[2] = (int) getResources().getDimension(R.dimen.app_detail_offset_width);
		appDetailOffsets[3] = (int) getResources().getDimension(R.dimen.app_detail_offset_height);
		
		programGalleryOffsets[0] = (int) getResources().getDimension(R.dimen.program_gallery_offset_x);
		programGalleryOffsets[1] = (int) getResources().getDimension(R.dimen.program_gallery_offset_y);
		programGalleryOffsets[2] = (int) getResources().getDimension(R.dimen.program_gallery_offset_width);
		programGalleryOffsets[3] = (int) getResources().getDimension(R.dimen.program_gallery_offset_height);
		
		searchRankingOffsets[0] = (int) getResources().getDimension(R.dimen.search_ranking_foucus_offset_x);
		searchRankingOffsets[1] = (int) getResources().getDimension(R.dimen.search_ranking_foucus_offset_y);
		searchRankingOffsets[2] = (int) getResources().getDimension(R.dimen.search_ranking_foucus_offset_width);
		searchRankingOffsets[3] = (int) getResources().getDimension(R.dimen.search_ranking_foucus_offset_height);
		
		upgradeFocusOffsets[0] = (int) getResources().getDimension(R.dimen.upgrade_focus_offset_x);
		upgradeFocusOffsets[1] = (int) getResources().getDimension(R.dimen.upgrade_focus_offset_y);
		upgradeFocusOffsets[2] = (int) getResources().getDimension(R.dimen.upgrade_focus_offset_w);
		upgradeFocusOffsets[3] = (int) getResources().getDimension(R.dimen.upgrade_focus_offset_h);
		
		dialogFocusOffsets[0] = (int) getResources().getDimension(R.dimen.dialog_focus_offset_x);
		dialogFocusOffsets[1] = (int) getResources().getDimension(R.dimen.dialog_focus_offset_y);
		dialogFocusOffsets[2] = (int) getResources().getDimension(R.dimen.dialog_focus_offset_w);
		dialogFocusOffsets[3] = (int) getResources().getDimension(R.dimen.dialog_focus_offset_h);
		
		upgradeDialogFocusOffsets[0] = (int) getResources().getDimension(R.dimen.upgrade_dialog_focus_offset_x);
		upgradeDialogFocusOffsets[1] = (int) getResources().getDimension(R.dimen.upgrade_dialog_focus_offset_y);
		upgradeDialogFocusOffsets[2] = (int) getResources().getDimension(R.dimen.upgrade_dialog_focus_offset_w);
		upgradeDialogFocusOffsets[3] = (int) getResources().getDimension(R.dimen.upgrade_dialog_focus_offset_h);
		
		detailOtherOffsets[0] = (int) getResources().getDimension(R.dimen.detail_other_offset_x);
		detailOtherOffsets[1] = (int) getResources().getDimension(R.dimen.detail_other_offset_y);
		detailOtherOffsets[2] = (int) getResources().getDimension(R.dimen.detail_other_offset_w);
		detailOtherOffsets[3] = (int) getResources().getDimension(R.dimen.detail_other_offset_h);
		detailOtherOffsets[4] = (int) getResources().getDimension(R.dimen.detail_other_offset_init_y);
		detailOtherOffsets[5] = (int) getResources().getDimension(R.dimen.detail_other_offset_expand_y);
		
		episodeOffsets[0] = (int) getResources().getDimension(R.dimen.episode_offset_x);
		episodeOffsets[1] = (int) getResources().getDimension(R.dimen.episode_offset_y);
		episodeOffsets[2] = (int) getResources().getDimension(R.dimen.episode_offset_w);
		episodeOffsets[3] = (int) getResources().getDimension(R.dimen.episode_offset_h);
		
		channelCollectionOffsets[0] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_x);
		channelCollectionOffsets[1] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_y);
		channelCollectionOffsets[2] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_width);
		channelCollectionOffsets[3] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_height);
		
		channelCategoryOffsets[0] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_x);
		channelCategoryOffsets[1] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_y);
		channelCategoryOffsets[2] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_width);
		channelCategoryOffsets[3] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_height);
		
		settingFocusOffsets[0] = (int) getResources().getDimension(R.dimen.setting_focus_offset_x);
		settingFocusOffsets[1] = (int) getResources().getDimension(R.dimen.setting_focus_offset_y);
		settingFocusOffsets[2] = (int) getResources().getDimension(R.dimen.setting_focus_offset_w);
		settingFocusOffsets[3] = (int) getResources().getDimension(R.dimen.setting_focus_offset_h);
		
		desktopSettingOffsets[0] = (int) getResources().getDimension(R.dimen.desktop_setting_x);
		desktopSettingOffsets[1] = (int) getResources().getDimension(R.dimen.desktop_setting_y);
		desktopSettingOffsets[2] = (int) getResources().getDimension(R.dimen.desktop_setting_w);
		desktopSettingOffsets[3] = (int) getResources().getDimension(R.dimen.desktop_setting_h);
		
		appMenuOffsets[0] = (int) getResources().getDimension(R.dimen.app_menu_focus_offset_x);
		appMenuOffsets[1] = (int) getResources().getDimension(R.dimen.app_menu_focus_offset_y);
	}

	/**
	 * Snaps the frame onto the anchor with the active style fields. It is set GONE while params
	 * change and shown afterwards, but in touch mode the overridden setVisibility refuses VISIBLE,
	 * so the frame stays GONE there.
	 */
	public synchronized void setAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		setVisibility(View.GONE);
		
		this.anchorView = anchorView;
		
		if(anchorView.findViewWithTag(focusTag)!=null) {
			
			anchorView = anchorView.findViewWithTag(focusTag);
		}
		
		// The parent must hand out MarginLayoutParams or this cast throws; the margins are window
		// coordinates, so they line up with the anchor when the parent's origin is at the window
		// origin.
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		
		lp.width = width + extraWidth;
		lp.height = height + extraHeight;
		lp.leftMargin = xy[0] - offsetX;
		lp.topMargin = xy[1] - offsetY;
		setX(lp.leftMargin);
		setY(lp.topMargin);
		// animateTo moves the frame through x/y, which View keeps as translation; zeroing it stops
		// a leftover shift from stacking on the new margins.
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}


	/**
	 * Like setAnthorView, except a coordinate smaller than the reach would give a negative margin,
	 * so a fixed margin is used instead; with offsetX 33, an anchor at x=20 takes
	 * channelListOffsets[4], one at x=40 gets leftMargin 7.
	 */
	public synchronized void setChannelListAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		setVisibility(View.GONE);
		
		this.anchorView = anchorView;
		
		if(anchorView.findViewWithTag(focusTag)!=null) {
			
			anchorView = anchorView.findViewWithTag(focusTag);
		}
		
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		
		lp.width = width + extraWidth;
		lp.height = height + extraHeight;
		
		if(xy[0] < offsetX) {
			
			lp.leftMargin = channelListOffsets[4];
		} else {
			
			lp.leftMargin = xy[0] - offsetX;
		}
		
		if(xy[1] < offsetY) {
			
			lp.topMargin = channelListOffsets[5];
			
		} else {
			
			lp.topMargin = xy[1] - offsetY;
		}

		setX(lp.leftMargin);
		setY(lp.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as setAnthorView but measured with getLocationOnScreen, which differs from window
	 * coordinates by the window's own position on screen.
	 */
	public synchronized void setRankingAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		setVisibility(View.GONE);
		
		this.anchorView = anchorView;
		
		if(anchorView.findViewWithTag(focusTag)!=null) {
			
			anchorView = anchorView.findViewWithTag(focusTag);
		}
		
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationOnScreen(xy);
		
		lp.width = width + extraWidth;
		lp.height = height + extraHeight;
		lp.leftMargin = xy[0] - offsetX;
		lp.topMargin = xy[1] - offsetY;

		setX(lp.leftMargin);
		setY(lp.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses detailOtherOffsets and screen coordinates, does no tag lookup and leaves anchorView
	 * untouched, so getAnthorView still returns the previous anchor.
	 */
	public synchronized void setDetailOtherAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		setVisibility(View.GONE);
		
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationOnScreen(xy);
		lp.width = width + detailOtherOffsets[2];
		lp.height = height + detailOtherOffsets[3];
		lp.leftMargin = xy[0] - detailOtherOffsets[0];
		lp.topMargin = xy[1] - detailOtherOffsets[4];

		setX(lp.leftMargin);
		setY(lp.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
	
/**
 * Window-coordinate placement with episodeOffsets; like the detail placements it measures the
 * given view directly and keeps the previous anchorView.
 */
public synchronized void setEpisodeAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		setVisibility(View.GONE);
		
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		lp.width = width + episodeOffsets[2];
		lp.height = height + episodeOffsets[3];
		lp.leftMargin = xy[0] - episodeOffsets[0];
		lp.topMargin = xy[1] - episodeOffsets[1];

		setX(lp.leftMargin);
		setY(lp.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Identical to setDetailOtherAnthorView except that the top reach comes from
	 * detailOtherOffsets[5], so the two differ only vertically.
	 */
	public synchronized void setDetailOtherExpandAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		setVisibility(View.GONE);
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationOnScreen(xy);
		lp.width = width + detailOtherOffsets[2];
		lp.height = height + detailOtherOffsets[3];
		lp.leftMargin = xy[0] - detailOtherOffsets[0];
		lp.topMargin = xy[1] - detailOtherOffsets[5];

		setX(lp.leftMargin);
		setY(lp.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Raises the target by yOffset px. A call made during an animation is only queued, and it will
	 * be replayed with the same offset.
	 */
	public synchronized void animateToWithOffset(View v, int yOffset) {
		
		if(v == null) return;
		
		if(animating) {
			
			pendingViews.offer(v);
			queuedMode = 1;
			queuedYOffset = yOffset;
			
		} else {
			
			// onAnimationStart sets the flag again when start() runs, so it stays true for the
			// whole move even if cancelling the old animator cleared it.
			animating = true;
			
			if(animator!=null) {
				
				animator.cancel();
			}
			
			anchorView = v;
			
			if(v.findViewWithTag(focusTag)!=null) {
				
				v = v.findViewWithTag(focusTag);
			}
			
			setVisibility(View.VISIBLE);
			int xy[] = new int[2];
			v.getLocationInWindow(xy);
			
			// Only position changes, over 200 ms; size keeps whatever the last placement set. The
			// y target is lifted by yOffset: an anchor at y=300 with offsetY 33 and yOffset 20
			// ends at 247.
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", xy[0] - offsetX);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", xy[1] - offsetY - yOffset);
			animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX,pvhY);
			animator.setDuration(200);
			animator.addListener(this);
			animator.start();
		}
	}
	
	/**
	 * Same flow as animateToWithOffset with no lift; a call that gets queued records mode 0 for
	 * replay.
	 */
	public synchronized void animateTo(View v) {
		
		if(v ==null) return;
		
		if(animating) {
			
			pendingViews.offer(v);
			queuedMode = 0;
			
		} else {
			animating = true;
			
			if(animator!=null) {
				
				animator.cancel();
			}
			
			anchorView = v;
			
			if(v.findViewWithTag(focusTag)!=null) {
				
				v = v.findViewWithTag(focusTag);
			}
			
			setVisibility(View.VISIBLE);
			int xy[] = new int[2];
			v.getLocationInWindow(xy);
			
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", xy[0] - offsetX);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", xy[1] - offsetY);
			animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX,pvhY);
			animator.setDuration(200);
			animator.addListener(this);
			animator.start();
		}
	}
	
	/**
	 * The apply* methods only change the active reach, growth and drawable; nothing moves until
	 * the next setAnthorView, setChannelListAnthorView, setRankingAnthorView, animateTo or
	 * animateToWithOffset, and the two animate methods read only offsetX/offsetY. Here growth is
	 * twice the reach, e.g. reach (10,8) gives growth (20,16).
	 */
	public void applyDefaultOffsets() {
		
		offsetX = appDesktopOffsets[0];
		offsetY = appDesktopOffsets[1];
		extraWidth = appDesktopOffsets[0] * 2;
		extraHeight = appDesktopOffsets[1] * 2;
		if (highlightEnabled) {
			setBackgroundResource(R.drawable.focus_highlight_icon);
		} else {
			setBackgroundResource(0);
		}
	}
	
	public void applyProgramListStyle() {
		
		offsetX = channelListOffsets[0];
		offsetY = channelListOffsets[1];
		extraWidth = channelListOffsets[2];
		extraHeight = channelListOffsets[3];
		setBackgroundResource(R.drawable.play_program_list_focus);
	}
	
	public void applyMenuItemStyle() {
		
		offsetX = menuItemOffsets[0];
		offsetY = menuItemOffsets[1];
		extraWidth = menuItemOffsets[2];
		extraHeight = menuItemOffsets[3];
		setBackgroundResource(R.drawable.focus_highlight);
	}
	/**
	 * Reads the second half of menuItemOffsets, where applyMenuItemStyle reads the first.
	 */
	public void applyMenuProgramItemStyle(){
		
		offsetX = menuItemOffsets[4];
		offsetY = menuItemOffsets[5];
		extraWidth = menuItemOffsets[6];
		extraHeight = menuItemOffsets[7];
		setBackgroundResource(R.drawable.focus_highlight);
	}
	
	/**
	 * Same reach as applyProgramListStyle; only the growth comes from programListSize.
	 */
	public void applyProgramListSizeStyle() {
		
		offsetX = channelListOffsets[0];
		offsetY = channelListOffsets[1];
		extraWidth = programListSize[0];
		extraHeight = programListSize[1];
		setBackgroundResource(R.drawable.play_program_list_focus);
	}
	
	public void applyGalleryStyle() {
		
		offsetX = programGalleryOffsets[0];
		offsetY = programGalleryOffsets[1];
		extraWidth = programGalleryOffsets[2];
		extraHeight = programGalleryOffsets[3];
		
		setBackgroundResource(R.drawable.focus_highlight_icon);
	}
	
	public void applyChannelCollectionStyle() {
		
		offsetX = channelCollectionOffsets[0];
		offsetY = channelCollectionOffsets[1];
		extraWidth = channelCollectionOffsets[2];
		extraHeight = channelCollectionOffsets[3];
		
		setBackgroundResource(R.drawable.focus_highlight);
	}
	
	public void applyChannelCategoryStyle() {
		
		offsetX = channelCategoryOffsets[0];
		offsetY = channelCategoryOffsets[1];
		extraWidth = channelCategoryOffsets[2];
		extraHeight = channelCategoryOffsets[3];
		
		setBackgroundResource(R.drawable.play_program_list_focus);
	}
	
	/**
	 * Only the queue is checked, so a move still running with nothing queued reports idle.
	 */
	public boolean isIdle() {
		
		return pendingViews.size() < 1;
	}
	
	/**
	 * Fires for animators started by animateTo, animateToWithOffset and animateToDialog, which
	 * register this view as listener.
	 */
	@Override
	public void onAnimationStart(Animator animation) {
		
		animating = true;
	}

	/**
	 * ObjectAnimator also calls this after onAnimationCancel, so a cancelled move still releases
	 * the next queued target; animating is already false, so that call animates at once instead of
	 * re-queueing.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		
		animating = false;
		
		if(!pendingViews.isEmpty()) {
			
			View next = pendingViews.poll();
			// queuedMode and queuedYOffset record how the last view was queued, so a view queued
			// by animateToWithOffset is replayed with its y offset.
			if(queuedMode == 1) {
				
				animateToWithOffset(next, queuedYOffset);
			} else {
				
				animateTo(next);
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
	
	// In touch mode the highlight is never shown through this method; use setVisibilityInTouchMode instead.
	@Override
	public void setVisibility(int visibility) {
		
		// GONE and INVISIBLE always pass through; only showing is blocked.
		if(visibility == View.VISIBLE && isInTouchMode()) {
			return;
		}
		
		super.setVisibility(visibility);
	}
	
	/**
	 * Skips the touch-mode check; the dialog placements use it so their frame shows even in touch
	 * mode.
	 */
	public void setVisibilityInTouchMode(int visibility) {
		
		super.setVisibility(visibility);
	}
	
	/**
	 * 1 when the latest queued call came from animateToWithOffset, 0 from animateTo.
	 */
	private int queuedMode = 0;
	private int queuedYOffset = 0;
	
	/**
	 * Sets its own icon drawable and uses symmetric vodOffsets without changing anchorView; e.g.
	 * reach (12,10) on a 200×120 view at (40,60) gives a 224×140 frame at (28,50).
	 */
	public synchronized void setVodAnthorView(View v) {
		
		if(v ==null) return;
		
		setBackgroundResource(R.drawable.focus_highlight_icon);
		
		if(animator!=null) {
			
			animator.end();
		}
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		int width = v.getWidth();
		int height = v.getHeight();
		int xy[] = new int[2];
		v.getLocationInWindow(xy);
		
		layoutParams.width = width + vodOffsets[0] * 2;
		layoutParams.height = height + vodOffsets[1] * 2;
		layoutParams.leftMargin = xy[0] - vodOffsets[0];
		layoutParams.topMargin = xy[1] - vodOffsets[1];
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0f);
		setTranslationY(0f);
		
		super.setLayoutParams(layoutParams);
		
		if(!visibilitySuppressed) {
			setVisibility(View.VISIBLE);
		}
	}
	

	
	public synchronized void alignToViewWithShift(View v, boolean shift) {
		
		if(v == null) return;
		
		if (highlightEnabled) {
			setBackgroundResource(R.drawable.focus_highlight_icon);
		} else {
			setBackgroundResource(0);
		}
		
		if(animator!=null) {
			
			animator.end();
		}
		
		int leftShift = 0;
		int verticalShift = 0;
		
		// Shift pulls edges inward: left by 16, top by 34, width shrinks by 32 and height by 50.
		// With reach (10,10), a 100×100 view at (50,60) gives 88×70 at (56,84) instead of 120×120
		// at (40,50).
		if(shift) {
			
			leftShift = 16;
			verticalShift = 34;
		}
		
		anchorView = v;
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		int width = v.getWidth();
		int height = v.getHeight();
		int xy[] = new int[2];
		v.getLocationInWindow(xy);
		
		layoutParams.width = width + appDesktopOffsets[0] * 2 - leftShift*2;
		layoutParams.height = height + appDesktopOffsets[1] * 2 - verticalShift - leftShift;
		layoutParams.leftMargin = xy[0] - appDesktopOffsets[0] + leftShift;
		layoutParams.topMargin = xy[1] - appDesktopOffsets[1] + verticalShift;
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0f);
		setTranslationY(0f);
		
		super.setLayoutParams(layoutParams);
		
		if(!visibilitySuppressed) {
			setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * ObjectAnimator finds the setWidth, setHeight, setXcoor and setYcoor methods below by name,
	 * so sizes and margins change each frame from the current size and getX/getY to the anchor
	 * plus symmetric desktop reach. It uses its own listener, so animating and the queue are
	 * untouched.
	 */
	public synchronized void animateBetweenViews(View v, final View nextView, int durationTime) {
		
		if(v == null) return;
		
		if(animator!=null) {
			
			animator.cancel();
		}
		
		anchorView = v;
		
		int width = v.getWidth();
		int height = v.getHeight();
		int xy[] = new int[2];
		v.getLocationInWindow(xy);
		
		PropertyValuesHolder widthValuesHolder = PropertyValuesHolder.ofFloat("width", getWidth(), width + appDesktopOffsets[0] * 2);
		PropertyValuesHolder heightValuesHolder = PropertyValuesHolder.ofFloat("height", getHeight(), height + appDesktopOffsets[1] * 2);
		PropertyValuesHolder xcoorValuesHolder = PropertyValuesHolder.ofFloat("xcoor", this.getX(), xy[0] - appDesktopOffsets[0]);
		PropertyValuesHolder ycoorValuesHolder = PropertyValuesHolder.ofFloat("ycoor", this.getY(), xy[1] - appDesktopOffsets[1]);
		animator = ObjectAnimator.ofPropertyValuesHolder(this, widthValuesHolder, heightValuesHolder, xcoorValuesHolder, ycoorValuesHolder);
		animator.setDuration(durationTime);
		animator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				
				// Also reached after a cancel. Only while the anchor is still a focused
				// BasedPagedViewIcon: with no nextView the frame is shown, otherwise nextView is
				// shown and the frame becomes INVISIBLE, keeping its layout space.
				if(nextView == null) {
					
					if(anchorView instanceof BasedPagedViewIcon && anchorView.isFocused()) {

						setVisibility(View.VISIBLE);
					}
					
				} else {
					
					if(anchorView instanceof BasedPagedViewIcon && anchorView.isFocused()) {

						nextView.setVisibility(View.VISIBLE);
						setVisibility(View.INVISIBLE);
					}
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		animator.start();
	}
	
	/**
	 * Animation setter: the float is truncated and the params re-applied, which requests a layout
	 * on every frame.
	 */
	public void setXcoor(float x) {
		
		if(layoutParams!=null) {
			
			layoutParams.leftMargin = (int) x;
			super.setLayoutParams(layoutParams);
		}
	}
	
	public void setYcoor(float y) {
		
		if(layoutParams!=null) {
			
			layoutParams.topMargin = (int) y;
			super.setLayoutParams(layoutParams);
		}
	}
	
	public void setWidth(float width) {
		
		if(layoutParams!=null) {
			
			layoutParams.width = (int) width;
			super.setLayoutParams(layoutParams);
		}
	}
	
	public void setHeight(float height) {
		
		if(layoutParams!=null) {
			
			layoutParams.height = (int) height;
			super.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Stops only the two suppression-aware placements from showing the frame; an already visible
	 * frame stays visible.
	 */
	public void suppressVisibility() {
		
		visibilitySuppressed = true;
	}
	
	/**
	 * Shows the frame again only when the current anchor is an AppIcon; otherwise it stays hidden
	 * until a later placement shows it.
	 */
	public void restoreVisibility() {
		
		visibilitySuppressed = false;
		if(anchorView!=null && anchorView instanceof AppIcon) {
			
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stores the params in the shared field, so the animation setters work afterwards; it shows
	 * through the overridden setVisibility, so in touch mode the frame is not shown.
	 */
	public void setUpgradeFocusAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		setBackgroundResource(R.drawable.focus_highlight);
		
		if(animator!=null) {
			
			animator.end();
		}
		
		this.anchorView = anchorView;
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		
		layoutParams.width = width + upgradeFocusOffsets[2];
		layoutParams.height = height + upgradeFocusOffsets[3];
		layoutParams.leftMargin = xy[0] - upgradeFocusOffsets[0];
		layoutParams.topMargin = xy[1] - upgradeFocusOffsets[1];
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(layoutParams);
		
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Overwrites just the x and y entries of dialogFocusOffsets; resetDialogOffsets puts back the
	 * values loaded in the constructor.
	 */
	public void resetRateDialogOffsets() {
		dialogFocusOffsets[0] = (int) getResources().getDimension(R.dimen.rate_dialog_focus_offset_x);
		dialogFocusOffsets[1] = (int) getResources().getDimension(R.dimen.rate_dialog_focus_offset_y);
	}
	
	public void resetDialogOffsets() {
		dialogFocusOffsets[0] = (int) getResources().getDimension(R.dimen.dialog_focus_offset_x);
		dialogFocusOffsets[1] = (int) getResources().getDimension(R.dimen.dialog_focus_offset_y);
	}
	
	/**
	 * Bounds come from computeDialogRect rather than an offset table, and the frame is shown even
	 * in touch mode.
	 */
	public void setDialogAnchorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		setBackgroundResource(R.drawable.focus_highlight);
		
		if(animator!=null) {
			
			animator.end();
		}
		
		this.anchorView = anchorView;
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		Rect r = new Rect();
		computeDialogRect(r, anchorView);
		
		layoutParams.width = r.width();
		layoutParams.height = r.height();
		layoutParams.leftMargin = r.left;
		layoutParams.topMargin = r.top;
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(layoutParams);
		
		setVisibilityInTouchMode(View.VISIBLE);
	}
	
	// Computes the highlight bounds for a dialog button, relative to this view's parent.
	private void computeDialogRect(Rect r, View v) {
		
		int width = v.getWidth();
		int height = v.getHeight();
		int xy[] = new int[2];
		v.getLocationInWindow(xy);
		int rootxy[] = new int[2];
		((View)getParent()).getLocationInWindow(rootxy);
		
		int[] xy2 = {xy[0]-rootxy[0], xy[1]-rootxy[1]};
		
		// Example: a 200×50 button at window (300,400) under a parent at (100,100) sits at
		// (200,300); left 200−26=174, top (int)275.55=275, width (int)250.8=250, height
		// (int)101.1=101.
		int left = (int) (xy2[0] - width * 0.13);
		int top = (int) (xy2[1] - height * 0.489);
		r.set(left, top, left + (int)(width *1.254), top + (int)(height *2.022));
	}
	
	/**
	 * Unlike animateTo it never queues: it always cancels and animates size and margins to the
	 * dialog rect over 200 ms. Because this view is the listener, targets queued earlier by
	 * animateTo are replayed when it ends, and anchorView is left as it was.
	 */
	public synchronized void animateToDialog(View v) {
		
		if(v ==null) return;
		
		setBackgroundResource(R.drawable.focus_highlight);
		
		animating = true;
		
		if(animator!=null) {
			
			animator.cancel();
		}
		
		Rect r = new Rect();
		computeDialogRect(r, v);
		
		PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("width", getWidth(), r.width());
		PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat("height", getHeight(), r.height());
		PropertyValuesHolder xcoorValuesHolder = PropertyValuesHolder.ofFloat("xcoor", this.getX(), r.left);
		PropertyValuesHolder ycoorValuesHolder = PropertyValuesHolder.ofFloat("ycoor", this.getY(), r.top);
		animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhWidth,pvhHeight,xcoorValuesHolder,ycoorValuesHolder);
		animator.setDuration(200);
		animator.addListener(this);
		animator.start();
	}
	
	/**
	 * Fixed-offset dialog placement with the icon drawable, shown even in touch mode.
	 */
	public void setUpgradeDialogFocusAnthorView(View anchorView) {
		
		if(anchorView == null) {
			
			return;
		}
		
		setBackgroundResource(R.drawable.focus_highlight_icon);
		
		if(animator!=null) {
			
			animator.end();
		}
		
		this.anchorView = anchorView;
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		
		layoutParams.width = width + upgradeDialogFocusOffsets[2];
		layoutParams.height = height + upgradeDialogFocusOffsets[3];
		layoutParams.leftMargin = xy[0] - upgradeDialogFocusOffsets[0];
		layoutParams.topMargin = xy[1] - upgradeDialogFocusOffsets[1];
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(layoutParams);
		
		setVisibilityInTouchMode(View.VISIBLE);
	}
	
	/**
	 * After this, restoreVisibility no longer re-shows the frame and getAnthorView returns null
	 * until a placement stores a new anchor.
	 */
	public void clearAnchor() {
		
		anchorView = null;
	}
	
	/**
	 * Placement from settingFocusOffsets with the plain frame drawable; hidden in touch mode like
	 * setAnthorView.
	 */
	public void setDesktopSettingFocusAnthorView(View anchorView) {
		if(anchorView == null) {
			
			return;
		}
		
		setBackgroundResource(R.drawable.focus_highlight);
		
		if(animator!=null) {
			
			animator.end();
		}
		
		this.anchorView = anchorView;
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		
		layoutParams.width = width + settingFocusOffsets[2];
		layoutParams.height = height + settingFocusOffsets[3];
		layoutParams.leftMargin = xy[0] - settingFocusOffsets[0];
		layoutParams.topMargin = xy[1] - settingFocusOffsets[1];
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(layoutParams);
		
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same flow as setDesktopSettingFocusAnthorView but reads desktopSettingOffsets and uses the
	 * icon drawable.
	 */
	public void setSettingButton(View anchorView) {
		if(anchorView == null) {
			
			return;
		}
		
		setBackgroundResource(R.drawable.focus_highlight_icon);
		
		if(animator!=null) {
			
			animator.end();
		}
		
		this.anchorView = anchorView;
		
		layoutParams = (MarginLayoutParams) getLayoutParams();
		
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int xy[] = new int[2];
		anchorView.getLocationInWindow(xy);
		
		layoutParams.width = width + desktopSettingOffsets[2];
		layoutParams.height = height + desktopSettingOffsets[3];
		layoutParams.leftMargin = xy[0] - desktopSettingOffsets[0];
		layoutParams.topMargin = xy[1] - desktopSettingOffsets[1];
		setX(layoutParams.leftMargin);
		setY(layoutParams.topMargin);
		setTranslationX(0.0f);
		setTranslationY(0.0f);
		
		super.setLayoutParams(layoutParams);
		
		setVisibility(View.VISIBLE);
	}

	 /**
	  * Growth is twice the reach, like applyDefaultOffsets, so the frame is centred on the anchor.
	  */
	 public void applyAppMenuStyle() {
	        offsetX = appMenuOffsets[0];
	        offsetY = appMenuOffsets[1];
	        extraWidth = (appMenuOffsets[0] * 2);
	        extraHeight = (appMenuOffsets[1] * 2);
	        setBackgroundResource(R.drawable.focus_highlight);
	    }
	 
	 /**
	  * Disabling also drops the anchor, so restoreVisibility cannot re-show the frame; enabling
	  * only restores the drawable and does not move or show anything.
	  */
	 public void setHighlightEnabled(boolean enabled) {
		 highlightEnabled = enabled;
		 if (enabled) {
			 setBackgroundResource(R.drawable.focus_highlight_icon);
		 } else {
			 anchorView = null;
			 setBackgroundResource(0);
		 }
	 }
	 
	 /**
	  * Leaves highlightEnabled as it is, so applyDefaultOffsets or alignToViewWithShift put the
	  * icon drawable back.
	  */
	 public void resetToTransparent() {
		 anchorView = null;
		 setBackgroundResource(android.R.color.transparent);
	 }
	 
	 /**
	  * With all reach and growth at zero, the frame exactly covers the anchor's bounds.
	  */
	 public void applyHomeEditStyle() {
	        offsetX = 0;
	        offsetY = 0;
	        extraWidth = 0;
	        extraHeight = 0;
	        setBackgroundResource(R.drawable.home_edit_focus_bg);
	    }
}
