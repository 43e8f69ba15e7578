/*
 * Turns key presses from the popup's KeyboardView into edits of two parallel stores held by
 * SafeKeyboardPopup. The inputBuffer gets the real characters, and the visible EditText gets
 * either the same characters or a "*" for each one. Both edits use the field's cursor position, so
 * the two stay aligned only while every edit goes through this listener. Only onKey does work; the
 * other callbacks are empty.
 */
package com.calmeza.bankcommunicationsstyle;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

/**
 *
 * 键盘监听事件
 *
 */
final class SafeKeyboardActionListener implements
		KeyboardView.OnKeyboardActionListener {

	private final SafeKeyboardPopup safeKeyboardPopup;

	SafeKeyboardActionListener(SafeKeyboardPopup popup) {
		this.safeKeyboardPopup = popup;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// The editable and the cursor are read before branching. Delete and insert both index the
		// buffer by the field's cursor, which assumes buffer and field have the same length and
		// order.
		Editable editable = this.safeKeyboardPopup.inputField.getText();
		int start = this.safeKeyboardPopup.inputField.getSelectionStart();
		// Key code -44 closes the popup instead of editing text.
		if (primaryCode == -44) {
			this.safeKeyboardPopup.dismiss();
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Each check keeps the delete index in range. For example, with a cursor at 0 there is
			// no character before it, so start - 1 would be -1 and nothing is deleted.
			if (editable != null
					&& editable.length() > 0
					&& safeKeyboardPopup.inputBuffer != null
					&& start > 0
					&& this.safeKeyboardPopup.inputBuffer.length() > 0) {
				// The buffer is edited first and the field second, so both lose the character just
				// before the cursor. For example, with a cursor at 3, index 2 is removed from
				// each.
				this.safeKeyboardPopup.inputBuffer.delete(start - 1, start);
				editable.delete(start - 1, start);
			}
		} else {
			// An insert happens only while the cursor does not pass the buffer's end. Otherwise
			// the insert index would be out of the buffer's range.
			if (safeKeyboardPopup.inputBuffer != null
					&& start <= this.safeKeyboardPopup.inputBuffer.length()) {
				// The key code is cast to a char. A code of 53 inserts "5".
				this.safeKeyboardPopup.inputBuffer.insert(start,
						Character.toString((char) primaryCode));
				// When showChars is true the real character is shown; otherwise "*" is shown.
				if (safeKeyboardPopup.showChars) {
					editable.insert(start,
							Character.toString((char) primaryCode));
				} else {
					editable.insert(start, "*");
				}
			}
		}

	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
}
