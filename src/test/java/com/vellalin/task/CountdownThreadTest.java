/*
 * Calls CountdownThread's run by hand twice and checks the message each tick sends to the handler.
 */
package com.vellalin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.vellalin.StubServerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CountdownThreadTest extends StubServerTest {

	@Test
	public void eachTickSendsTheTimeLeft() {
		List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copies the message, since the looper recycles the original once handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		};
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		Timer timer = new Timer();
		CountdownThread tick = new CountdownThread(text, 120000, handler, timer);
		tick.run();
		tick.run();
		shadowOf(Looper.getMainLooper()).idle();
		// The timer is never scheduled here; it is only carried through in the message map, and
		// cancelling it ends its thread.
		timer.cancel();
		assertEquals(2, got.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, got.get(i).what);
			// Each tick takes 1000 off the time left and sends it as arg1: 120000 gives 119000,
			// then 118000.
			assertEquals(119000 - 1000 * i, got.get(i).arg1);
			Map<?, ?> map = (Map<?, ?>) got.get(i).obj;
			assertSame(text, map.get("countdownText"));
			assertSame(timer, map.get("timer"));
		}
	}
}
