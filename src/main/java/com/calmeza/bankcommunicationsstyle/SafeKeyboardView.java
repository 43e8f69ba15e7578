/*
 * A KeyboardView subclass with no behaviour of its own; its constructor just passes context and
 * attributes to KeyboardView.
 */
package com.calmeza.bankcommunicationsstyle;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The digit pad's view, the root of layout num_safe_keyboard.
 */
public class SafeKeyboardView extends KeyboardView {

	public SafeKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
