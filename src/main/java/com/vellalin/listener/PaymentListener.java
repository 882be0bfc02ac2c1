/*
 * Callback for a payment flow: a result Bundle, a VellalinError, or a java.lang.Error.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.VellalinError;

public interface PaymentListener {

	public void onComplete(Bundle values);
	public void onVellalinError(VellalinError e);
	public void onError(Error e);
	
}
