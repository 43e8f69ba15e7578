/*
 * Static label tests built on String.matches, which must match the whole label, so "7" passes
 * while "12", "" or a word label like Delete fails.
 */
package com.calmeza.bankcommunicationsstyle;

/**
 * Decides from a key's label whether the key is shuffled: a single digit, or a single letter of
 * either case. A function key's word label matches neither.
 */
final class LabelCharFilter {

	private LabelCharFilter() {
	}

	/**
	 * The digit pad's filter: a single digit.
	 */
	static boolean isAllowed(String label) {
		return matchesDigit(label);
	}

	static boolean matchesDigit(String label) {
		return label.matches("[0-9]");
	}

	static boolean matchesLetter(String label) {
		return label.matches("[a-zA-Z]");
	}
}
