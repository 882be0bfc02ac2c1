/*
 * Exercises the gift screens of the floating menu. openGifts starts the demo, logs a user in and
 * opens FloatGiftActivity, whose list is expected to hold three gifts. exchangeFirst taps the
 * first row's exchange label and waits until it reads as exchanged. An exchange copies the gift
 * code to the clipboard, restyles the label and is remembered by the server, so
 * FloatMyGiftActivity and a reopened gift list both show it. Row clicks open a detail dialog, and
 * failed list or code requests show their own alerts.
 */
package com.vellalin.activity.floatwindow;

import static com.vellalin.Forms.alertText;
import static com.vellalin.Forms.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FloatGiftActivityTest extends FloatScreenTest {
	/**
	 * The text colour an exchanged label must take, compared as an ARGB int with
	 * getCurrentTextColor.
	 */
	private static final int TITLE_COLOUR = 0xFF3366CC;

	private FloatGiftActivity openGifts(String user) {
		startDemo();
		login(user);
		return openFromMenu("float_item_gift_lay", FloatGiftActivity.class);
	}

	private static TextView exchangeFirst(FloatGiftActivity gifts) {
		// The label changes to 已兑换 only after the server answers, so callers can read the
		// clipboard only after this wait.
		TextView get = text(list(gifts, "my_gift_list", 3).getChildAt(0), "float_gift_get_tv");
		get.performClick();
		waitFor(() -> "已兑换".contentEquals(get.getText()));
		return get;
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads only the first item of the primary clip, where the copied code is expected.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static TextView inDialog(String name) {
		// Always looks in the most recent dialog, so each lookup must follow the row click that
		// opened it.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id(name));
	}

	@Test
	public void exchangeCopiesCodeMarksRowAndRowOpensDetail() {
		FloatGiftActivity gifts = openGifts("testuser1");
		ListView list = list(gifts, "my_gift_list", 3);
		View row = list.getChildAt(1);
		assertEquals("周末礼包", text(row, "float_gift_name_tv").getText().toString());
		assertEquals("礼包数量:1", text(row, "float_gift_count_tv").getText().toString());
		assertEquals("有效日期:2099-06-30", text(row, "float_gift_time_tv").getText().toString());

		TextView get = exchangeFirst(gifts);
		// A code is VL110001 followed by four upper-case hex digits.
		assertTrue(clipboard().matches("VL110001[0-9A-F]{4}"));
		assertEquals(TITLE_COLOUR, get.getCurrentTextColor());
		assertFalse(get.isEnabled());
		assertEquals("兑换成功，礼包码已复制", alertText());

		shadowOf(list).performItemClick(0);
		assertEquals("新手礼包", inDialog("title_gift").getText().toString());
		// Days left are counted from today to the gift's end date, so the expected text is
		// computed the same way: 75 days before the end date it reads 75天.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31));
		assertEquals(days + "天", inDialog("gift_use_date_tv").getText().toString());
		assertEquals("金币x1000，体力x10", inDialog("gift_descript_tv").getText().toString());
		assertEquals("每个账号限领一次", inDialog("gift_user_mode_tv").getText().toString());
		inDialog("close_btn").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the server now reports the gift as taken: a reopened list shows the row exchanged
		FloatGiftActivity again = openFromMenu("float_item_gift_lay", FloatGiftActivity.class);
		ListView againList = list(again, "my_gift_list", 3);
		TextView taken = text(againList.getChildAt(0), "float_gift_get_tv");
		assertEquals("已兑换", taken.getText().toString());
		assertEquals(TITLE_COLOUR, taken.getCurrentTextColor());
		// the exchanged row's view, reused for a gift not yet exchanged
		TextView reused = text(againList.getAdapter().getView(1, againList.getChildAt(0), againList), "float_gift_get_tv");
		assertEquals("兑换", reused.getText().toString());
		assertTrue(reused.isEnabled());
	}

	@Test
	public void myGiftsListCopiesCodeAndOpensDetail() {
		FloatGiftActivity gifts = openGifts("testuser1");
		exchangeFirst(gifts);
		String code = clipboard();
		text(gifts, "tv_my_gift").performClick();
		FloatMyGiftActivity mine = open(FloatMyGiftActivity.class, shadowOf(gifts).getNextStartedActivity());
		ListView list = list(mine, "my_get_gift_list", 1);
		View row = list.getChildAt(0);
		assertEquals("新手礼包", text(row, "float_gift_name_tv").getText().toString());
		assertEquals(code, text(row, "float_gift_code_tv").getText().toString());

		((ClipboardManager) mine.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("label", ""));
		text(row, "float_gift_copy_tv").performClick();
		assertEquals(code, clipboard());
		assertEquals("复制成功.", alertText());

		shadowOf(list).performItemClick(0);
		assertEquals("新手礼包", inDialog("title_gift").getText().toString());
		assertEquals("金币x1000，体力x10", inDialog("gift_descript_tv").getText().toString());
	}

	@Test
	public void noGiftsYetShowsMessage() {
		FloatGiftActivity gifts = openGifts("bounduser");
		// bounduser has exchanged nothing, so after the gift list loads, the my-gifts screen must
		// show the empty message.
		list(gifts, "my_gift_list", 3);
		text(gifts, "tv_my_gift").performClick();
		open(FloatMyGiftActivity.class, shadowOf(gifts).getNextStartedActivity());
		waitFor(() -> "您还没有兑换过礼包哟。".equals(alertText()));
	}

	@Test
	public void serverErrorsShowFailureAlerts() throws Exception {
		FloatGiftActivity gifts = openGifts("testuser1");
		TextView get = text(list(gifts, "my_gift_list", 3).getChildAt(0), "float_gift_get_tv");
		// A failed code request must show the failure alert and leave the label at 兑换, ready to
		// retry.
		stub("POST", "/stub/fail", "{\"path\":\"gift/getGiftCode.json\",\"code\":\"407\"}");
		get.performClick();
		waitFor(() -> "兑换失败。".equals(alertText()));
		assertEquals("兑换", get.getText().toString());

		// A failed list request instead shows the load-failure alert on a freshly opened gift
		// screen.
		stub("POST", "/stub/fail", "{\"path\":\"gift/getGiftList.do\",\"code\":\"407\"}");
		openFromMenu("float_item_gift_lay", FloatGiftActivity.class);
		waitFor(() -> "加载数据失败。".equals(alertText()));
	}
}
