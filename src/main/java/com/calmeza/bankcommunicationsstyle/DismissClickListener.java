/*
 * Forwards a click on the view it is attached to into SafeKeyboardPopup.dismiss(), so that view
 * closes the keyboard dialog.
 */
package com.calmeza.bankcommunicationsstyle;

import android.view.View;

/**
 *
 * 监听关闭安全键盘事件
 *
 */
final class DismissClickListener implements View.OnClickListener {

	/**
	 * The popup that owns the dialog. It is set once in the constructor.
	 */
	private final SafeKeyboardPopup safeKeyboardPopup;

	DismissClickListener(SafeKeyboardPopup popup) {
		this.safeKeyboardPopup = popup;
	}

	@Override
	public void onClick(View v) {
		this.safeKeyboardPopup.dismiss();
	}
}
