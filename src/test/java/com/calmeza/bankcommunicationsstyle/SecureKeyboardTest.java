/*
 * Robolectric tests for the full keyboard, built either through the example's password field or by
 * make, which always targets passwordField. They check shuffled and fixed letter and digit pages,
 * the max length, and cursor-relative editing into the caller's buffer. They also check that shift
 * keeps each letter's position, the switches between letters, digits and symbols, and the space
 * label, cancel and key-preview options. Keys are pressed with real touches, and the newest dialog
 * is read after each step.
 */
package com.calmeza.bankcommunicationsstyle;

import static com.calmeza.bankcommunicationsstyle.KeyPresses.assertEachOnceWithItsCode;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.assertLowFieldScrollsUpAndBack;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.chars;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.idle;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.key;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.labels;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.press;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.shownKeyboardView;
import static com.calmeza.bankcommunicationsstyle.KeyPresses.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

	/**
	 * Letters and digits in layout order, the order kept when layouts are fixed.
	 */
	private static final String XML_LETTERS = "qwertyuiopasdfghjklzxcvbnm";
	private static final String XML_DIGITS = "1234567890";

	private ExampleActivity activity;

	@Before
	public void startExample() {
		activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	private void openFromPasswordField() {
		activity.passwordField.performClick();
		idle();
	}

	private SecureKeyboard make(StringBuilder buffer, boolean showChars, KeyboardMode mode,
			int maxLength) {
		// The sixth argument is always true in these tests.
		return new SecureKeyboard(activity, activity.passwordField, buffer, showChars, mode, true,
				maxLength);
	}

	private static List<String> allLabels(KeyboardView view) {
		return labels(view, ".*");
	}

	@Test
	public void showsShuffledLettersOrDigitsUnlessFixed() {
		openFromPasswordField();
		assertEachOnceWithItsCode(shownKeyboardView(), "[a-z]", XML_LETTERS);
		// This fails by chance only when the shuffle lands on layout order, one time in 26!.
		assertNotEquals(chars(XML_LETTERS), labels(shownKeyboardView(), "[a-z]"));

		make(new StringBuilder(), false, KeyboardMode.DIGSYMBOL, 0).show();
		idle();
		assertEachOnceWithItsCode(shownKeyboardView(), "[0-9]", XML_DIGITS);

		SecureKeyboard fixed = make(new StringBuilder(), false, KeyboardMode.ALP, 0);
		// Keeps both the letter page and the digit page in layout order, as the next asserts
		// check.
		fixed.setFixedLayouts(true, true);
		fixed.show();
		idle();
		assertEquals(chars(XML_LETTERS), labels(shownKeyboardView(), "[a-z]"));
		press(shownKeyboardView(), "123");
		assertEquals(chars(XML_DIGITS), labels(shownKeyboardView(), "[0-9]"));
	}

	@Test
	public void typingStopsAtMaxLengthAndDeletesBeforeTheCursor() {
		StringBuilder buffer = new StringBuilder();
		SecureKeyboard keyboard = make(buffer, false, KeyboardMode.ALP, 3);
		keyboard.show();
		idle();
		KeyboardView view = shownKeyboardView();
		// With max length 3, a and b give "ab", 123 switches to digits, 7 makes "ab7", and 8 and
		// Space are dropped once the length is reached.
		press(view, "a", "b", "123", "7", "8", "Space");
		assertEquals("ab7", keyboard.getText().toString());
		assertEquals("***", activity.passwordField.getText().toString());

		// The cursor sits after the a, so Delete removes it and "ab7" becomes "b7".
		activity.passwordField.setSelection(1);
		press(view, "Delete");
		assertEquals("b7", buffer.toString());
		assertEquals("**", activity.passwordField.getText().toString());
		press(view, "Done");
		assertFalse(keyboard.isShowing());
		keyboard.show();
		idle();
		// The 9 lands in front, giving "9b7", so the same buffer keeps its text across closing and
		// reopening.
		press(shownKeyboardView(), "9");
		assertEquals("9b7", buffer.toString());
		press(shownKeyboardView(), "Done");
		assertFalse(keyboard.isShowing());

		// Cleared because showChars true writes the typed text itself into the field, which must
		// start empty to equal "q0".
		activity.passwordField.setText("");
		keyboard = make(new StringBuilder(), true, KeyboardMode.ALP, 0);
		keyboard.show();
		idle();
		press(shownKeyboardView(), "q", "123", "0");
		assertEquals("q0", keyboard.getText().toString());
		assertEquals("q0", activity.passwordField.getText().toString());
	}

	@Test
	public void shiftKeepsEachLetterInItsPlace() {
		openFromPasswordField();
		KeyboardView view = shownKeyboardView();
		List<String> lower = allLabels(view);
		press(view, "Shift");
		List<String> upper = new ArrayList<String>();
		for (String label : lower) {
			// Shift uppercases single-character labels in place and leaves word labels alone, so
			// the full list keeps the same order.
			upper.add(label.length() == 1 ? label.toUpperCase() : label);
		}
		assertEquals(upper, allLabels(view));
		press(view, "Shift");
		assertEquals(lower, allLabels(view));
	}

	@Test
	public void switchesBetweenLettersDigitsAndMoreSymbols() {
		openFromPasswordField();
		KeyboardView view = shownKeyboardView();
		press(view, "123");
		assertNotNull(key(view, "0"));
		press(view, "Shift");
		// Shift on the digit page opens a symbol page that has [ and lacks 0.
		assertNotNull(key(view, "["));
		assertNull(key(view, "0"));
		press(view, "Shift");
		assertNotNull(key(view, "0"));
		press(view, "ABC");
		assertNotNull(key(view, "123"));
		press(view, "123");
		assertNotNull(key(view, "0"));

		// Shift to symbols, then ABC and 123: the symbol page comes back instead of the digits.
		press(view, "Shift", "ABC", "123");
		assertNotNull(key(view, "["));
	}

	@Test
	public void spaceLabelPreviewAndCancelOptions() {
		SecureKeyboard keyboard = make(new StringBuilder(), false, KeyboardMode.ALP, 0);
		keyboard.setSpaceLabel("Secure");
		keyboard.setKeepOnOutsideTouch(true);
		keyboard.setNotCancelable(true);
		keyboard.show();
		idle();
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		KeyboardView view = shownKeyboardView();
		// 32 is the space character, and the custom label keeps that code after a mode switch and
		// after a shift.
		assertEquals(32, key(view, "Secure").codes[0]);
		press(view, "Secure", "123");
		assertEquals(32, key(view, "Secure").codes[0]);
		press(view, "Shift");
		assertEquals(32, key(view, "Secure").codes[0]);

		openFromPasswordField();
		// A keyboard opened from the example keeps the default and cancels on an outside touch.
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		view = shownKeyboardView();
		press(view, "123");
		touch(view, "5", MotionEvent.ACTION_DOWN);
		// Key preview is on only for letter keys: off for a digit and for Shift, on for k.
		assertFalse(view.isPreviewEnabled());
		touch(view, "5", MotionEvent.ACTION_UP);
		press(view, "ABC");
		touch(view, "k", MotionEvent.ACTION_DOWN);
		assertTrue(view.isPreviewEnabled());
		touch(view, "k", MotionEvent.ACTION_UP);
		touch(view, "Shift", MotionEvent.ACTION_DOWN);
		assertFalse(view.isPreviewEnabled());
	}

	@Test
	public void lowFieldScrollsUpOnShowAndBackOnClose() {
		assertLowFieldScrollsUpAndBack(activity, activity.passwordField, "Done");
	}
}
