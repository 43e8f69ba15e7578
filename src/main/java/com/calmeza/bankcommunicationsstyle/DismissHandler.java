/*
 * Scrolls the activity content back down when the keyboard dialog closes, undoing the upward
 * scroll show() applied. scrollOffset is cleared first, so a second dismiss scrolls nothing.
 */
package com.calmeza.bankcommunicationsstyle;

import android.content.DialogInterface;

final class DismissHandler implements DialogInterface.OnDismissListener {
	final SecureKeyboard secureKeyboard;
	
	DismissHandler(SecureKeyboard keyboard) {
        this.secureKeyboard = keyboard;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Undo the scroll made when the keyboard was shown
		if (secureKeyboard.scrollOffset>0) {
			int amount = secureKeyboard.scrollOffset;
			secureKeyboard.scrollOffset=0;
			if (secureKeyboard.contentView != null)
				secureKeyboard.contentView.scrollBy(0, -amount);
		}
			
	}
}
