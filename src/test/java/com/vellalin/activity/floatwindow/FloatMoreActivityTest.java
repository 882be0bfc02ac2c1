/*
 * Checks the more-games entry of the floating menu. The first test opens FloatMoreActivity,
 * expects two games and waits for a row icon to load as a 16-pixel-wide bitmap. It then checks
 * that the download label starts an ACTION_VIEW intent for the game file, and that a row click
 * opens a closable detail dialog. The second test changes the version reply so downloads are
 * disabled, which must hide the menu item.
 */
package com.vellalin.activity.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FloatMoreActivityTest extends FloatScreenTest {

	@Test
	public void listsGamesWithIconsDownloadsAndOpensDetail() {
		startDemo();
		assertEquals(View.VISIBLE, floatItem("float_item_more_lay").getVisibility());
		FloatMoreActivity more = openFromMenu("float_item_more_lay", FloatMoreActivity.class);
		ListView list = list(more, "download_game_list", 2);
		View row = list.getChildAt(1);
		assertEquals("示例跑酷", text(row, "float_game_name_tv").getText().toString());
		assertEquals("休闲", text(row, "float_game_type_tv").getText().toString());
		ImageView icon = (ImageView) row.findViewById(id("float_game_icon"));
		// The icon loads asynchronously, so the drawable becomes a bitmap only once the image
		// arrives.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		text(row, "float_game_download_tv").performClick();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://test.sdk.example:8080/files/game.apk", download.getDataString());

		shadowOf(list).performItemClick(0);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(id("title_game"));
		assertEquals("示例三国", title.getText().toString());
		assertEquals("一款示例策略游戏。", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(id("game_descript_tv"))).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(id("close_btn")).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuHidesMoreGamesWhenServerDisablesDownloads() throws Exception {
		// Set before startDemo, so the version reply already reports downloads disabled when the
		// menu is built.
		stub("POST", "/stub/version", "{\"is_download_btn_disable\": true}");
		startDemo();
		assertEquals(View.GONE, floatItem("float_item_more_lay").getVisibility());
	}
}
