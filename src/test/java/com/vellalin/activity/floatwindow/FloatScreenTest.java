package com.vellalin.activity.floatwindow;

import static com.vellalin.Forms.click;
import static com.vellalin.Forms.open;
import static com.vellalin.Forms.started;
import static com.vellalin.Forms.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vellalin.StubServerTest;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the demo game so that its float toolbar shows, and reaches the float screens from its menu. */
abstract class FloatScreenTest extends StubServerTest {
	Activity game;

	void startGame() {
		game = Robolectric.buildActivity(DemoActivity.class).setup().get();
		waitFor(() -> menuItem(R.id.float_item_user_lay) != null);
	}

	View menuItem(int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		for (View root : wm.getViews()) {
			View item = root.findViewById(id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/** Taps the float menu's user item and returns the screen it starts. */
	Intent tapUserItem() {
		menuItem(R.id.float_item_user_lay).performClick();
		return started();
	}

	/** Not logged in: the user item's login screen, then the user centre it forwards to. */
	FloatUserActivity loginToUserCentre(String name) {
		startGame();
		return logIn(tapUserItem(), name);
	}

	static FloatUserActivity logIn(Intent loginIntent, String name) {
		MGLoginActivity login = open(MGLoginActivity.class, loginIntent);
		type(login, R.id.mg_account_input_edit, name);
		type(login, R.id.mg_pwd_input_edit, "123456");
		click(login, R.id.mg_btn_login);
		return open(FloatUserActivity.class, started());
	}

	/** Taps an item of the user centre and opens the screen it starts. */
	static <T extends Activity> T openFrom(Activity centre, int item, Class<T> type) {
		click(centre, item);
		return open(type, started());
	}
}
