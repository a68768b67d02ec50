/*
 * A single no-argument callback for reacting once everything has been deleted.
 */
package com.android.letv.browser.history;

public interface OnAllDeleteListener {
	public void onAllDelete();
}
