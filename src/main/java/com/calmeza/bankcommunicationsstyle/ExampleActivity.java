/*
 * Builds a vertical column with a PIN field and a password field, and opens a new in-app keyboard
 * on each click: the digit popup for the PIN and the full keyboard for the password. The two
 * StringBuilders outlive every keyboard, so text typed during one opening is still there at the
 * next. The fields only show what the keyboards write into them.
 */
package com.calmeza.bankcommunicationsstyle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The example: a PIN field that opens the digit pad and a password field that opens the full
 * keyboard. Each click makes a new keyboard.
 */
public class ExampleActivity extends Activity {

	private static final int PASSWORD_MAX_LENGTH = 16;

	/**
	 * Typed values live here, not in the fields, which with the fourth argument false receive only
	 * masking stars.
	 */
	final StringBuilder pin = new StringBuilder();
	final StringBuilder password = new StringBuilder();
	EditText pinField;
	EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pinField = addField(layout, "PIN");
		passwordField = addField(layout, "Password");
		setContentView(layout);

		pinField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SafeKeyboardPopup(ExampleActivity.this, pinField, pin, false).show();
			}
		});
		passwordField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SecureKeyboard(ExampleActivity.this, passwordField, password, false,
						KeyboardMode.ALP, true, PASSWORD_MAX_LENGTH).show();
			}
		});
	}

	private EditText addField(LinearLayout layout, String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		// Not focusable, so the system keyboard never opens and the first tap is a click.
		field.setFocusable(false);
		layout.addView(field);
		return field;
	}
}
