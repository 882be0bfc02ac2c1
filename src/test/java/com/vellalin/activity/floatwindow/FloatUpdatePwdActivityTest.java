/*
 * Tests the change-password screen, reached from the user centre after logging in as testuser1
 * with password 123456. submit fills the three fields and taps submit. A valid change finishes the
 * screen and makes the new password work at the stub. Each broken form gives its own toast, and a
 * wrong old password keeps the screen open with the old password still valid.
 */
package com.vellalin.activity.floatwindow;

import static com.vellalin.Forms.alertText;
import static com.vellalin.Forms.click;
import static com.vellalin.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalin.Forms;
import com.vellalin.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FloatUpdatePwdActivityTest extends FloatScreenTest {

	private FloatUpdatePwdActivity screen;

	private void submit(String old, String fresh, String again) {
		type(screen, R.id.float_old_input_edit_update_pwd, old);
		type(screen, R.id.float_new_input_edit_update_pwd, fresh);
		type(screen, R.id.float_check_input_edit_update_pwd, again);
		click(screen, R.id.float_btn_submit);
	}

	private void openScreen() {
		screen = openFrom(loginToUserCentre("testuser1"), R.id.tv_update_password, FloatUpdatePwdActivity.class);
	}

	@Test
	public void changesPasswordAtServer() throws Exception {
		openScreen();
		submit("123456", "newpass1", "newpass1");
		waitFor(screen::isFinishing);
		assertEquals("修改密码成功", alertText());
		assertTrue(Forms.loginAtStub("testuser1", "newpass1"));
	}

	@Test
	public void formRulesAndWrongOldPassword() throws Exception {
		openScreen();
		// Each row breaks one rule, and toasts[i] is the toast expected for cases[i]. The last row
		// fails only on length, since 12345 has five characters.
		String[][] cases = { { "", "newpass1", "newpass1" }, { "123456", "", "newpass1" }, { "123456", "newpass1", "" },
				{ "123456", "newpass1", "newpass2" }, { "123456", "12345", "12345" } };
		String[] toasts = { "请输入旧密码", "请输入新密码", "请输入确认密码", "新密码要与确认密码一致", "新密码为6-20位字母、数字、下划线" };
		for (int i = 0; i < cases.length; i++) {
			submit(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		submit("wrongold", "newpass1", "newpass1");
		// The wrong old password passes every form check and is refused by the server, so its
		// alert arrives later and must be waited for.
		waitFor(() -> "原密码错误".equals(alertText()));
		assertFalse(screen.isFinishing());
		assertTrue(Forms.loginAtStub("testuser1", "123456"));
	}
}
