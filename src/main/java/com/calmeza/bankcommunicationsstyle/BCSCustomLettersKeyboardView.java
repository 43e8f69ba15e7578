/*
 * A KeyboardView subclass that adds nothing: its one constructor passes the inflation context and
 * attributes straight to KeyboardView.
 */
package com.calmeza.bankcommunicationsstyle;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * SecureKeyboard's view, the root of layout bcs_safe_keyboard.
 */
public class BCSCustomLettersKeyboardView extends KeyboardView {

	public BCSCustomLettersKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
