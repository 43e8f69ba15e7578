/*
 * A plain Dialog subclass whose constructor only passes the activity and theme on.
 */
package com.calmeza.bankcommunicationsstyle;

import android.app.Activity;
import android.app.Dialog;

/**
 * The bottom dialog that holds SecureKeyboard's view.
 */
final class KeyboardDialog extends Dialog {

	KeyboardDialog(Activity activity, int theme) {
		super(activity, theme);
	}
}
