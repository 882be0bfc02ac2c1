/*
 * Drives the floating button that DemoActivity adds in its own RelativeLayout window, using
 * synthetic touches under Robolectric. A short press and release opens the menu, whose forum item
 * starts a view intent. Dragging moves the window with the finger, and releasing snaps it to x 0
 * while keeping y and closing the menu.
 */
package com.vellalin.view;

import static com.vellalin.activity.DemoActivityTest.windows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.vellalin.StubServerTest;
import com.vellalin.activity.DemoActivity;
import com.vellalin.utils.ResourceUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MGFloatViewTest extends StubServerTest {

	/**
	 * Down time and event time are the same; since the event goes straight to dispatchTouchEvent,
	 * x and y are taken as coordinates within the view.
	 */
	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void tapOpensTheMenuAndDragSnapsToTheNearestEdge() {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		// The float window may not exist right after setup, so wait for exactly one RelativeLayout
		// window, then idle the main looper three seconds to run pending posts.
		waitFor(() -> windows(demo, RelativeLayout.class) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View layout = ((ShadowWindowManagerImpl) Shadow.extract(demo.getWindowManager())).getViews().stream()
				.filter(RelativeLayout.class::isInstance).findFirst().get();
		View button = layout.findViewById(ResourceUtil.getId(demo, "float_id"));
		View menu = layout.findViewById(ResourceUtil.getId(demo, "item_lay"));
		assertEquals(View.GONE, menu.getVisibility());

		// A 5 pixel shift between down and up still counts as a tap, not a drag.
		touch(button, MotionEvent.ACTION_DOWN, 30, 30);
		touch(button, MotionEvent.ACTION_UP, 35, 35);
		assertEquals(View.VISIBLE, menu.getVisibility());
		layout.findViewById(ResourceUtil.getId(demo, "float_item_bbs_lay")).performClick();
		Intent bbs = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, bbs.getAction());
		assertEquals(Uri.parse("http://bbs.example:8080/"), bbs.getData());

		// The move lands at the expected window position 20, 200 plus w on x and h plus 25 on y,
		// and the layout params must then show exactly 20 and 200.
		int w = button.getMeasuredWidth(), h = button.getMeasuredHeight();
		touch(button, MotionEvent.ACTION_DOWN, 30, 30);
		touch(button, MotionEvent.ACTION_MOVE, 20 + w, 200 + h + 25);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
		assertEquals(20, params.x);
		assertEquals(200, params.y);
		touch(button, MotionEvent.ACTION_UP, 20 + w, 200 + h + 25);
		// On release x snaps to 0, the left edge being the nearer one for x 20, while y stays at
		// 200 and the menu remains hidden.
		assertEquals(0, params.x);
		assertEquals(200, params.y);
		assertEquals(View.GONE, menu.getVisibility());
	}
}
