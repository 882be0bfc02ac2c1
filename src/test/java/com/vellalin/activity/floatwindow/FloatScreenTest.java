package com.vellalin.activity.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.StubServerTest;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.utils.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the demo app to the float toolbar, as a player does, for the float screens' tests. */
public abstract class FloatScreenTest extends StubServerTest {
	protected DemoActivity demo;

	/** Starts the demo app; its init shows the float toolbar. */
	protected void startDemo() {
		demo = Robolectric.setupActivity(DemoActivity.class);
		waitFor(() -> floatItem("float_item_user_lay") != null);
	}

	protected View floatItem(String name) {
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
		ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("登录".equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		MGLoginActivity login = Robolectric.buildActivity(MGLoginActivity.class,
				shadowOf(demo).getNextStartedActivity()).setup().get();
		text(login, "mg_account_input_edit").setText(name);
		text(login, "mg_pwd_input_edit").setText("123456");
		login.findViewById(id("mg_btn_login")).performClick();
		waitFor(() -> FloatApplication.user != null);
	}

	/** Taps a float menu item and starts the screen it asks for. */
	protected <T extends Activity> T openFromMenu(String item, Class<T> type) {
		floatItem(item).performClick();
		return start(shadowOf(demo).getNextStartedActivity(), type);
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the list to be filled, then lays out its rows. */
	protected static ListView list(Activity screen, String name, int rows) {
		ListView list = (ListView) screen.findViewById(id(name));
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

	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static int id(String name) {
		return ResourceUtil.getId(org.robolectric.RuntimeEnvironment.getApplication(), name);
	}
}
