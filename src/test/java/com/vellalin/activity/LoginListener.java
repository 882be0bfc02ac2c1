/*
 * A test double of DialogListener that stores the last bundle, the last error and whether cancel
 * was called, for the tests to assert on. onError is ignored.
 */
package com.vellalin.activity;

import android.os.Bundle;

import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;

/** Records what the SDK hands the game's login listener. */
class LoginListener implements DialogListener {
	Bundle bundle;
	VellalinError error;
	boolean cancelled;

	public void onComplete(Bundle values) {
		bundle = values;
	}

	public void onVellalinError(VellalinError e) {
		error = e;
	}

	public void onError(DialogError e) {
	}

	public void onCannel() {
		cancelled = true;
	}
}
