/*
 * Unchecked error carrying an int code and its own message; the one-argument constructor leaves
 * the code 0 and stores the same text as both messages.
 */
package com.vellalin.error;

public class VellalinError extends RuntimeException {
	private String mErrorMessage;
	private int mErrorCode;
	private static final long serialVersionUID = 1L;

    public VellalinError(String message) {
        super(message);
        mErrorMessage = message;
    }

    public VellalinError(String message, int errorCode, String errorMessage) {
        super(message);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}

}
