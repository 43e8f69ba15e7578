/*
 * Immutable pair of a key code and its label, so shuffling moves each label together with the code
 * it sends.
 */
package com.calmeza.bankcommunicationsstyle;

/**
 * A key's code paired with its label, moved together when the keys are shuffled.
 */
final class KeyEntry {

	private final int code;
	private final String label;

	KeyEntry(int code, String label) {
		this.code = code;
		this.label = label;
	}

	int getCode() {
		return this.code;
	}

	String getLabel() {
		return this.label;
	}
}
