/*
 * Robolectric check that the example activity, once built and run through setup(), shows both
 * fields with their hints.
 */
package com.calmeza.bankcommunicationsstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

	@Test
	public void exampleStartsWithBothFields() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// isShown is true only when the field and every parent up to the window are visible and
		// attached.
		assertTrue(activity.pinField.isShown());
		assertTrue(activity.passwordField.isShown());
		assertEquals("PIN", activity.pinField.getHint().toString());
		assertEquals("Password", activity.passwordField.getHint().toString());
	}
}
