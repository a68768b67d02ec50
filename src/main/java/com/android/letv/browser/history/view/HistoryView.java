/*
 * Full-screen history panel that inflates the history layout and wires three controls: a clear-all
 * button behind a confirmation dialog, a title text and back icon that close the host activity,
 * and an embedded WebHistoryView list. It overrides key dispatch to steer D-pad focus between the
 * list and the header. Down enters or moves within the list, up moves within it or jumps to the
 * clear button from the first row, and right is consumed so focus stays put horizontally. Delete
 * and back keys return false without reaching child views.
 */
package com.android.letv.browser.history.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.history.HistoryActivity;
import com.android.letv.browser.history.OnAllDeleteListener;

public class HistoryView extends RelativeLayout implements View.OnClickListener  {
	
	private WebHistoryView mWebHistoryView;
	private Context mContext;
	private HistoryActivity mParent;
	private Button mClear;
	private RelativeLayout mReviewLayout;
	private TextView mReviewText;
	private ImageView mReViewBtn;
	
	public HistoryView(HistoryActivity context){
		super(context);
		mParent = context;
		mContext = context;
		init();
	}
	
	/**
	 * Leaves mParent null, so clicks on the title text or back icon finish the context only
	 * when it is an Activity.
	 */
	public HistoryView(Context context){
		super(context);
		mContext = context;
		init();
	}
	
    private void init() {
    	// Inflates with this layout as the root, so the found views are children of this panel.
    	View view = LayoutInflater.from(mContext).inflate(R.layout.history_layout, this);
    	mClear = (Button) view.findViewById(R.id.clear_txt);
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispalyClearHistoryDialog();
				UmengLogEventAnalysisManager.logEvent(HistoryView.this.getContext(), "history_delete_all_history", null, null);
			}
		});
    	mReviewLayout = (RelativeLayout) view.findViewById(R.id.title);
    	mReviewText = (TextView) view.findViewById(R.id.text);
    	mReviewText.setOnClickListener(this);
    	mReViewBtn = (ImageView) view.findViewById(R.id.back);
    	mReViewBtn.setOnClickListener(this);
    	mWebHistoryView = (WebHistoryView) view.findViewById(R.id.webHistory);
    	// Once the list reports that every entry is gone, focus moves to the back icon instead of
    	// being left on removed rows.
    	mWebHistoryView.setOnAllDeleteListener(new OnAllDeleteListener() {
			@Override
			public void onAllDelete() {
				mReViewBtn.requestFocus();
			}
		});
    	mWebHistoryView.setParentView(HistoryView.this);
		// Called last, after the listener and parent view are set, so the list can report back to
		// this panel while it loads.
		mWebHistoryView.initData();
    }

	public void setClearBtnVisibility(int visibility) {
		mClear.setVisibility(visibility);
	}
    private void dispalyClearHistoryDialog() {
		final ButtonDialog mDialog  = new ButtonDialog(getContext());
		mDialog.setContentView(R.layout.letv_dialog);
		mDialog.setButtonType(3);
		mDialog.setFocusButton(1);
		mDialog.setFirstButtonText(getContext().getResources().getString(R.string.ok));
		mDialog.setSecondButtonText(getContext().getResources().getString(R.string.cancel));
		mDialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming clears the list, notifies the shared data manager and then dismisses
				// the dialog.
				BrowserDataManager mBrowserDataManager = BrowserDataManager.getInstance();
				mWebHistoryView.clearHistory();
				mBrowserDataManager.notifyHistoryCleared();
				mDialog.dismiss();
			}
		});
		mDialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setDialogMessage(getContext().getResources().getString(R.string.pref_privacy_clear_history_summary));
		mDialog.show();
	}
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL ||
				event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Returns false without calling super, so children never see these keys and the
			// activity can handle them.
			ret = false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Both branches consume key-down; the matching key-up goes to default dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mWebHistoryView.isListHasFocus()) {
					mWebHistoryView.setListDispatchKeyEvent(event);
					ret = true;
				} else {
					mWebHistoryView.notifyFocus();
					ret = true;
				}
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mWebHistoryView.isListHasFocus()) {
					// On the first row, focus moves to the clear button after a 100 ms delay, and
					// the list does not receive this event.
					if (mWebHistoryView.getCurrentSelection() == 0) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mClear.requestFocus();
							}
						}, 100);
					} else {
						mWebHistoryView.setListDispatchKeyEvent(event);
					}
				}
				// Consumed even when the list lacks focus, so up never triggers default focus
				// search from the header.
				ret = true;
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mWebHistoryView.isListHasFocus()) {
					mWebHistoryView.setListDispatchKeyEvent(event);
				}
				// Always consumed on key-down; only a focused list gets to act on it.
				ret = true;
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Goes to the list unless it reports isLeftSelected; in that case, or when the
				// list is unfocused, default focus search runs.
				if (mWebHistoryView.isListHasFocus() && !mWebHistoryView.isLeftSelected()) {
					mWebHistoryView.setListDispatchKeyEvent(event);
					ret = true;
				} else {
					ret = super.dispatchKeyEvent(event);
				}
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
    /**
     * Moves focus back to the title row.
     */
    public void notifyFocus() {
    	mReviewLayout.requestFocus();
    }

	@Override
	public void onClick(View v) {
		if (v == mReviewText || v == mReViewBtn) {
			if (mParent != null) {
				mParent.finish();
			} else if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		}
	}
	
}
