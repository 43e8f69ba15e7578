/*
 * Robolectric tests for the digit popup, mostly opened through the example's PIN field so that the
 * shared pin buffer and the masked field can be checked together. Each test starts a fresh
 * activity, presses keys through KeyPresses, and reads the newest dialog for the keyboard and
 * title views. The tests cover shuffled digits, typing at the cursor, plain-text display, the ways
 * to close the popup, the cancel options and scrolling a low field into view.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardPopupTest {

	/**
	 * The digits in their layout order, which is the order seen when shuffling is turned off.
	 */
	private static final String XML_DIGITS = "1234567890";

	private ExampleActivity activity;

	@Before
	public void startExample() {
		activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	private void openFromPinField() {
		activity.pinField.performClick();
		idle();
	}

	private View titleView(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView().findViewById(ResourceIds.getIdId(activity, name));
	}

	@Test
	public void showsEachDigitOnceUnderTheTitleBar() {
		openFromPinField();
		KeyboardView view = shownKeyboardView();
		assertEachOnceWithItsCode(view, "[0-9]", XML_DIGITS);
		// The shuffled order must differ from layout order; one of the 10! = 3,628,800 possible
		// orders equals it, so this can fail by chance that rarely.
		assertNotEquals(chars(XML_DIGITS), labels(view, "[0-9]"));
		assertEquals(-44, key(view, "Close").codes[0]);
		assertEquals(-5, key(view, "Delete").codes[0]);
		assertTrue(titleView("nameRl").getBackground() instanceof SafeNameDrawable);

		SafeKeyboardPopup fixed = new SafeKeyboardPopup(activity, activity.pinField,
				new StringBuilder(), false);
		// As the assert below shows, passing true here leaves the digits in layout order.
		fixed.setShuffleKeys(true);
		fixed.show();
		idle();
		assertEquals(chars(XML_DIGITS), labels(shownKeyboardView(), "[0-9]"));
	}

	@Test
	public void digitsAndDeleteKeepBufferAndFieldAligned() {
		openFromPinField();
		// 7, 3 and 9 build "739", and Delete drops the character before the cursor at the end,
		// leaving "73"; the field gets one star per character.
		press(shownKeyboardView(), "7", "3", "9", "Delete");
		assertEquals("73", activity.pin.toString());
		assertEquals("**", activity.pinField.getText().toString());

		// With the cursor after the 7, the 5 is inserted there, giving "753" in the buffer and
		// three stars in the field.
		activity.pinField.setSelection(1);
		press(shownKeyboardView(), "5");
		assertEquals("753", activity.pin.toString());
		assertEquals("***", activity.pinField.getText().toString());
	}

	@Test
	public void showCharsShowsDigitsAndDeleteOnEmptyChangesNothing() {
		StringBuilder buffer = new StringBuilder();
		SafeKeyboardPopup popup = new SafeKeyboardPopup(activity, activity.pinField, buffer, true);
		popup.show();
		idle();
		press(shownKeyboardView(), "Delete");
		assertEquals("", buffer.toString());
		assertEquals("", activity.pinField.getText().toString());
		// With showChars true, the field gets the digits themselves instead of stars.
		press(shownKeyboardView(), "4", "2");
		assertEquals("42", popup.getInputBuffer().toString());
		assertEquals("42", activity.pinField.getText().toString());
	}

	@Test
	public void closeKeyAndArrowCloseIt() {
		SafeKeyboardPopup popup = new SafeKeyboardPopup(activity, activity.pinField,
				new StringBuilder(), false);
		popup.show();
		idle();
		assertTrue(popup.isShowing());
		press(shownKeyboardView(), "Close");
		assertFalse(popup.isShowing());

		// The same popup can be shown again after each close.
		popup.show();
		idle();
		assertTrue(popup.isShowing());
		titleView("arrowIv").performClick();
		assertFalse(popup.isShowing());
		popup.show();
		idle();
		press(shownKeyboardView(), "Close");
		assertFalse(popup.isShowing());
	}

	@Test
	public void outsideTouchAndCancelOptions() {
		openFromPinField();
		// By default the dialog cancels on back and on an outside touch.
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

		SafeKeyboardPopup popup = new SafeKeyboardPopup(activity, activity.pinField,
				new StringBuilder(), false);
		// Per the asserts below, passing true to these two options turns both kinds of cancel off.
		popup.setCancelOnTouchOutside(true);
		popup.setCancelable(true);
		popup.show();
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
	}

	@Test
	public void lowFieldScrollsUpOnShowAndBackOnClose() {
		assertLowFieldScrollsUpAndBack(activity, activity.pinField, "Close");
	}
}
