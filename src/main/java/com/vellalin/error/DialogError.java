/*
 * Extends Throwable, not Exception, so a catch of Exception does not catch it.
 */
package com.vellalin.error;

/**
 * An error of an SDK screen, handed to DialogListener.onError.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
