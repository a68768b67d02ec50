/*
 * Shows the tips bar of the apps page: a hint line whose left text follows the current
 * MoveController mode, plus an editable folder-name field. Construction inflates the layout and
 * attaches the field's length filter, key listener and focus listener. The focus view and both
 * paged views are looked up from the root view only on attachment, so the listeners depend on it
 * having happened. Focusing the field remembers the current name; leaving it restores that name,
 * warns about a duplicate, or renames the open folder through FolderPagedView.
 */
package com.renmetor.launcher.desktop.app;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ifacetv.browser.R;
import com.renmetor.core.model.AppInfo;
import com.renmetor.common.util.toast.ToastUtil;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.FolderPagedView;

import java.util.Iterator;

/**
 * 应用页提示栏
 */
public class AppTipsView extends LinearLayout implements View.OnFocusChangeListener, View.OnKeyListener {
	private EditText folderNameView;
	private LinearLayout titleLayout;
	private TextView leftTipsView;
	private TextView rightTipsView;
	private FocusView focusView;
	/**
	 * Holds the name the field had when it last gained focus. It is used to restore a blank entry,
	 * to skip renaming when nothing changed, and to exclude the current name from duplicate
	 * checks.
	 */
	private String originalFolderName = "";
	private FolderPagedView folderPagedView;
	private AppsCustomizePagedView appsCustomizePagedView;

	public AppTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public AppTipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AppTipsView(Context context) {
		this(context, null);
	}

	public EditText getFolderNameView() {
		return folderNameView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// These views live elsewhere in the window, so they can only be found after attachment and
		// stay null until then.
		focusView = (FocusView) getRootView().findViewById(R.id.focusview);
		folderPagedView = (FolderPagedView) getRootView().findViewById(R.id.folder_paged_view);
		appsCustomizePagedView = (AppsCustomizePagedView) getRootView().findViewById(R.id.apps_customize);
	}

	private void initViews() {
		inflate(getContext(), R.layout.app_tips_view, this);
		this.folderNameView = ((EditText) findViewById(R.id.folder_name));
		this.titleLayout = ((LinearLayout) findViewById(R.id.tips_title));
		this.leftTipsView = ((TextView) findViewById(R.id.tips_left));
		this.rightTipsView = ((TextView) findViewById(R.id.tips_right));

		folderNameView.setOnFocusChangeListener(this);
		folderNameView.setOnKeyListener(this);
		folderNameView.setFilters(new InputFilter[] { new FolderNameLengthFilter()});
	}

	public void updateTips(MoveController.Mode mode, boolean showFolderNameView, String folderTitle) {
		// 0 is View.VISIBLE, so each call re-shows a bar hidden by hideTips, and the right hint
		// always reads exit. A mode not named below keeps the previous title visibility and left
		// text.
		setVisibility(0);
		rightTipsView.setText(R.string.exit);
		if (MoveController.Mode.MODE_MOVE == mode) {
			titleLayout.setVisibility(View.VISIBLE);
			leftTipsView.setText(R.string.press_center_key_to_confirm);
		} else if (mode == MoveController.Mode.MODE_EDIT) {
			titleLayout.setVisibility(View.VISIBLE);
			leftTipsView.setText(R.string.press_center_key_to_move);
		} else if (mode == MoveController.Mode.MODE_UNINSTALL) {
			titleLayout.setVisibility(View.VISIBLE);
			leftTipsView.setText(R.string.press_center_key_to_uninstall);
		} else if (MoveController.Mode.MODE_NEW_FOLDER == mode) {
			leftTipsView.setText(getResources().getString(R.string.press_center_key_to_add, new Object[] { folderTitle }));
			titleLayout.setVisibility(View.VISIBLE);
		} else if (MoveController.Mode.MODE_NORMAL == mode) {
			titleLayout.setVisibility(View.GONE);
		}
		if (showFolderNameView)
			folderNameView.setVisibility(View.VISIBLE);
		else
			folderNameView.setVisibility(View.GONE);
	}

	public void hideTips() {
		setVisibility(View.GONE);
	}

	class FolderNameLengthFilter implements InputFilter {
		public FolderNameLengthFilter() {
		}

		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Replacing a selected range always passes. An insertion passes only while the
			// resulting length stays at most 12: 10 characters plus 3 typed gives 13, which is
			// refused by returning an empty string and showing a toast.
			if ((dend != dstart) || (dest.toString().length() + source.length() <= 12))
				return source;
			ToastUtil.makeText(getContext(), R.string.folder_name_full, 0).show();
			return "";
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Consuming left when the cursor is at position 0 keeps the key from moving focus out of
		// the field.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (v == folderNameView) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
			int cursorPos = ((TextView) v).getSelectionStart();
			if (cursorPos == 0) {
				isHandle = true;
			}
		}
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (v == folderNameView) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back closes the folder rather than just leaving the field.
			folderPagedView.closeFolder(false);
			isHandle = true;
		}

		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (v == folderNameView) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			// Centre clears the text when the name held at focus time contains the default
			// new-folder string, so a fresh name can be typed; the key is consumed either way.
			if (originalFolderName.contains(getResources().getString(R.string.new_folder)))
				folderNameView.setText("");
			isHandle = true;
		}

		// Only these three keys, on key down, are consumed; everything else follows normal
		// handling.
		return isHandle;
	}

	public void setFolderNameFocusable(boolean focusable) {
		folderNameView.setFocusable(focusable);
	}

	public void setFolderNameAndBackground(String folderName, int textBgRes) {
		// A null name keeps the current text, but the background is replaced regardless.
		if (folderName != null) {
			folderNameView.setText(folderName);
		}
		folderNameView.setBackgroundResource(textBgRes);
	}

	public void setBackToHomeTips() {
		folderNameView.setText(R.string.back_to_home);
		folderNameView.setBackgroundResource(R.drawable.home_edit_focus_bg);
		leftTipsView.setText(R.string.press_center_key_to_add_to_desktop);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		String name = folderNameView.getText().toString();
		if (hasFocus) {
			originalFolderName = name;

			focusView.applyHomeEditStyle();
			focusView.setAnthorView(folderNameView);
			return;
		}

		// On losing focus, a blank or whitespace-only name restores the previous one. A duplicate
		// only shows a toast and leaves the typed text in place. A changed name renames the
		// folder, and an unchanged one is written back as it was.
		if (name.trim().isEmpty()) {
			folderNameView.setText(originalFolderName);
			ToastUtil.makeText(getContext(), R.string.folder_name_cant_null, 1).show();
		} else if (isDuplicateFolderName(name)) {
			ToastUtil.makeText(getContext(), getResources().getString(R.string.folder_name_duplicate, new Object[] { name }), 1).show();
		} else if (!originalFolderName.equals(name))
			folderPagedView.renameFolder(name);
		else
			folderNameView.setText(originalFolderName);
	}

	private boolean isDuplicateFolderName(String name) {
		boolean isDuplicate = false;
		Iterator localIterator = appsCustomizePagedView.getAppsList().iterator();

		while (localIterator.hasNext()) {
			AppInfo info = (AppInfo) localIterator.next();
			// Only list items whose itemType is 2 are compared. Because the last test does not
			// depend on info, a name equal to the one held at focus time is never reported as a
			// duplicate.
			if ((info.itemType == 2) && (name.equals(info.title)) && (!name.equals(originalFolderName))) {
				isDuplicate = true;
				break;
			}
		}
		return isDuplicate;
	}

	public void setLeftTipsText(CharSequence text) {
		if (text != null)
			leftTipsView.setText(text);
	}
}
