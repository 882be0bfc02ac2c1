/*
 * Checks binding a mobile number from the floating-window user centre. openScreen logs in
 * testuser1 and opens FloatBindMobileActivity from FloatUserActivity. sendCode types a number,
 * taps the get-code label and returns the latest alert. A correct SMS code leads to
 * FloatBindMobileSuccessActivity and updates both FloatApplication.user.mobile and the server
 * record. The success screen's return button then closes all three screens together.
 */
package com.vellalin.activity.floatwindow;

import static com.vellalin.Forms.alertText;
import static com.vellalin.Forms.click;
import static com.vellalin.Forms.open;
import static com.vellalin.Forms.started;
import static com.vellalin.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vellalin.Forms;
import com.vellalin.activity.R;

import org.junit.Test;

public class FloatBindMobileActivityTest extends FloatScreenTest {

	/**
	 * Kept so the last step can prove the user centre closes along with the bind screens.
	 */
	private FloatUserActivity centre;
	private FloatBindMobileActivity screen;

	private void openScreen() {
		centre = loginToUserCentre("testuser1");
		screen = openFrom(centre, R.id.tv_bind_mobile, FloatBindMobileActivity.class);
	}

	private String sendCode(String mobile) {
		type(screen, R.id.float_mobile_input_edit, mobile);
		click(screen, R.id.float_code_tv);
		return alertText();
	}

	@Test
	public void bindsMobileBySmsCode() throws Exception {
		openScreen();
		assertEquals("testuser1", Forms.text(screen, R.id.tv_user_account));
		sendCode("13912345678");
		waitFor(() -> Forms.text(screen, R.id.float_time_tv).endsWith("秒后重新获取"));
		assertEquals(View.GONE, screen.findViewById(R.id.float_code_tv).getVisibility());
		assertEquals("验证码已发送，请注意查收", alertText());
		// The code the server issued for this number is fetched through stub and typed back.
		type(screen, R.id.float_code_input_edit, stub("GET", "/stub/sms?mobile=13912345678", null));
		click(screen, R.id.float_btn_check_code_comm);

		FloatBindMobileSuccessActivity success = open(FloatBindMobileSuccessActivity.class, started());
		assertEquals("139****5678", Forms.text(success, R.id.tv_mobile_code));
		assertEquals("13912345678", FloatApplication.user.mobile);
		// The server's own user record must now carry the number, not only the client-side user.
		assertTrue(stub("POST", "/vellalin2/gameUser/checkUserMobile.do", "{\"body\":{\"game_user_name\":\"testuser1\"}}")
				.contains("\"mobile\": \"13912345678\""));
		click(success, R.id.float_btn_return_comm);
		assertTrue(success.isFinishing() && screen.isFinishing() && centre.isFinishing());
	}

	@Test
	public void formRulesBoundMobileAndWrongCode() {
		openScreen();
		assertEquals("请输入手机号", sendCode(""));
		// Ten digits are rejected locally for their length, with no request.
		assertEquals("手机号输入错误,请检查您手机号位数", sendCode("1391234567"));
		// This number is already bound, which only the server knows, hence the wait for its alert.
		sendCode("13800138000");
		waitFor(() -> "该手机号已被绑定".equals(alertText()));
		assertTrue(screen.findViewById(R.id.float_code_tv).isEnabled());

		click(screen, R.id.float_btn_check_code_comm);
		assertEquals("请输入验证码", alertText());
		type(screen, R.id.float_code_input_edit, "123456");
		click(screen, R.id.float_btn_check_code_comm);
		waitFor(() -> "绑定手机失败，请稍后再试".equals(alertText()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void codeCanBeAskedAgainAfterFailedSendOrCountdown() throws Exception {
		openScreen();
		// A send failure with code 500 must show the generic system-error alert and leave the
		// label enabled.
		stub("POST", "/stub/fail", "{\"path\":\"message/bindMobileSend.do\",\"code\":\"500\"}");
		sendCode("13912345678");
		waitFor(() -> "系统错误，请稍后再试".equals(alertText()));
		assertTrue(screen.findViewById(R.id.float_code_tv).isEnabled());

		stub("POST", "/stub/reset", "{}");
		// Once the count passes zero the label must be enabled again, and a second run must start
		// again at 0.
		setField(screen, "recLen", 1000L);
		sendCode("13912345678");
		waitFor(() -> Forms.text(screen, R.id.float_time_tv).startsWith("-1"));
		assertTrue(screen.findViewById(R.id.float_code_tv).isEnabled());
		sendCode("13912345678");
		waitFor(() -> Forms.text(screen, R.id.float_time_tv).startsWith("0秒"));
		waitFor(() -> Forms.text(screen, R.id.float_time_tv).startsWith("-1"));
	}
}
