/*
 * Keeps one shared editing state for the launcher's icon grid, either the desktop pages or an open
 * folder, and carries out picking up, moving, foldering and uninstalling icons. Key and click
 * handlers call handleDragMove while an icon is held, onAppClick to pick it up, drop it or act on
 * it, and confirmMove to put views back and save. Views are shifted live page by page through
 * shiftCellsInPage and insertCellsInPage, while the AppInfo list is reordered only by applyMove or
 * the folder methods, after which assignGridPositions renumbers it. setPagedView must come first,
 * since nearly every method reads mPagedView and mContext. Changed positions go to T2LauncherDao
 * when mDirty is set.
 */
package com.renmetor.launcher.util;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.widget.AppIcon;
import com.renmetor.launcher.widget.ContainerView;
import com.renmetor.launcher.widget.FolderContent;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.MoveIndicator;
import com.renmetor.launcher.widget.PagedCellLayoutChildren;
import com.renmetor.launcher.widget.QspDialog;
import com.renmetor.launcher.widget.VerticalPagedView;
import com.altetro.alibs.app.PackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动控制器 <br />
 * 1、记录和恢复当前编辑的状态（移动、构建文件夹、激活编辑模式等）<br />
 * 2、处理在屏幕之间拖动应用图标时的位移关系<br />
 * 3、记录按编辑模式或移动模式下点击图标时的操作<br />
 * 4、加入应用到指定的文件夹<br />
 * 5、删除应用或文件夹（在退出文件夹或编辑模式的时候）<br />
 */
public class MoveController implements LayoutTransition.TransitionListener {
	/**
	 * Icons per desktop page; assignGridPositions lays out a desktop list as 5 per row, so a page
	 * is 3 rows.
	 */
	public static final int APP_COUNT_PER_PAGE = 15;

	/**
	 * The current mode decides what onAppClick, handleDragMove and confirmMove do; it starts as
	 * MODE_NORMAL.
	 */
	public static enum Mode {
		MODE_MOVE, MODE_MOVE_INTO_FOLDER, MODE_NEW_FOLDER, MODE_REMOVE_FROM_FOLDER, MODE_NORMAL, MODE_EDIT, MODE_UNINSTALL
	};

	/**
	 * Created on the first getInstance call and then shared, so whichever view last called
	 * setPagedView is the one acted on.
	 */
	private static MoveController mInst = null;

	private Context mContext;
	private Mode mMode = Mode.MODE_NORMAL;
	/**
	 * Set when positions changed; confirmMove saves the collected list and clears it.
	 */
	private boolean mDirty = false;
	private boolean mInFolder = false;
	/**
	 * Set when an item left a folder for the desktop list, so confirmMove also saves and refreshes
	 * the desktop pages.
	 */
	private boolean mAppsListChanged = false;
	/**
	 * Only stored and returned through its accessors.
	 */
	private boolean mbInTransition = false;
	/**
	 * Global index of the icon that should take focus when its layout transition ends; -1 means
	 * none.
	 */
	private int mPendingFocusIndex = -1;
	/**
	 * Global index (page * page size + index in page) where the held icon started; -1 when nothing
	 * is held.
	 */
	private int mOriginIndex = -1;
	/**
	 * Global index the held icon occupies after its last step; applyMove moves the data from
	 * mOriginIndex to here.
	 */
	private int mTargetIndex = -1;
	private VerticalPagedView mPagedView;
	/**
	 * Direction the held icon stepped to reach a folder in MODE_MOVE_INTO_FOLDER; used to step on
	 * or to go back.
	 */
	private Direct mDirection = Direct.NONE;
	/**
	 * Folder that addToFolder puts items into; cloneCell repoints it when that folder's view is
	 * cloned to another page.
	 */
	private FolderContent mFolderIcon;
	/**
	 * Set from outside; saveIfNeeded schedules the delayed database changes once and clears it.
	 */
	private boolean mNeedsSave = false;

	private MoveController() {

	}

	/**
	 * Lazily builds the one instance on first call.
	 */
	public static MoveController getInstance() {
		if (mInst == null) mInst = new MoveController();
		return mInst;
	}

	/**
	 * Must be called before the other methods; also decides mInFolder, which switches many
	 * branches to folder behaviour.
	 */
	public void setPagedView(VerticalPagedView pagedView) {
		mPagedView = pagedView;
		mContext = mPagedView.getContext();
		mInFolder = pagedView instanceof FolderPagedView;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOriginIndex(int originIndex) {
		mOriginIndex = originIndex;
	}

	public void setTargetIndex(int targetIndex) {
		mTargetIndex = targetIndex;
	}

	public void setNeedsSave(boolean needsSave) {
		mNeedsSave = needsSave;
	}

	public FolderContent getFolderIcon() {
		return mFolderIcon;
	}

	public void setFolderIcon(FolderContent folderIcon) {
		mFolderIcon = folderIcon;
	}
	
	/**
	 * Returns null for a null view so callers can skip list work.
	 */
	private ArrayList<AppInfo> getAppList(VerticalPagedView pagedView) {
		if (pagedView == null) return null;
		
		return pagedView.getAppsList();
	}

	/**
	 * 是否在文件夹中
	 * 
	 * @return
	 */
	public boolean isInFolder() {
		return mInFolder;
	}

	/**
	 * 是否在渐变过程中
	 * 
	 */
	public boolean isInTransition() {
		return mbInTransition;
	}
	
	public void setInTransition(boolean b) {
		mbInTransition = b;
	}

	/**
	 * 设置当前页ViewGroup的transitions<br/>
	 * 只当前的页面要有transitions的动画，起到偷天换日的目的。<br/>
	 * 否则页面切换的时候会怪怪的，好像有两份item一样。
	 * 
	 * @param pagedView
	 * @param bEnable
	 */
	public void setPageTransitions(VerticalPagedView pagedView, boolean bEnable) {
		// The current page keeps any transition it already has, so the listener is added only once
		// per layout.
		int currentPage = pagedView.getCurrentPage();
		for (int i = 0; i < pagedView.getPageCount(); i++) {
			ViewGroup layout = pagedView.getPageGroup(i);
			if (bEnable && i == currentPage) {
				LayoutTransition transitions = layout.getLayoutTransition();
				if (transitions == null) {
					transitions = new LayoutTransition();
					transitions.addTransitionListener(this);
					transitions.setDuration(300);
					// Removed views vanish at once while the remaining ones slide over 300 ms.
					transitions.setDuration(LayoutTransition.DISAPPEARING, 0);
					transitions.setStartDelay(LayoutTransition.DISAPPEARING, 0);
					transitions.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
					transitions.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
					layout.setLayoutTransition(transitions);
				}
			} else {
				// Every other page, and the current one when disabling, loses its transition.
				layout.setLayoutTransition(null);
			}
		}
	}

	/**
	 * 处理拖动过程中的位置迁移
	 * 
	 * @param pagedView
	 * @param moveIndicator
	 * @param currentPageLayout
	 * @param dragView
	 * @param direction
	 * @return
	 */
	public boolean handleDragMove(final VerticalPagedView pagedView, final MoveIndicator moveIndicator, final ViewGroup currentPageLayout, final AppIcon dragView, Direct direction) {
		// No arrow means no move that way; in MODE_NEW_FOLDER and MODE_EDIT the key is left for
		// normal handling, otherwise it is swallowed.
		if (!moveIndicator.isArrowShown(direction)) {
			if (mMode == Mode.MODE_NEW_FOLDER || mMode == Mode.MODE_EDIT) return false;
			
			return true;
		}

		// Each icon spans two cellX units, so a row holds half of getMaxAppCellCountX; with 10 and
		// 3 that is 5 per row and 15 per page.
		final int widthCount = pagedView.getMaxAppCellCountX() / 2;
		final int heightCount = pagedView.getMaxAppCellCountY();
		final int cellsPerPage = heightCount * pagedView.getMaxAppCellCountX() / 2;
		final int currentIndex = pagedView.getCurrentPage();
		// Global index: page 1, index 2 on a 15 page gives 17.
		int originIndex = dragView.index + currentIndex * cellsPerPage;
		boolean needsMove = true;

		// 在文件夹中，将拖动的图标移出文件夹范围时的处理
		
		if (dragView.cellY == 0 && mInFolder && direction == Direct.UP) {
			// In a folder, pressing UP on the top row begins taking the icon out of the folder
			// instead of moving it.
			return startRemoveFromFolder(moveIndicator, currentPageLayout, dragView);
		} else if (mMode == Mode.MODE_REMOVE_FROM_FOLDER && mInFolder && direction == Direct.DOWN) {
			return cancelRemoveFromFolder(moveIndicator, currentPageLayout, dragView);
		}

		// Page and slot come from the global index: 17 moved UP on the desktop gives 12, so page
		// 0, slot 12.
		int targetIndex = findTargetIndex(getAppList(pagedView), pagedView.getMaxAppCellCountX(), originIndex, direction);
		int targetPageIndex = targetIndex / cellsPerPage;
		int targetCardIndex = targetIndex % cellsPerPage;
		// Target icon read before anything moves, to spot a folder in the way.
		final AppIcon moveTo = (AppIcon) pagedView.getPageGroup(targetPageIndex).getChildAt(targetCardIndex);

		// The icon sits over a folder; this key decides whether it backs off, turns or passes
		// over.
		if (mMode == Mode.MODE_MOVE_INTO_FOLDER) {
			// Pressing back the way it came restores it to its own slot and ends the hover without
			// moving anything.
			if (direction == getOppositeDirection(mDirection)) {
				dragView.setAlpha(1);
				moveIndicator.animateOffset(dragView, direction, true);
				moveIndicator.showEdgeArrows(pagedView, dragView);
				mMode = Mode.MODE_MOVE;
				return true;
			} else if (direction != mDirection) {
				// A turn first steps onto the folder's slot, then turns: folder at 12 reached by
				// UP from 17, then RIGHT gives 13.
				targetIndex = findTargetIndex(getAppList(pagedView), pagedView.getMaxAppCellCountX(), originIndex, mDirection);
				targetIndex = findTargetIndex(getAppList(pagedView), pagedView.getMaxAppCellCountX(), targetIndex, direction);
				targetPageIndex = targetIndex / cellsPerPage;
				targetCardIndex = targetIndex % cellsPerPage;
			} else {
				// Same direction again: the indicator is already over the folder, so only the
				// slots are rearranged.
				needsMove = false;
			}

			moveIndicator.animateCenterScale(1.0f);
			mMode = Mode.MODE_MOVE;
		} else if (FolderContent.class.isInstance(moveTo) && !FolderContent.class.isInstance(dragView) && currentIndex == targetPageIndex) {
			// Stepping onto a folder on the same page hovers over it instead of swapping, unless
			// its screen is -1.
			if (-1 != ((AppInfo) moveTo.getTag()).screen) {
				mMode = Mode.MODE_MOVE_INTO_FOLDER;
				dragView.setAlpha(0.5f);
				moveIndicator.animateOffset(dragView, direction, false);
				moveIndicator.showEdgeArrows(pagedView, moveTo);
				moveIndicator.showArrow(direction);
				mFolderIcon = (FolderContent) moveTo;
				mDirection = direction;
				return true;
			}
		}

		// 处理跨页用户拖动
		AppIcon movedView = dragView;
		// The target is on another page, so a copy of the icon is placed there and the page
		// scrolls to it.
		if (targetPageIndex != currentIndex) {
			movedView = cloneCell(dragView, pagedView);
			final AppIcon moved = movedView;
			moveIndicator.hide();
			// The indicator is hidden while scrolling and shown over the copy once the scroll
			// ends; the listener then removes itself.
			pagedView.setPageMovingStateListener(new VerticalPagedView.PageMovingStateListener() {
				@Override
				public void onPageScrollStart() {
				}

				@Override
				public void onPageScrollEnd() {
					pagedView.getFocusView().setAnthorView(moved);
					moveIndicator.positionOver(moved);
					moveIndicator.show();
					pagedView.setPageMovingStateListener(null);
				}
			});

			pagedView.scrollToPage(targetPageIndex);
		} else if (needsMove) moveIndicator.animateOffset(dragView, direction, false);

		// Moving backwards: the icon leaves its page and the icons from the target up to its old
		// slot shift one to the right.
		if (originIndex > targetIndex) {
			pagedView.getPageGroup(currentIndex).removeView(dragView);
			movedView.index = targetCardIndex;
			movedView.cellX = movedView.index % widthCount * 2;
			movedView.cellY = movedView.index / widthCount;
			insertCells(movedView, originIndex, targetPageIndex);
		} else {
			// Moving forwards: the icons after it up to the target shift left, filling its old
			// slot, then it is added at the target.
			shiftCells(dragView, targetIndex + 1, currentIndex);

			movedView.index = targetCardIndex;
			movedView.cellX = movedView.index % widthCount * 2;
			movedView.cellY = movedView.index / widthCount;
			pagedView.getPageGroup(targetPageIndex).addView(movedView, movedView.index);
		}

		requestFocusLater(movedView);
		moveIndicator.showEdgeArrows(pagedView, movedView);

		// Only the target is kept; mOriginIndex stays where the icon was picked up, so applyMove
		// can do the whole move at once.
		mTargetIndex = targetIndex;
		return true;
	}

	/**
	 * Vertical steps move one row (half of xCount), horizontal steps one slot; other directions
	 * give -1.
	 */
	private int findTargetIndex(ArrayList<AppInfo> iconList, int xCount, int originIndex, Direct direction) {
		int targetIndex = -1;
		switch (direction) {
		case UP:
			targetIndex = originIndex - xCount / 2;
			break;
		case DOWN:
			targetIndex = originIndex + xCount / 2;
			break;
		case LEFT:
			targetIndex = originIndex - 1;
			break;
		case RIGHT:
			targetIndex = originIndex + 1;
			break;
		}

		// Capped at the last list index, so DOWN from 12 in a list of 16 gives 15 rather than 17.
		return Math.min(targetIndex, iconList.size() - 1);
	}

	/**
	 * Takes on the look of leaving the folder: icon half-transparent and only the DOWN arrow left
	 * to cancel.
	 */
	private boolean startRemoveFromFolder(MoveIndicator moveIndicator, ViewGroup currentPageLayout, AppIcon dragView) {
		mMode = Mode.MODE_REMOVE_FROM_FOLDER;
		mPagedView.getAppTipsView().hideTips();
		dragView.setAlpha(0.5f);

		moveIndicator.showAllArrows();
		moveIndicator.hideArrow(Direct.LEFT);
		moveIndicator.hideArrow(Direct.RIGHT);
		moveIndicator.hideArrow(Direct.UP);
		moveIndicator.animateToFolderName(dragView, true);

		return true;
	}

	/**
	 * Undoes startRemoveFromFolder: back to MODE_MOVE, full opacity, edge arrows and edit
	 * background restored.
	 */
	private boolean cancelRemoveFromFolder(MoveIndicator moveIndicator, ViewGroup currentPageLayout, AppIcon dragView) {
		mMode = Mode.MODE_MOVE;
		mPagedView.getAppTipsView().setFolderNameAndBackground(null, R.drawable.home_edit_bg);
		mPagedView.getAppTipsView().updateTips(mMode, mInFolder, null);
		dragView.setAlpha(1.0f);
		moveIndicator.showEdgeArrows(mPagedView, dragView);

		moveIndicator.animateToFolderName(dragView, false);
		return true;
	}

	/**
	 * 请求焦点
	 * 
	 * @param view
	 */
	public void requestFocusLater(final View view) {
		// Posted so focus is requested after the current layout pass has placed the view.
		mPagedView.post(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
			}
		});
	}

	/**
	 * 设置编辑状态
	 * 
	 */
	public void setEditState(boolean bEdit) {
		// Edit marks go on app icons only; folders are skipped.
		for (int i = 0; i < mPagedView.getPageCount(); i++) {
			PagedCellLayoutChildren layout = (PagedCellLayoutChildren) mPagedView.getPageGroup(i);
			for (int cnt = 0; cnt < layout.getChildCount(); cnt++) {
				View child = layout.getChildAt(cnt);
				if (child instanceof AppIcon && !(child instanceof FolderContent)) {
					AppIcon appIcon = (AppIcon) child;
					if (bEdit) appIcon.showEdit();
					else appIcon.hideEdit();
				}
			}
		}
	}

	/**
	 * Every child is cast to AppIcon, so pages must hold only icons.
	 */
	public void setAllSelected(boolean bSelected) {
		for (int i = 0; i < mPagedView.getPageCount(); i++) {
			PagedCellLayoutChildren layout = (PagedCellLayoutChildren) mPagedView.getPageGroup(i);
			for (int cnt = 0; cnt < layout.getChildCount(); cnt++) {
				AppIcon child = (AppIcon) layout.getChildAt(cnt);
				// Selecting marks all folders, but among apps only those that cannot be
				// uninstalled.
				if (bSelected) {
					if (child instanceof FolderContent) {
						((FolderContent) child).setFolderSelected(true);
					} else {
						// Dims what cannot be uninstalled: system apps (isSystemApp, as the grid and the app
						// menu test it; isInstalled held for every installed app) and the launcher itself.
						boolean bUninstall = PackageUtil.isSystemApp(mContext, child.getPkgName()) || child.packageName.equals(mContext.getPackageName());
						// The flag is true for apps that may not be uninstalled, which are the
						// ones marked here.
						if (bUninstall) child.setSelectedState(true, false);
					}
				} else {
					if (child instanceof FolderContent) {
						((FolderContent) child).setFolderSelected(false);
					} else {
						child.setSelectedState(false, false);
					}
				}
			}
		}
	}

	/**
	 * App图标被点击时的处理
	 * 
	 * @param view
	 * @return
	 */
	public boolean onAppClick(View view) {
		// Returns whether the click was handled here; false lets the caller treat it as a plain
		// click.
		boolean bConsumed = false;
		final AppIcon appIcon = (AppIcon) view;

		switch (mMode) {
		// Picks up the icon: the indicator centres on it and the focus highlight is turned off
		// while it is held.
		case MODE_EDIT:
			mMode = Mode.MODE_MOVE;
			mPagedView.getMoveIndicator().setCenterView(appIcon).showEdgeArrows(mPagedView, appIcon).show();
			mPagedView.getFocusView().setHighlightEnabled(false);
			mPagedView.getAppTipsView().updateTips(mMode, mInFolder, null);

			// The page size of the view the icon is in (15 on the desktop, 12 in a folder), as
			// handleDragMove computes it.
			mOriginIndex = appIcon.index + mPagedView.getCurrentPage()
					* (mPagedView.getMaxAppCellCountX() * mPagedView.getMaxAppCellCountY() / 2);
			// Picking up always consumes the click.
			bConsumed = true;

			break;
		case MODE_MOVE:
			// Drops the held icon: the data list is reordered to match the views, and mDirty leads
			// the next confirmMove to save it.
			bConsumed = true;
			mMode = Mode.MODE_EDIT;
			applyMove(appIcon);
			mPagedView.getMoveIndicator().hide();
			mPagedView.getFocusView().setHighlightEnabled(true);
			mPagedView.getAppTipsView().updateTips(mMode, mInFolder, null);

			// Nothing is held after a drop, so both indices go back to -1.
			mTargetIndex = mOriginIndex = -1;
			mDirty = true;
			break;
		case MODE_UNINSTALL:
			bConsumed = true;

			// Folders are never uninstalled; the tip is shown only when the folder's screen is not
			// -1.
			if (appIcon instanceof FolderContent) {
				if (-1 != ((AppInfo) appIcon.getTag()).screen)
				    ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.uninstall_tip_folder), Toast.LENGTH_LONG).show();
				break;
			}
			
			// System apps and the launcher itself are refused (isSystemApp, as the grid tests it;
			// isInstalled refused every installed app).
			if (PackageUtil.isSystemApp(mContext, appIcon.packageName) || mContext.getPackageName().equals(appIcon.packageName)) {
			    ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.uninstall_tip), Toast.LENGTH_LONG).show();
				break;
			}
			
			ArrayList<AppInfo> iconList = getAppList(mPagedView);
			// Uninstalling the last app in a folder goes through a confirm dialog first.
			if (null != iconList && mInFolder && iconList.size() == 1) {
				final QspDialog dialog = createRemoveDialog(view, (FolderPagedView) mPagedView);
				dialog.setTitle(R.string.uninstall_dialog_title);
				dialog.setMessage(R.string.uninstall_dialog_message);
				dialog.show();
			} else {
				PackageUtil.uninstall(mContext, appIcon.packageName);
			}
			break;
		case MODE_NEW_FOLDER:
		    // While filling the folder that is open, clicking an item takes it back out.
		    if (isCurrentFolderShown()) {
		        bConsumed = true;
		        removeFromFolder(view, (FolderPagedView) mPagedView, false);
		        mAppsListChanged = true;
		        break;
		    }
		    
			// FAIL consumes the click, OPEN_FOLDER leaves it unhandled so the folder can open,
			// SUCCESS also marks data to save.
			ReturnCode ret = addToFolder(appIcon, false);
			if (ret == ReturnCode.FAIL) {
				bConsumed = true;
			} else if (ret == ReturnCode.OPEN_FOLDER) {
				bConsumed = false;
			} else if (ret == ReturnCode.SUCCESS) {
				bConsumed = true;
				mDirty = true;
			}
			
			break;
		case MODE_MOVE_INTO_FOLDER:
			bConsumed = true;

			// Dropping onto the hovered folder; its children are renumbered and saved right away,
			// the current list later.
			if (addToFolder(appIcon, false) == ReturnCode.SUCCESS) {
				mPagedView.getMoveIndicator().hide();
				ArrayList<AppInfo> iconsList = ((AppInfo) mFolderIcon.getTag()).children;
				assignGridPositions(iconsList);
				T2LauncherDao.getInstance(mContext).saveItemPositions(iconsList);

				assignGridPositions(getAppList(mPagedView));
				mMode = Mode.MODE_EDIT;
				mOriginIndex = mTargetIndex = -1;
				mDirty = true;
			} else {
				// The folder refused the item, so it slides back to its own slot and stays held.
				restoreDragView(view);
				mMode = Mode.MODE_MOVE;
			}
			break;
		case MODE_REMOVE_FROM_FOLDER:
			// Taking the item out of the folder changes the desktop list too, hence
			// mAppsListChanged.
			bConsumed = true;
			removeFromFolder(view, (FolderPagedView) mPagedView, false);
			mPagedView.getAppTipsView().updateTips(mMode, mInFolder, null);

			mOriginIndex = mTargetIndex = -1;
			mAppsListChanged = true;
			mDirty = true;
			break;
		}

		return bConsumed;
	}

	/**
	 * Slides the icon back the opposite way from mDirection and restores its opacity and arrows.
	 */
	private void restoreDragView(View dragView) {
		Direct direction = null;
		switch (mDirection) {
		case UP:
			direction = Direct.DOWN;
			break;
		case DOWN:
			direction = Direct.UP;
			break;
		case LEFT:
			direction = Direct.RIGHT;
			break;
		case RIGHT:
			direction = Direct.LEFT;
			break;
		}

		dragView.setAlpha(1f);
		mPagedView.getMoveIndicator().animateOffset(dragView, direction, true);
		mPagedView.getMoveIndicator().showEdgeArrows(mPagedView, (AppIcon) dragView);
	}

	/**
	 * UP and DOWN, LEFT and RIGHT swap; NONE and ALL give NONE.
	 */
	private Direct getOppositeDirection(Direct direction) {
		Direct opposite = Direct.NONE;
		switch (direction) {
		case UP:
			opposite = Direct.DOWN;
			break;
		case DOWN:
			opposite = Direct.UP;
			break;
		case LEFT:
			opposite = Direct.RIGHT;
			break;
		case RIGHT:
			opposite = Direct.LEFT;
			break;
		}

		return opposite;
	}

	/**
	 * 从文件夹删除
	 * 
	 * @param dragView
	 */
	public void removeFromFolder(View dragView, FolderPagedView pagedView, boolean bAfterOpen) {
		// Nothing happens without a list.
		ArrayList<AppInfo> ftList = getAppList(pagedView);
		if (ftList == null) return;

		// Taking the last item out of a folder asks for confirmation first.
		if (ftList.size() == 1 && !bAfterOpen && mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
			final QspDialog dialog = createRemoveDialog(dragView, pagedView);
			dialog.setTitle(R.string.removed_dialog_title);
			dialog.setMessage(R.string.removed_dialog_message);
			dialog.show();
		} else {

			AppIcon appIcon = (AppIcon) dragView;
			AppInfo appInfo = (AppInfo) dragView.getTag();
			FolderContent currentFolder = pagedView.getCurrentShow();
			
			if (mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
				pagedView.getAppTipsView().setFolderNameAndBackground(null, R.drawable.home_edit_bg);
				pagedView.getMoveIndicator().hide();
			}
			
			// Passing 0 shifts everything after the item on page 0 to the list end, removing its
			// view.
			shiftCells(appIcon, 0, 0);
			getAppList(pagedView).remove(appInfo);
			assignGridPositions(getAppList(pagedView));
			// The folder icon's thumbnails are rebuilt from the shortened list.
			currentFolder.clear();
			currentFolder.updateIcons(getAppList(pagedView));
			
			// The item reappears on the desktop right after the folder.
			moveFolderItem(pagedView.getAppsCustomizePagedView(), dragView, pagedView.getCurrentShow(), false);
			// While building a new folder, an emptied folder closes.
			if (mMode == Mode.MODE_NEW_FOLDER && getAppList(pagedView).size() == 0) pagedView.closeFolder(false);
		}
	}

	/**
	 * 从文件夹删除，可能会跨页面
	 * 
	 * @param pagedView
	 * @param dragView
	 * @param currentFolder
	 * @param isNewFolder
	 */
	public void moveFolderItem(AppsCustomizePagedView pagedView, View dragView, FolderContent currentFolder, boolean isNewFolder) {
		// Builds a desktop icon for an item leaving a folder; with isNewFolder it takes the
		// folder's place, otherwise the slot after it.
		AppIcon appIcon = (AppIcon) dragView;
		AppInfo appInfo = (AppInfo) dragView.getTag();
		AppInfo folderInfo = (AppInfo) currentFolder.getTag();
		AppIcon movedView = new AppIcon(mContext);

		PagedCellLayoutChildren currentLayout = (PagedCellLayoutChildren) pagedView.getPageGroup(pagedView.getCurrentPage());
		
		if (mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
			mMode = Mode.MODE_EDIT;
			pagedView.getMoveIndicator().hide();
		}
		
		movedView.copyFrom(appIcon);
		// -100 is the container value assignGridPositions treats as the desktop.
		appInfo.container = -100;
		movedView.setTag(appInfo);
		movedView.setOnKeyListener(pagedView);
		// Replacing the folder: same slot, same rank as the folder.
		if (isNewFolder) {
			movedView.index = currentFolder.index;
			movedView.cellX = currentFolder.cellX;
			movedView.cellY = currentFolder.cellY;
			appInfo.rank = getAppList(pagedView).indexOf(folderInfo);
		} else {
			// Slot after the folder, wrapping within the page: folder at 3 gives 4 (cellX 8, cellY
			// 0); folder at 14 of 15 gives 0.
			movedView.index = (currentFolder.index + 1) % (pagedView.getMaxAppCellCountX() * pagedView.getMaxAppCellCountY() / 2);
			movedView.cellX = movedView.index % (pagedView.getMaxAppCellCountX() / 2) * 2;
			movedView.cellY = movedView.index / (pagedView.getMaxAppCellCountX() / 2);
			appInfo.rank = getAppList(pagedView).indexOf(folderInfo) + 1;
		}
		
		if (isNewFolder) {
			// The folder view and its record go; exitEditMode ends editing on the desktop.
			currentLayout.removeView(currentFolder);
			currentLayout.addView(movedView, movedView.index);
			movedView.requestFocus();
			pagedView.getFocusView().setHighlightEnabled(true);
			getAppList(pagedView).remove(folderInfo);
			T2LauncherDao.getInstance(mContext).deleteItem(folderInfo);
			pagedView.exitEditMode();
		} else {
			// Slot 0 means the item spills to the next page, which is created when the current
			// page is the last.
			if (movedView.index == 0) {
				if (pagedView.getCurrentPage() == pagedView.getPageCount() - 1) {
					ContainerView container = new ContainerView(mContext);
					pagedView.addView(container);
					container.setIcon(movedView);
				} else {
					// Fromindex 0 means up to the list end, so every later icon shifts right by
					// one.
					insertCellsInPage(pagedView, movedView, 0, pagedView.getCurrentPage() + 1);
				}
			} else {
				insertCellsInPage(pagedView, movedView, 0, pagedView.getCurrentPage());
			}
		}
		// The data is inserted only after the views, since the shifts above read the old list
		// size.
		getAppList(pagedView).add(appInfo.rank, appInfo);
		assignGridPositions(getAppList(pagedView));
		
		// Replacing a folder saves at once and clears both flags, as nothing is left pending.
		if (isNewFolder) {
		    T2LauncherDao.getInstance(mContext).saveItemPositions(getAppList(pagedView));
		    mDirty = mAppsListChanged = false;
		}
	}

	/**
	 * 设置拖动Item的位移
	 * 
	 * @param dragView
	 */
	private void applyMove(View dragView) {
		// Nothing to do when the icon never moved or nothing was picked up.
		if (mOriginIndex == mTargetIndex || mOriginIndex == -1 || mTargetIndex == -1) return;

		ArrayList<AppInfo> iconList = getAppList(mPagedView);
		if (iconList != null) {
			// Remove then insert at the target: [a,b,c,d,e,f] from 2 to 5 gives [a,b,d,e,f,c].
			iconList.add(mTargetIndex, iconList.remove(mOriginIndex));
			assignGridPositions(iconList);
		}
	}
	
	/**
	 * Returns whether the key was handled; positions are saved at the end only when mDirty is set.
	 */
	public boolean confirmMove(View dragView) {
		boolean bConsumed = false;
		ArrayList<AppInfo> infos = null;
		switch (mMode) {
		case MODE_REMOVE_FROM_FOLDER:
		    // No break: after restoring opacity it goes on exactly as in edit and move mode.
		    dragView.setAlpha(1);
		case MODE_EDIT:
		case MODE_MOVE:
			// Puts any moved views back to match the unchanged data list; indices of -1 leave the
			// views as they are.
			finishMove(mOriginIndex, mTargetIndex);
			bConsumed = true;
			infos = new ArrayList<AppInfo>();
			infos.addAll(getAppList(mPagedView));
			// Items taken out of the folder changed the desktop list, which is saved alongside and
			// redrawn.
			if (mInFolder && mAppsListChanged) {
				infos.addAll(getAppList(((FolderPagedView) mPagedView).getAppsCustomizePagedView()));
				((FolderPagedView) mPagedView).getAppsCustomizePagedView().refreshPages();
				mAppsListChanged = false;
			}
			
			if (mInFolder) {
				((FolderPagedView) mPagedView).getCurrentShow().clear();
				((FolderPagedView) mPagedView).getCurrentShow().setIcons(getAppList(mPagedView));
			}
			
			// Nothing is held any more.
			mTargetIndex = mOriginIndex = -1;
			break;
		case MODE_MOVE_INTO_FOLDER:
		    dragView.setAlpha(1);
			// The hovering icon returns to its data slot as well.
			finishMove(mOriginIndex, mTargetIndex);
			bConsumed = true;
			mTargetIndex = mOriginIndex = -1;
			infos = getAppList(mPagedView);
			break;
		case MODE_NEW_FOLDER:
		    bConsumed = false;
			AppInfo info = (AppInfo) mFolderIcon.getTag();
			// A folder left without children on the desktop is removed, and deleted from the
			// database only if the list changed.
			if (info.children.size() == 0 && !mInFolder) {
				removeFolderIcon(mFolderIcon, mAppsListChanged);
			}
			
			// Marked dirty when the list changed or on the desktop.
			if (mAppsListChanged || !mInFolder) {
				mDirty = true;
				mAppsListChanged = false;
			}

			// The shown folder is the one being filled, so nothing is saved yet.
			if (isCurrentFolderShown()) {
				mDirty = false;
			}

			// Current list and, on the desktop, the folder's children are renumbered and saved
			// together.
			if (mDirty) {
				infos = new ArrayList<AppInfo>();
				assignGridPositions(getAppList(mPagedView));
				infos.addAll(getAppList(mPagedView));

				if (!mInFolder) {
					assignGridPositions(info.children);
					infos.addAll(info.children);

					// Grayed background on the folder once building ends on the desktop.
					mFolderIcon.setBg(R.drawable.bg_home_app_grayed);
				}
			}
			
			// On the desktop, building ends here with edit marks removed; in a folder the key
			// stays unhandled.
			if (!mInFolder) {
			    setEditState(false);
			    bConsumed = true;
			}
			
			break;
		case MODE_UNINSTALL:
			bConsumed = true;
			// Leaving uninstall clears every selection.
			setAllSelected(false);
			break;
		}
		
		// infos stays null unless a branch above filled it while mDirty was set.
		if (mDirty) {
			T2LauncherDao.getInstance(mContext).saveItemPositions(infos);
			mDirty = false;
		}

		return bConsumed;
	}

	/**
	 * Moves the icon now at toIndex back to fromIndex, mirroring handleDragMove, so views match
	 * the data order again.
	 */
	private void finishMove(int fromIndex, int toIndex) {
		final int xCount = mPagedView.getMaxAppCellCountX();
		final int yCount = mPagedView.getMaxAppCellCountY();
		final int cellInPage = xCount * yCount / 2;
		int targetPageIndex = toIndex / cellInPage;
		int targetCardIndex = toIndex % cellInPage;
		// The icon to return, looked up on its current page.
		AppIcon other = (AppIcon) mPagedView.getPageGroup(targetPageIndex).getChildAt(targetCardIndex);
		int fromPageIndex = fromIndex / cellInPage;
		int toPageIndex = toIndex / cellInPage;

		// Folder pages drop their transitions; the desktop gets its highlight back.
		if (mInFolder) setPageTransitions(mPagedView, false);
		else mPagedView.getFocusView().setHighlightEnabled(true);
		
		if (fromIndex == toIndex || fromIndex == -1 || toIndex == -1) return;

		AppIcon movedView = other;
		// Different pages: a copy goes back to the origin page, which is scrolled into view.
		if (fromPageIndex != toPageIndex) {
			movedView = cloneCell(other, mPagedView);
			mPagedView.scrollToPage(fromPageIndex);
		}

		// It moved forwards, so it leaves the target page and the icons from the origin to the
		// target shift right.
		if (toIndex > fromIndex) {
			movedView.index = fromIndex % cellInPage;
			movedView.cellX = movedView.index % (xCount / 2) * 2;
			movedView.cellY = movedView.index / (xCount / 2);
			mPagedView.getPageGroup(toPageIndex).removeView(other);
			insertCells(movedView, toIndex, fromPageIndex);
		} else {
			// It moved backwards, so the icons after it up to the origin shift left and it is
			// added back at the origin.
			shiftCells(other, fromIndex + 1, toPageIndex);
			movedView.index = fromIndex % cellInPage;
			movedView.cellX = movedView.index % (xCount / 2) * 2;
			movedView.cellY = movedView.index / (xCount / 2);
			mPagedView.getPageGroup(fromPageIndex).addView(movedView, movedView.index);
		}

		// No transition-driven focus is left pending; the desktop focuses the icon directly.
		mPendingFocusIndex = -1;
		if (!mInFolder) {
			mPagedView.getFocusView().setHighlightEnabled(true);
			requestFocusLater(movedView);
		}
	}

	/**
	 * Removes a folder's view and data; the database record goes only with removeFromDb.
	 */
	public void removeFolderIcon(FolderContent removedFolder, boolean removeFromDb) {
		AppInfo folderInfo = (AppInfo) removedFolder.getTag();
		int pageIndex = mPagedView.indexOfPage((View) removedFolder.getParent());
		if (mPagedView.getCurrentPage() != pageIndex) mPagedView.scrollToPage(pageIndex);
		mPagedView.getFocusView().setVisibility(View.GONE);
			
		// The folder's page is scrolled into view and the icons after the folder close the gap.
		shiftCells(removedFolder, 0, pageIndex);

		ArrayList<AppInfo> iconList = getAppList(mPagedView);
		if (iconList != null) {
			iconList.remove(folderInfo);
			if (removeFromDb) T2LauncherDao.getInstance(mContext).deleteItem(folderInfo);
		}
	}

	/**
	 * 在当前页左迁拖动开始位置的Item
	 * 
	 * @param pagedView
	 * @param dragView
	 *            拖动的View
	 * @param originIndex
	 *            左移到此位置为止，为0时取列表长度
	 * @param currentIndex
	 */
	public void shiftCellsInPage(VerticalPagedView pagedView, AppIcon dragView, int originIndex, int currentIndex) {
		// Removes dragView and shifts every icon after it one slot left, up to originIndex,
		// carrying icons back across page boundaries.
		final int xCount = pagedView.getMaxAppCellCountX();
		final int yCount = pagedView.getMaxAppCellCountY();
		final int cellsPerPage = xCount * yCount / 2;
		final int pageCount = pagedView.getPageCount();
		ViewGroup pageLayout = pagedView.getPageGroup(currentIndex);
		// 0 stands for the list size, so the shift runs to the end of the list.
		if (originIndex == 0) originIndex = getAppList(pagedView).size();
		// Outside MODE_MOVE, focus is moved to a neighbour; in MODE_MOVE no focus work is done.
		mPendingFocusIndex = mMode == Mode.MODE_MOVE ? -1 : dragView.index + currentIndex * cellsPerPage;

		if (mPendingFocusIndex != -1) {
			// The icon is the last one, so focus goes to the one before it.
			if (dragView.index + currentIndex * cellsPerPage == originIndex - 1) {
				--mPendingFocusIndex;

				pageLayout.removeView(dragView);
				// If its page became empty, the last page is dropped and focus moves to the page
				// before.
				if (pageLayout.getChildCount() == 0 && pageCount > 1) {
					pagedView.scrollToPage(currentIndex - 1);
					pagedView.removeViewAt(pageCount - 1);
					pagedView.refreshIndicator();
					// From 15 (first on page 1) this gives 14, then 10 with rows of 5.
					mPendingFocusIndex = mPendingFocusIndex - (xCount / 2 - 1);
					pageLayout = pagedView.getPageGroup(currentIndex - 1);
				}

				if (pageLayout.getChildCount() > 0) {
					mPagedView.getFocusView().setHighlightEnabled(true);
					requestFocusLater(pagedView.getPageGroup(mPendingFocusIndex / cellsPerPage).getChildAt(mPendingFocusIndex % cellsPerPage));
					mPendingFocusIndex = -1;
				}
			} else {
				// Not the last: a focused icon hands focus to its right neighbour, or its left one
				// at the end of the page.
				if (dragView.hasFocus()) {
					pagedView.getFocusView().setHighlightEnabled(false);
					int targetIndex = dragView.index == pageLayout.getChildCount() - 1 ? dragView.index - 1 : dragView.index + 1;
					requestFocusLater(pageLayout.getChildAt(targetIndex));
				}
			}
		}

		int index = dragView.index + currentIndex * cellsPerPage;
		AppIcon replacedView = dragView;
		int targetPageIndex = currentIndex;
		ViewGroup replacedLayout;
		// Each pass moves one later icon left; e.g. removing 13 of 20 on 15-slot pages moves 14 to
		// 13, carries 15 to 14 on page 0, then 16–19 left.
		while (index + 1 < originIndex) {
			replacedLayout = pageLayout;
			// Crossing into the next page's first slot switches to that page.
			if (++index % cellsPerPage == 0 && replacedView.index != 0) {
				++targetPageIndex;
				replacedLayout = pagedView.getPageGroup(targetPageIndex);
			}

			replacedView = (AppIcon) replacedLayout.getChildAt(index % cellsPerPage);
			// A row-start icon wraps to the last column of the row above.
			if (index % (xCount / 2) == 0) {
				replacedView.index -= 1;
				replacedView.cellX = xCount - 2;
				replacedView.cellY -= 1;
			} else {
				replacedView.index -= 1;
				replacedView.cellX -= 2;
			}

			// A page-start icon moves to the last slot of the previous page as a copy; the
			// original is removed on a later pass.
			if (index % cellsPerPage == 0) {
				replacedView.index = cellsPerPage - 1;
				replacedView.cellX = xCount - 2;
				replacedView.cellY = yCount - 1;
				AppIcon movedView = cloneCell(replacedView, pagedView);

				// On the drag page the drag view makes room; on later pages the stale original at
				// slot 0 does.
				if (targetPageIndex - 1 == currentIndex) pageLayout.removeView(dragView);
				else pageLayout.removeViewAt(0);
				pageLayout.addView(movedView, movedView.index);
			}

			// Last pass: any view left behind is removed.
			if (index + 1 == originIndex) {
				// A final page holding only the carried icon is dropped outright, outside
				// MODE_MOVE.
				if (index % cellsPerPage == 0 && replacedLayout.getChildCount() == 1 && mMode != Mode.MODE_MOVE) {
					pagedView.removeViewAt(pageCount - 1);
					pagedView.refreshIndicator();
				} else {
					if (currentIndex == targetPageIndex) {
						// endViewTransition detaches the view at once instead of waiting for its
						// disappear animation.
						replacedLayout.removeView(dragView);
						replacedLayout.endViewTransition(dragView);
					} else {
						replacedLayout.removeViewAt(0);
					}
				}
			}

			pageLayout = replacedLayout;
		}
	}

	/**
	 * 在当前页左迁拖动开始位置的Item
	 * 
	 * @param dragView
	 *            拖动的View
	 * @param originIndex
	 *            左移到此位置为止，为0时取列表长度
	 * @param currentIndex
	 */
	public void shiftCells(AppIcon dragView, int originIndex, int currentIndex) {
	    shiftCellsInPage(mPagedView, dragView, originIndex, currentIndex);
	}

	/**
	 * 从当前位置右迁后面所有的item
	 * 
	 * @param dragView
	 * @param fromIndex
	 *            从此位置开始被拖的View，后面的item全部右移
	 * @param toIndex
	 *            目标页
	 */
	private void insertCells(AppIcon dragView, int fromIndex, int toIndex) {
	    insertCellsInPage(mPagedView, dragView, fromIndex, toIndex);
	}

	/**
	 * 从当前位置右迁后面所有的item
	 * 
	 * @param pagedView
	 *            分页容器
	 * @param dragView
	 * @param fromIndex
	 *            从此位置开始被拖的View，后面的item全部右移
	 * @param toIndex
	 *            目标页
	 */
	private void insertCellsInPage(VerticalPagedView pagedView, AppIcon dragView, int fromIndex, int toIndex) {
		// Inserts dragView at its slot on page toIndex and pushes every later icon one slot right
		// up to fromIndex, spilling into the next pages.
		final int xCount = pagedView.getMaxAppCellCountX();
		final int yCount = pagedView.getMaxAppCellCountY();
		final int CELL_IN_PAGE = xCount * yCount / 2;
		final int pageCount = pagedView.getPageCount();
		ViewGroup pageLayout = pagedView.getPageGroup(toIndex);
		// 0 stands for the list size, so the push runs to the end of the list.
		if (fromIndex == 0) fromIndex = getAppList(pagedView).size();

		// A slot just after the page's last child is filled by appending.
		if (dragView.index == pageLayout.getChildCount()) {
			pageLayout.addView(dragView);
		}

		int index = dragView.index + toIndex * CELL_IN_PAGE;
		ViewGroup replacedLayout;
		AppIcon replacedView = null;
		AppIcon movedView = null;

		boolean toNext = false;
		int targetPageIndex = toIndex;
		// E.g. the icon from 15 put at 14 of page 0, fromIndex 15: the old 14 wraps to row 3, is
		// removed, and a copy opens page 1.
		while (index < fromIndex) {
			replacedLayout = pageLayout;
			if (toNext) {
				++targetPageIndex;
				replacedLayout = pagedView.getPageGroup(targetPageIndex);
				toNext = false;
			}
			
			replacedView = (AppIcon) replacedLayout.getChildAt(index % CELL_IN_PAGE);
			// The last column wraps to the start of the next row.
			if (index % (xCount / 2) == (xCount / 2 - 1)) { // 换行
				replacedView.index += 1;
				replacedView.cellX = 0;
				replacedView.cellY += 1;
			} else {
				replacedView.index += 1;
				replacedView.cellX += 2;
			}

			// The last slot of a page overflows to slot 0 of the next page.
			if (index % CELL_IN_PAGE == CELL_IN_PAGE - 1) { // 换页
				replacedView.index = 0;
				replacedView.cellX = 0;
				replacedView.cellY = 0;
				replacedLayout.removeView(replacedView);

				// The freed slot takes the dragged view on the first page, or the copy carried
				// from the page before.
				if (targetPageIndex == toIndex) replacedLayout.addView(dragView, dragView.index);
				else replacedLayout.addView(movedView, 0);

				// Copy of the overflowing icon, carried to the next page.
				movedView = cloneCell(replacedView, pagedView);
				toNext = true;
			}

			// Last pass: the remaining view still to place is added.
			if (index == fromIndex - 1) {
				// Overflow past the last page opens a new page holding the carried copy.
				if (toNext && targetPageIndex == pageCount - 1) { // 新增一页
				    ContainerView container = new ContainerView(pagedView.getContext());
					pagedView.addView(container);
					container.setIcon(movedView);
					
					if (!mInFolder) pagedView.refreshIndicator();
				} else {
					// No overflow on the target page: the dragged view just goes into its slot.
					if (!toNext && toIndex == targetPageIndex) {
						replacedLayout.addView(dragView, dragView.index);
					} else {
						// The carried copy goes to slot 0 of the following page.
						if (toNext) replacedLayout = pagedView.getPageGroup(targetPageIndex + 1);
						replacedLayout.addView(movedView, 0);
					}
				}
			}

			++index;
			pageLayout = replacedLayout;
		}
	}

	@Override
	public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
	}

	@Override
	public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
		// Focus waits for a layout transition so it lands on an icon that has finished moving.
		if (mPendingFocusIndex != -1) {
			finishPendingFocus(transition, container, view, transitionType, mPendingFocusIndex);
		}
	}
	
	/**
	 * Focuses the icon at the pending index only when the transition that ended belongs to it;
	 * other transitions leave it pending.
	 */
	private void finishPendingFocus(LayoutTransition transition, ViewGroup container, View view, int transitionType, int pendingFocusIndex) {
		final int cellCountInPage = mPagedView.getMaxAppCellCountX() * mPagedView.getMaxAppCellCountY() / 2;
		final int targetPageIndex = pendingFocusIndex / cellCountInPage;
		final int targetCardIndex = pendingFocusIndex % cellCountInPage;
		final View needFocus = mPagedView.getPageGroup(targetPageIndex).getChildAt(targetCardIndex);
		if (needFocus == view) {
			requestFocusLater(needFocus);
			mPagedView.getFocusView().setAnthorView(needFocus);
			mPagedView.getFocusView().setHighlightEnabled(true);
			mPendingFocusIndex = -1;
		} 
	}

	/**
	 * Result of addToFolder, read by onAppClick to decide whether the click is consumed.
	 */
	public static enum ReturnCode {
		SUCCESS, FAIL, OPEN_FOLDER
	}

	/**
	 * Arrow directions; NONE means no direction, ALL is passed to hide every arrow.
	 */
	public enum Direct {
		UP, DOWN, LEFT, RIGHT, NONE, ALL
	};

	/**
	 * 加入到指定的文件夹
	 * 
	 * @param dragView
	 * @return
	 */
	public ReturnCode addToFolder(View dragView, boolean bAfterOpen) {
		// Adds dragView's item to mFolderIcon; bAfterOpen skips the animation and list removal
		// used when the item is still in the grid.
		AppIcon appIcon = (AppIcon) dragView;
		AppInfo appInfo = (AppInfo) dragView.getTag();
		AppInfo folderInfo = (AppInfo) mFolderIcon.getTag();
		ReturnCode code = ReturnCode.FAIL;

		// A folder holds at most 12 items, the size of one folder page.
		if (folderInfo.children.size() == 12 && dragView != mFolderIcon) {
		    ToastUtil.makeText(mContext, R.string.folder_full, Toast.LENGTH_SHORT).show();
		    code = ReturnCode.FAIL;
		} else if (appInfo.itemType == 2) {
			// Items with itemType 2 are not added: the empty folder being built clicked itself
			// gives FAIL, otherwise OPEN_FOLDER.
			code = (dragView == mFolderIcon && folderInfo.children.size() == 0) ? ReturnCode.FAIL : ReturnCode.OPEN_FOLDER;
		} else {
			ArrayList<AppInfo> iconList = getAppList(mPagedView);

			// The last item of an open folder needs the confirm dialog; the result stays FAIL.
			if (iconList.size() == 1 && mInFolder && !bAfterOpen) {
				final QspDialog dialog = createRemoveDialog(dragView, (FolderPagedView) mPagedView);
				dialog.setTitle(R.string.removed_dialog_title);
				dialog.setMessage(R.string.removed_dialog_message);
				dialog.show();
			} else {
				// The folder's database record is written when it gets its first child.
				if (folderInfo.children.size() == 0) {
					T2LauncherDao.getInstance(mContext).insertItem(folderInfo);
				}

				// The icon flies to the folder and its slot is closed by shifting the rest left.
				if (!bAfterOpen) {
					mPagedView.getMoveIndicator().setCenterView(dragView).hideArrow(Direct.ALL).show();
					mPagedView.getMoveIndicator().animateFromTo(dragView, mFolderIcon, mInFolder);
					shiftCells(appIcon, 0, mPagedView.getCurrentPage());
					if (iconList != null) iconList.remove(appInfo);
				}

				// The item is now owned by the folder, recorded through container and the children
				// list.
				mFolderIcon.addItem(appInfo);
				appInfo.container = folderInfo.id;
				folderInfo.children.add(appInfo);

				if (mInFolder) {
					((FolderPagedView) mPagedView).getCurrentShow().clear();
					((FolderPagedView) mPagedView).getCurrentShow().updateIcons(getAppList(mPagedView));
				}

				code = ReturnCode.SUCCESS;
			}
		}

		return code;
	}

	/**
	 * 为应用图标分配位置
	 * 
	 * @param iconList
	 */
	public void assignGridPositions(List<AppInfo> iconList) {
		// Renumbers by list order: desktop 17 gives cellX 4, cellY 0; folder 5 gives cellX 2,
		// cellY 1.
		for (int i = 0; i < iconList.size(); i++) {
			AppInfo info = iconList.get(i);
			info.rank = i;
			// saveItemPositions stores cellIndex: the order is kept under that name.
			info.cellIndex = i;
			// Container -100 is laid out as desktop, anything else as folder.
			if (info.container == -100) {
				// 桌面：每行5个，每页15个
				info.cellX = i % 5 * 2;
				info.cellY = i % APP_COUNT_PER_PAGE / 5;
			} else {
				// 文件夹：每行4个，每页12个
				info.cellX = i % 4 * 2;
				info.cellY = i % 12 / 4;
			}
		}
	}

	/**
	 * Copies an icon into a new view of the same kind, sharing its tag, for placement on another
	 * page.
	 */
	private AppIcon cloneCell(AppIcon other, View.OnKeyListener listener) {
		AppIcon clone = null;
		if (other instanceof FolderContent) {
			clone = new FolderContent(mContext);
			// Repointing mFolderIcon keeps later addToFolder calls aimed at the view that stays on
			// screen.
			if (other == mFolderIcon) mFolderIcon = (FolderContent) clone;
		} else {
			clone = new AppIcon(mContext);
		}

		clone.copyFrom(other);
		clone.setTag(other.getTag());
		clone.setOnKeyListener(listener);

		return clone;
	}

	/**
	 * Confirm dialog for the last item of a folder; the action on confirm depends on the mode at
	 * that moment.
	 */
	private QspDialog createRemoveDialog(final View dragView, final FolderPagedView pagedView) {
		final QspDialog dialog = new QspDialog(mContext, R.style.QspDialog);
		dialog.setNegativeButton(R.string.removed_dialog_cancle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.removed_dialog_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Further taps on the button are ignored while the action runs.
				v.setClickable(false);
				FolderContent currentFolder = pagedView.getCurrentShow();

				// Uninstall mode uninstalls the package; every other mode closes the folder first.
				if (mMode == Mode.MODE_UNINSTALL) {
					PackageUtil.uninstall(mContext, ((AppIcon) dragView).packageName);
				} else {
					pagedView.closeFolder(true);
				}
				
				// Building a folder from another folder's last item: that item joins the target
				// and the emptied folder is deleted.
				if (mMode == Mode.MODE_NEW_FOLDER) {
					addToFolder((View) pagedView.getPageGroup(0).getChildAt(0), true);
					removeFolderIcon(currentFolder, true);
				}
				
				// Taking out the last item: it replaces the folder icon on the desktop.
				if (mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
					moveFolderItem(pagedView.getAppsCustomizePagedView(), dragView, currentFolder, true);
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * True only when the folder view shows the folder being filled.
	 */
	private boolean isCurrentFolderShown() {
		if (mInFolder && mPagedView instanceof FolderPagedView) {
			return mFolderIcon == ((FolderPagedView) mPagedView).getCurrentShow();
		}

		return false;
	}
	
	/**
	 * Schedules the delayed database changes at most once per setNeedsSave(true).
	 */
	public void saveIfNeeded() {
	    if (mNeedsSave) {
	        T2LauncherDao.getInstance(mContext).scheduleDelayedChanges();
	        mNeedsSave = false;
	    }
	}
}
