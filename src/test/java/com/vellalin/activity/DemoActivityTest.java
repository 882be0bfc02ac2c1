package com.vellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellalin.StubServerTest;
import com.vellalin.mg.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DemoActivityTest extends StubServerTest {

	@Test
	public void startInitsTheSdk() {
		Robolectric.buildActivity(DemoActivity.class).create().start().resume();
		waitFor(() -> Constant.MG_BBS_URL.startsWith("http://bbs.example:8080"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("init:初始化成功", ShadowToast.getTextOfLatestToast());
	}
}
