/*
 * Runs when the keyboard dialog closes and scrolls the activity content back down by the amount
 * show() scrolled it up.
 */
package com.calmeza.bankcommunicationsstyle;

import android.content.DialogInterface;

/**
 *
 * 监听安全键盘消失事件，还原原先View的布局界面
 *
 */
final class ScrollRestoreDismissListener implements
		DialogInterface.OnDismissListener {

	private final SafeKeyboardPopup safeKeyboardPopup;

	ScrollRestoreDismissListener(SafeKeyboardPopup popup) {
		this.safeKeyboardPopup = popup;
	}

	@Override
	public void onDismiss(DialogInterface anInterface) {
		if (this.safeKeyboardPopup.scrollOffset > 0) {
			int offset = this.safeKeyboardPopup.scrollOffset;
			// The offset is cleared before scrolling back, so a later dismiss does not scroll
			// again.
			this.safeKeyboardPopup.scrollOffset = 0;
			if (this.safeKeyboardPopup.contentView != null) {
				this.safeKeyboardPopup.contentView.scrollBy(0, -offset);
			}
		}
	}
}
