package com.renmetor.livetv.search;

import android.content.Context;
import android.view.View;

import com.ifacetv.browser.R;
import com.renmetor.launcher.widget.QspDialog;

/**
 * Asks before the search history is cleared: confirm runs the listener given, cancel closes.
 */
public class ClearHistoryPanel extends QspDialog {

	public ClearHistoryPanel(Context context) {
		super(context, R.style.QspDialog);
		setMessage(R.string.livetv_search_clear_history_tip);
		setCancelable(true);
		setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		setPositiveButton(R.string.confirm, listener);
	}
}
