/*
 * Opens the service screen from the float menu and checks that its phone button starts an
 * ACTION_CALL intent to the fixed service number.
 */
package com.vellalin.activity.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class FloatServerActivityTest extends FloatScreenTest {

	@Test
	public void phoneButtonCallsCustomerService() {
		startDemo();
		FloatServerActivity server = openFromMenu("float_item_server_lay", FloatServerActivity.class);
		text(server, "float_btn_mobile_comm").performClick();
		Intent call = shadowOf(server).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-00000000", call.getDataString());
	}
}
