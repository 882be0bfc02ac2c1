/*
 * Callback contract for a dialog flow: completion with a Bundle, two kinds of error, or
 * cancellation.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;

public interface DialogListener {

	public void onComplete(Bundle values);
	public void onVellalinError(VellalinError e);
	public void onError(DialogError e);
	public void onCannel();
}
