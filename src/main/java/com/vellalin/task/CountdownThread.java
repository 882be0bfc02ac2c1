/*
 * A TimerTask with no stop of its own. It relies on the handler, which gets the timer through the
 * message map, to cancel it.
 */
package com.vellalin.task;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down a second a tick and sends what=1, arg1 = milliseconds left and obj = a map with
 * "countdownText" and "timer" to the handler, which shows the time and stops the timer.
 */
public class CountdownThread extends TimerTask {
	private TextView countdownText;
	private long recLen;
	private Handler handler;
	private Timer timer;

	public CountdownThread(TextView countdownText, long recLen, Handler handler, Timer timer) {
		this.countdownText = countdownText;
		this.recLen = recLen;
		this.handler = handler;
		this.timer = timer;
	}

	@Override
	public void run() {
		// The time is lowered before sending, so a start of 60000 posts 59000, then 58000, and so
		// on. It goes below zero if the timer runs past the end uncancelled.
		recLen -= 1000;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("countdownText", countdownText);
		hm.put("timer", timer);
		Message msg = handler.obtainMessage(1, (int) recLen, 0, hm);
		handler.sendMessage(msg);
	}
}
