/*
 * Base class for the float-window screen tests. startDemo launches the demo activity and waits
 * until the float toolbar's user item shows up in a window added through the window manager. The
 * other helpers then tap toolbar items, log in, and open the screens those taps start. The demo
 * field is set only by startDemo and read by floatItem, login and openFromMenu, so those must run
 * after it. Views are found by resource name through id rather than by generated constants.
 */
package com.vellalin.activity.floatwindow;

import static com.vellalin.Forms.click;
import static com.vellalin.Forms.open;
import static com.vellalin.Forms.started;
import static com.vellalin.Forms.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.StubServerTest;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.R;
import com.vellalin.utils.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the demo app to the float toolbar, as a player does, for the float screens' tests. */
public abstract class FloatScreenTest extends StubServerTest {
	/**
	 * Null until startDemo runs, so floatItem, login and openFromMenu fail if called before it.
	 */
	protected DemoActivity demo;

	/** Starts the demo app; its init shows the float toolbar. */
	protected void startDemo() {
		demo = Robolectric.setupActivity(DemoActivity.class);
		waitFor(() -> floatItem("float_item_user_lay") != null);
	}

	protected View floatItem(String name) {
		// The toolbar is not in the activity's own view tree but in windows added to the window
		// manager. Each added root is searched in turn, and the first match wins; the result is
		// null while no window holds the item yet.
		ShadowWindowManagerImpl wm = Shadow.extract(demo.getWindowManager());
		for (View root : wm.getViews()) {
			View item = root.findViewById(id(name));
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/** Logs in through the demo's 登录 button and the login screen. */
	protected void login(String name) {
		// Takes the content frame's first child as the row of demo buttons. Every child must be a
		// Button or the cast fails, and each one reading 登录 is clicked.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("登录".equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// The login screen is built from the intent the click started, so nothing else may start
		// an activity between the click and this read.
		MGLoginActivity login = Robolectric.buildActivity(MGLoginActivity.class,
				shadowOf(demo).getNextStartedActivity()).setup().get();
		text(login, "mg_account_input_edit").setText(name);
		text(login, "mg_pwd_input_edit").setText("123456");
		login.findViewById(id("mg_btn_login")).performClick();
		// Login counts as done only once FloatApplication.user has been set by the login request.
		waitFor(() -> FloatApplication.user != null);
	}

	/** Taps a float menu item and starts the screen it asks for. */
	protected <T extends Activity> T openFromMenu(String item, Class<T> type) {
		floatItem(item).performClick();
		return open(type, shadowOf(demo).getNextStartedActivity());
	}

	/** Taps the float menu's user item and returns the screen it starts. */
	Intent tapUserItem() {
		floatItem("float_item_user_lay").performClick();
		return started();
	}

	/** Not logged in: the user item's login screen, then the user centre it forwards to. */
	FloatUserActivity loginToUserCentre(String name) {
		startDemo();
		// Needs the player to be logged out, so that the user item opens the login screen rather
		// than the user centre.
		return logIn(tapUserItem(), name);
	}

	static FloatUserActivity logIn(Intent loginIntent, String name) {
		MGLoginActivity login = open(MGLoginActivity.class, loginIntent);
		type(login, R.id.mg_account_input_edit, name);
		type(login, R.id.mg_pwd_input_edit, "123456");
		click(login, R.id.mg_btn_login);
		// The login is expected to forward to the user centre, so the next started activity is
		// opened as FloatUserActivity.
		return open(FloatUserActivity.class, started());
	}

	/** Taps an item of the user centre and opens the screen it starts. */
	static <T extends Activity> T openFrom(Activity centre, int item, Class<T> type) {
		click(centre, item);
		return open(type, started());
	}

	/** Waits for the list to be filled, then lays out its rows. */
	protected static ListView list(Activity screen, String name, int rows) {
		ListView list = (ListView) screen.findViewById(id(name));
		// Waits until the adapter holds exactly rows items, so any other count never satisfies the
		// wait. populateItems then builds the row views so findViewById can reach them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	protected static TextView text(Activity screen, String name) {
		return (TextView) screen.findViewById(id(name));
	}

	protected static TextView text(View row, String name) {
		return (TextView) row.findViewById(id(name));
	}

	protected static int id(String name) {
		// Resolves the name through ResourceUtil against the test application.
		return ResourceUtil.getId(org.robolectric.RuntimeEnvironment.getApplication(), name);
	}
}
