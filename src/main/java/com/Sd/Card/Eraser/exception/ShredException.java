package com.Sd.Card.Eraser.exception;

/**
 * Result of a shred run. A run that did not fail carries no title or message.
 */
public class ShredException extends DetailedException {
	private final boolean failed;

	public ShredException(boolean failed) {
		this(failed, null, null);
	}

	public ShredException(boolean failed, String title, String message) {
		super(title, message);
		this.failed = failed;
	}

	public boolean isFailed() {
		return failed;
	}
}
