/*
 * Draws an overlay for moving an item: a bitmap snapshot of the item in the middle, with four
 * arrows around it, placed over the item through RelativeLayout margins. showEdgeArrows hides the
 * arrows that would lead off the grid. The animate methods slide the overlay by one icon slot, fly
 * it to another view, scale the snapshot or move it toward a folder name. Every animator started
 * here reports to this view, which keeps the animating flag true from each start until an end or
 * cancel.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ifacetv.browser.R;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.MoveController.Direct;
import com.renmetor.launcher.util.MoveController.Mode;

public class MoveIndicator extends RelativeLayout implements Animator.AnimatorListener {

	private ImageView downArrow, upArrow, leftArrow, rightArrow;
	private ImageView centerImage;
	private Context context;
	/**
	 * Set by the Animator callbacks at the end of this class; callers poll it through
	 * isAnimating().
	 */
	private boolean animating = false;
	public boolean isAnimating() {
		return animating;
	}

	public MoveIndicator(Context context) {
		super(context);
		initViews();
	}

	public MoveIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MoveIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		 this.context = getContext();
		inflate(context, R.layout.move_indicator, this);
		downArrow = (ImageView) findViewById(R.id.arrow_down);
		upArrow = (ImageView) findViewById(R.id.arrow_up);
		leftArrow = (ImageView) findViewById(R.id.arrow_left);
		rightArrow = (ImageView) findViewById(R.id.arrow_right);

		centerImage = (ImageView) findViewById(R.id.center_image);
	}

	/**
	 * The snapshot comes from the drawing cache, which is switched on only while it is read;
	 * positionOver then resets any earlier translation and scale.
	 */
	public MoveIndicator setCenterView(View v) {
		v.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		centerImage.setImageBitmap(b);
		v.setDrawingCacheEnabled(false);
		positionOver(v);
		return this;
	}

	public MoveIndicator showEdgeArrows(VerticalPagedView pagedView,
			AppIcon item) {
		int pageCount = pagedView.getPageCount();
		int current = pagedView.getCurrentPage();
		// The icons are in the page's cell layout (a ContainerView page wraps it).
		ViewGroup cellLayout = pagedView.getPageGroup(current);
		int childCount = cellLayout.getChildCount();
		int index = cellLayout.indexOfChild(item);
		// The modulo tests below treat this halved count as icons per row. With a maximum of 10 it
		// is 5, so index 5 starts the second row and gets no left arrow.
		int cellCountX = pagedView.getMaxAppCellCountX() / 2;

		boolean isFolder = pagedView instanceof FolderPagedView;

		showAllArrows();

		if (index % cellCountX == 0) {
			hideArrow(Direct.LEFT);
		}
		// The last child also loses its right arrow, since no icon follows it.
		if (index % cellCountX == cellCountX - 1 || index == childCount - 1) {
			hideArrow(Direct.RIGHT);
		}
		// Up is hidden only in the top row of the first page, and never on a folder page.
		if (index < cellCountX && current == 0 && !isFolder) {
			hideArrow(Direct.UP);
		}
		// On the last page, down is hidden when no icon sits a full row below. With 12 children
		// and 5 per row, 12 - index < 6 holds for indexes 7 to 11.
		if (current == pageCount - 1) {
			if ((childCount - index) < (cellCountX + 1))
				hideArrow(Direct.DOWN);
		}
		return this;
	}

	public void showAllArrows() {
		downArrow.setVisibility(View.VISIBLE);
		upArrow.setVisibility(View.VISIBLE);
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	public MoveIndicator showArrow(Direct direct) {
		switch (direct) {
		case DOWN:
			downArrow.setVisibility(View.VISIBLE);
			break;
		case UP:
			upArrow.setVisibility(View.VISIBLE);
			break;
		case LEFT:
			leftArrow.setVisibility(View.VISIBLE);
			break;
		case RIGHT:
			rightArrow.setVisibility(View.VISIBLE);
			break;
		default:
			upArrow.setVisibility(View.VISIBLE);
			downArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			break;
		}
		return this;
	}

	public MoveIndicator hideArrow(Direct direct) {
		switch (direct) {
		case DOWN:
			downArrow.setVisibility(View.INVISIBLE);
			break;
		case UP:
			upArrow.setVisibility(View.INVISIBLE);
			break;
		case LEFT:
			leftArrow.setVisibility(View.INVISIBLE);
			break;
		case RIGHT:
			rightArrow.setVisibility(View.INVISIBLE);
			break;
		default:
			upArrow.setVisibility(View.INVISIBLE);
			downArrow.setVisibility(View.INVISIBLE);
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
			break;
		}
		return this;
	}

	/**
	 * Uses isShown, so it is false for every direction while the indicator itself or any ancestor
	 * is not visible.
	 */
	public boolean isArrowShown(Direct direct) {
		boolean shown = false;
		switch (direct) {
		case UP:
			shown = upArrow.isShown();
			break;
		case DOWN:
			shown = downArrow.isShown();
			break;
		case LEFT:
			shown = leftArrow.isShown();
			break;
		case RIGHT:
			shown = rightArrow.isShown();
			break;
		default:
			break;
		}
		return shown;
	}

	/**
	 * Moves by one icon slot, which is the icon size plus padding on both sides. With an icon
	 * height of 100 and vertical padding of 10, one step down is 120 px. xBy and yBy add to the
	 * current position, so repeated steps add up.
	 */
	public void animateOffset(View v, Direct direction, boolean reset) {
		int height = (int) getContext().getResources().getDimension(
				R.dimen.appitem_icon_height);
		int width = (int) getContext().getResources().getDimension(
				R.dimen.appitem_icon_width);

		int iconPaddingHorizonal = (int) getContext().getResources()
				.getDimension(R.dimen.pagedview_icon_padding_horizontal);
		int iconPaddingVertical = (int) getContext().getResources()
				.getDimension(R.dimen.pagedview_icon_padding_vertical);

		int xOffset = 0;
		int yOffset = 0;

		switch (direction) {
		case UP:
			yOffset -= (height + 2 * iconPaddingVertical);
			break;
		case DOWN:
			yOffset += (height + 2 * iconPaddingVertical);
			break;
		case LEFT:
			xOffset -= (width + 2 * iconPaddingHorizonal);
			break;
		case RIGHT:
			xOffset += (width + 2 * iconPaddingHorizonal);
			break;
		default:
			break;
		}

		ViewPropertyAnimator ofy = this.animate();
		ofy.setListener(this);

		// When moving into a folder, the snapshot shrinks to 0.6 on a step and returns to full
		// size when reset is true.
		if (MoveController.getInstance().getMode() == Mode.MODE_MOVE_INTO_FOLDER) {
			ViewPropertyAnimator ofcancel = this.centerImage.animate();
			if (reset) {
				ofcancel.scaleX(1);
				ofcancel.scaleY(1);
			} else {
				ofcancel
						.scaleX(0.6F);
				ofcancel
						.scaleY(0.6F);
			}
			ofcancel.setDuration(300).start();
		}
		ofy.yBy(yOffset);

		ofy.xBy(xOffset);

		ofy.setDuration(300).start();
	}

	/**
	 * Translation is absolute and counted from the layout position set by positionOver. Forward
	 * moves by the window distance from from to to, and reverse moves toward the window's top-left
	 * corner; both shrink the overlay to nothing.
	 */
	public void animateFromTo(View from, View to, boolean reverse) {
		int[] fromPosition = new int[2];
		int[] toPosition = new int[2];

		from.getLocationInWindow(fromPosition);
		to.getLocationInWindow(toPosition);
		ViewPropertyAnimator ofx = this.animate();
		ofx.setListener(this);

		if (reverse) {
			ofx.translationX(-fromPosition[0]);
			ofx.translationY(-fromPosition[1]);
		} else {
			ofx.translationX(toPosition[0] - fromPosition[0]);
			ofx.translationY(toPosition[1] - fromPosition[1]);
		}

		ofx.scaleX(0);
		ofx.scaleY(0);
		ofx.setDuration(300).start();
	}

	public void animateCenterScale(float f) {
		ViewPropertyAnimator ofFolder = this.centerImage.animate();
		ofFolder.setListener(this);
		ofFolder.scaleX(f);
		ofFolder.scaleY(f);
		ofFolder.setDuration(300).start();
	}

	/**
	 * With reset true, the overlay moves by (first dimension minus folder name x, minus second
	 * dimension) and shrinks to 0.36. With reset false, it moves by the negated amounts and
	 * returns to full size, so the pair cancels out as long as the folder name stays put.
	 */
	public void animateToFolderName(View folderName, boolean reset) {
		float folderNameY = getResources().getDimension(
				R.dimen.drag_view_move_foldername_deltaX);
		float folderNameX = getResources().getDimension(
				R.dimen.drag_view_move_foldername_deltaY);
		int[] location = new int[2];
		folderName.getLocationInWindow(location);

		float translateX = folderNameY - location[0];
		float translateY = -folderNameX;
		if (!reset) {
			translateX = -translateX;
			translateY = -translateY;
		}

		ViewPropertyAnimator ofFolder = animate();
		ofFolder.setListener(this);

		if (reset) {
			ofFolder
					.scaleX(0.36F);
			ofFolder
					.scaleY(0.36F);
		} else {
			ofFolder.scaleX(1);
			ofFolder.scaleY(1);
		}

		ofFolder.xBy(translateX);
		ofFolder.yBy(translateY);
		ofFolder.setDuration(300).start();

	}

	/**
	 * Window coordinates become margins directly, so the overlay lines up with v only if its
	 * parent starts at the window's top-left, and the cast needs RelativeLayout parameters.
	 * Clearing translation and scale here gives the next animation a fresh start.
	 */
	public void positionOver(View v) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		int dragViewOffset = (int) getResources().getDimension(
				R.dimen.drag_view_offset);
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		lp.topMargin =pos[1]-  dragViewOffset;
		lp.leftMargin =pos[0] -  dragViewOffset;
		setTranslationX(0);
		setTranslationY(0);
		setLayoutParams(lp);
		setScaleX(1);
		setScaleY(1);
		centerImage.setScaleX(1);
		centerImage.setScaleY(1);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		animating = false;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}
