package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.common.PaymentTO;
import com.vellalin.listener.PaymentListener;

/**
 * Payment call every platform adapter provides.
 */
interface MGPaymentInterface {

	/**
	 * 支付
	 */
	public void mgPayment(Context context, PaymentTO payment, PaymentListener paymentListener);
}
