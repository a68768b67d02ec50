/*
 * Builds an on-screen keyboard for channel search that is driven by the D-pad. Thirty-seven key
 * TextViews take their labels from a string array. A click on any key appends that key's label to
 * inputBuffer and copies the buffer into searchEdit. The edit's TextWatcher then passes every
 * change to ChannelSearchView.filterChannels. The empty and delete icons clear or shorten the same
 * buffer, so the buffer and the edit text stay equal while text changes only through these
 * handlers. Focus links are set by hand, and the left and right column checks report when focus
 * sits on an edge key.
 */
package com.renmetor.livetv.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.uikit.animation.ScaleAnimator;
import com.ifacetv.browser.R;

public class ChannelSearchInputView extends FrameLayout {

	/**
	 * These keys are kept as fields only for the left-column and right-column focus checks; the
	 * other keys are reached through viewIDs.
	 */
	private View cctvKey, key0, key5, key9, key4;
	private View keyA, keyF, keyK, keyP, keyU, keyZ;
	private View keyE, keyJ, keyO, keyT, keyY;
	private ImageView emptyIcon, deleteIcon;
	private EditText searchEdit;
	/**
	 * Holds the typed query; every handler edits this buffer first and then rewrites searchEdit
	 * from it.
	 */
	private StringBuilder inputBuffer = new StringBuilder();
	private ChannelSearchView channelSearchView;

	public ChannelSearchInputView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflation must come before initViews, which looks up every key by id inside this layout.
		inflate(context, R.layout.livetv_view_search_input, this);
		initViews();
	}

	public ChannelSearchInputView(Context context) {
		this(context, null, 0);
	}

	public ChannelSearchInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		// 左边一列的按键
		cctvKey = findViewById(R.id.liveTV_search_key_CCTV);
		keyA = findViewById(R.id.liveTV_search_key_A);
		keyF = findViewById(R.id.liveTV_search_key_F);
		keyK = findViewById(R.id.liveTV_search_key_K);
		keyP = findViewById(R.id.liveTV_search_key_P);
		keyU = findViewById(R.id.liveTV_search_key_U);
		keyZ = findViewById(R.id.liveTV_search_key_Z);
		key5 = findViewById(R.id.liveTV_search_key_5);
		key0 = findViewById(R.id.liveTV_search_key_0);

		// 右边一列的按键
		keyE = findViewById(R.id.liveTV_search_key_E);
		keyJ = findViewById(R.id.liveTV_search_key_J);
		keyO = findViewById(R.id.liveTV_search_key_O);
		keyT = findViewById(R.id.liveTV_search_key_T);
		keyY = findViewById(R.id.liveTV_search_key_Y);
		key4 = findViewById(R.id.liveTV_search_key_4);
		key9 = findViewById(R.id.liveTV_search_key_9);

		emptyIcon = (ImageView) findViewById(R.id.liveTV_search_empty);
		deleteIcon = (ImageView) findViewById(R.id.liveTV_search_delete);
		searchEdit = (EditText) findViewById(R.id.liveTV_search_edit);
		// Labels are matched to viewIDs by index, so the array needs at least 37 entries in the
		// same order as viewIDs.
		String[] arrayNames = getResources().getStringArray(R.array.livetv_search_input_items_name);

		// This order sets both the label index and the rows of five used by setFocusLinks: index 0
		// is CCTV, 1 to 26 are A to Z, 27 to 35 are 1 to 9 and 36 is 0.
		final int[] viewIDs = { R.id.liveTV_search_key_CCTV,
				R.id.liveTV_search_key_A, R.id.liveTV_search_key_B,
				R.id.liveTV_search_key_C, R.id.liveTV_search_key_D,
				R.id.liveTV_search_key_E, R.id.liveTV_search_key_F,
				R.id.liveTV_search_key_G, R.id.liveTV_search_key_H,
				R.id.liveTV_search_key_I, R.id.liveTV_search_key_J,
				R.id.liveTV_search_key_K, R.id.liveTV_search_key_L,
				R.id.liveTV_search_key_M, R.id.liveTV_search_key_N,
				R.id.liveTV_search_key_O, R.id.liveTV_search_key_P,
				R.id.liveTV_search_key_Q, R.id.liveTV_search_key_R,
				R.id.liveTV_search_key_S, R.id.liveTV_search_key_T,
				R.id.liveTV_search_key_U, R.id.liveTV_search_key_V,
				R.id.liveTV_search_key_W, R.id.liveTV_search_key_X,
				R.id.liveTV_search_key_Y, R.id.liveTV_search_key_Z,
				R.id.liveTV_search_key_1, R.id.liveTV_search_key_2,
				R.id.liveTV_search_key_3, R.id.liveTV_search_key_4,
				R.id.liveTV_search_key_5, R.id.liveTV_search_key_6,
				R.id.liveTV_search_key_7, R.id.liveTV_search_key_8,
				R.id.liveTV_search_key_9, R.id.liveTV_search_key_0 };

		cctvKey.setNextFocusDownId(R.id.liveTV_search_key_A);
		// Pointing a direction at the view itself keeps focus on that key when the D-pad is
		// pressed that way, so UP cannot leave this key.
		cctvKey.setNextFocusUpId(R.id.liveTV_search_key_CCTV);
		// RIGHT from the CCTV key goes to the empty icon, which leads LEFT back here and RIGHT on
		// to the delete icon.
		cctvKey.setNextFocusRightId(R.id.liveTV_search_empty);

		emptyIcon.setNextFocusUpId(R.id.liveTV_search_empty);
		emptyIcon.setNextFocusRightId(R.id.liveTV_search_delete);
		emptyIcon.setNextFocusLeftId(R.id.liveTV_search_key_CCTV);

		deleteIcon.setNextFocusUpId(R.id.liveTV_search_delete);
		deleteIcon.setNextFocusLeftId(R.id.liveTV_search_empty);

		// The last key, 0, keeps focus on both RIGHT and DOWN.
		key0.setNextFocusRightId(R.id.liveTV_search_key_0);
		key0.setNextFocusDownId(R.id.liveTV_search_key_0);

		setFocusLinks(viewIDs);

		for (int i = 0; i < viewIDs.length; i++) {
			// The cast needs every id in viewIDs to be a TextView, since its text is both the
			// shown label and the value appended on click.
			final TextView keyView = (TextView) findViewById(viewIDs[i]);
			keyView
					.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								// Focused keys grow to 110% over 200 ms and return to normal size
								// on blur.
								ScaleAnimator.scaleOnFocus(v, 1.1f, 1.1f, 200L);
							} else {
								ScaleAnimator.scaleOnBlur(v, 1.0f, 1.0f, 200L);
							}
						}
					});

			keyView.setText(arrayNames[i]);
			keyView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Calling setText after the append fires the TextWatcher, so each key press
					// runs a new filter; pressing C then Q filters with C, then with CQ.
					inputBuffer.append(keyView.getText());
					searchEdit.setText(inputBuffer.toString());
				}
			});
		}

		// 清空键
		emptyIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting an empty text triggers filterChannels with an empty string, which
				// restores the default history and hot-channel list.
				inputBuffer.delete(0, inputBuffer.toString().length());
				searchEdit.setText("");
			}
		});

		// 清空键
		emptyIcon.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The icon uses its focus drawable while focused and the normal drawable on
					// blur, with the same scaling as the keys.
					emptyIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.livetv_ic_search_input_empty_focus));
					ScaleAnimator.scaleOnFocus(v, 1.1f, 1.1f, 200L);
				} else {
					emptyIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.livetv_ic_search_input_empty));
					ScaleAnimator.scaleOnBlur(v, 1.0f, 1.0f, 200L);
				}
			}
		});

		// 删除键
		deleteIcon.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					deleteIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.livetv_ic_search_input_delete_focus));
					ScaleAnimator.scaleOnFocus(v, 1.1f, 1.1f, 200L);
				} else {
					deleteIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.livetv_ic_search_input_delete));
					ScaleAnimator.scaleOnBlur(v, 1.0f, 1.0f, 200L);
				}
			}
		});

		deleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = inputBuffer.toString();
				// With nothing typed the click returns early, so searchEdit is not rewritten and
				// no filter runs.
				if (text.length() < 1) {
					return;
				}
				// Only the last character is removed; CQW becomes CQ, and the list is filtered
				// again with CQ.
				inputBuffer.delete(text.length() - 1, text.length());
				searchEdit.setText(inputBuffer.toString());
			}
		});

		// 为Edit添加实时监听器
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any exception from filtering is printed and swallowed, including the one raised
				// while channelSearchView is still null, so the key press still completes.
				try {
					channelSearchView.filterChannels(s.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	// Rows of five keys follow the CCTV key (A-E, F-J, ... 5-9): LEFT on each key but the first of
	// its row goes to the key before it.
	private void setFocusLinks(int[] viewIDs) {
		for (int rowView = 0; rowView < 7; rowView++) {
			int off = rowView * 5;
			for (int cell = off; cell < off + 4; cell++) {
				View keyView = findViewById((viewIDs[cell + 2]));
				keyView.setNextFocusLeftId(viewIDs[cell + 1]);
			}
		}
	}

	public void setChannelSearchView(ChannelSearchView searchView) {
		channelSearchView = searchView;
	}

	/**
	 * True when focus is on any key of the left column, from the CCTV key down to 0.
	 */
	public boolean hasLeftKeyFocus() {

		return cctvKey.isFocused() || keyA.isFocused() || keyF.isFocused()
				|| keyK.isFocused() || keyP.isFocused() || keyU.isFocused()
				|| keyZ.isFocused() || key5.isFocused() || key0.isFocused();

	}

	/**
	 * True when focus is on the delete icon or on any key that ends a row on the right, from E
	 * down to 9.
	 */
	public boolean hasRightKeyFocus() {
		return deleteIcon.isFocused() || keyE.isFocused() || keyJ.isFocused()
				|| keyO.isFocused() || keyT.isFocused() || keyY.isFocused()
				|| key4.isFocused() || key9.isFocused();
	}
}
