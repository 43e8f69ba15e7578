/*
 * Test helpers that drive a shown keyboard through real touch events, so the KeyboardView's own
 * hit testing picks the key. After each event they idle the main looper, so dialog shows,
 * dismissals and posted scrolls have run before the caller asserts. shownKeyboardView finds the
 * view in the newest dialog, and key, labels and the assert helpers then read its current
 * Keyboard.
 */
package com.calmeza.bankcommunicationsstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * Presses keys as a finger does: a touch down and up at the key's centre.
 */
final class KeyPresses {

	private KeyPresses() {
	}

	static void idle() {
		// Runs every task queued on the paused main looper; without it, posted work such as
		// showing the dialog would not yet be done.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The KeyboardView in the dialog shown last. */
	static KeyboardView shownKeyboardView() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static KeyboardView find(View view) {
		if (view instanceof KeyboardView) {
			return (KeyboardView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth-first, so the first KeyboardView in child order wins; null means the tree
				// holds none.
				KeyboardView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Keyboard.Key key(KeyboardView view, String label) {
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			// Keys without a label are skipped, and the first key with an equal label wins.
			if (key.label != null && label.equals(key.label.toString())) {
				return key;
			}
		}
		return null;
	}

	static void press(KeyboardView view, String... labels) {
		for (String label : labels) {
			touch(view, label, MotionEvent.ACTION_DOWN);
			touch(view, label, MotionEvent.ACTION_UP);
		}
	}

	/** A touch down or up at the centre of the key with this label. */
	static void touch(KeyboardView view, String label, int action) {
		Keyboard.Key key = key(view, label);
		// Key coordinates are relative to the view's padded area, and width / 2 is integer
		// division: paddingLeft 0, x 10 and width 45 give 10 + 22 = 32.
		float x = view.getPaddingLeft() + key.x + key.width / 2;
		float y = view.getPaddingTop() + key.y + key.height / 2;
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/**
	 * Opens the keyboard from a field at the top, then from the same field pushed low in the
	 * window, closing it each time with the given key: only the low field scrolls the content, and
	 * closing scrolls it back.
	 */
	static void assertLowFieldScrollsUpAndBack(Activity activity, EditText field, String close) {
		View content = activity.findViewById(android.R.id.content);
		field.performClick();
		idle();
		assertEquals(0, content.getScrollY());
		press(shownKeyboardView(), close);

		((View) field.getParent()).setPadding(0, 400, 0, 0);
		idle();
		field.performClick();
		idle();
		assertTrue(content.getScrollY() > 0);
		press(shownKeyboardView(), close);
		assertEquals(0, content.getScrollY());
	}

	/** The labels that match the pattern, in layout order. */
	static List<String> labels(KeyboardView view, String pattern) {
		List<String> labels = new ArrayList<String>();
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.label != null && key.label.toString().matches(pattern)) {
				labels.add(key.label.toString());
			}
		}
		return labels;
	}

	/** The characters of the text, one string each. */
	static List<String> chars(String text) {
		// The lookahead splits at every position except the start, so "ab7" gives [a, b, 7].
		return Arrays.asList(text.split("(?!^)"));
	}

	/** Each character of expected labels one key of the pattern, whose code is that character. */
	static void assertEachOnceWithItsCode(KeyboardView view, String pattern, String expected) {
		List<String> found = labels(view, pattern);
		assertEquals(expected.length(), found.size());
		assertEquals(new HashSet<String>(chars(expected)), new HashSet<String>(found));
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.label.toString().matches(pattern)) {
				// The char widens to its numeric value, so the label "q" must carry code 113.
				assertEquals(key.label.charAt(0), key.codes[0]);
			}
		}
	}
}
