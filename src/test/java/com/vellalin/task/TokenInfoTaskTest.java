/*
 * Tests TokenInfoTask exchanging a code for an MgInfo, and also SdkHttpTask.doGet. request starts
 * a task whose listener adds every result to got, null included. Tests therefore wait on the
 * list's size, and the task is returned so a test can cancel it.
 */
package com.vellalin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vellalin.StubServerTest;
import com.vellalin.bean.MgInfo;
import com.vellalin.bean.TokenInfo;
import com.vellalin.listener.SdkHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TokenInfoTaskTest extends StubServerTest {
	private static final String URL = "/vellalin2/gameUser/tokenInfo.json";
	private final List<MgInfo> got = new ArrayList<>();

	private TokenInfoTask request(String code) {
		TokenInfoTask task = TokenInfoTask.newInstance();
		task.doRequest(RuntimeEnvironment.getApplication(), code, "110", "TEST0000", got::add, URL,
				"testuser1", "");
		return task;
	}

	@Test
	public void codeGivesMgInfoWithToken() {
		request("AUTH-1");
		waitFor(() -> got.size() == 1);
		MgInfo info = got.get(0);
		assertEquals("000", info.getResponse_code());
		assertEquals("10001", info.getMid());
		assertEquals("testuser1", info.getGame_user_name());
		assertEquals("10001", info.getQihooUserId());
		TokenInfo token = info.getTokenInfo();
		// The stub derives the access token from the code: AT- followed by the first 16 characters
		// of MD5.toMD5 of the code.
		assertEquals("AT-" + com.vellalin.utils.MD5.toMD5("AUTH-1").substring(0, 16), token.getAccessToken());
		assertEquals(Long.valueOf(3600), token.getExpiresIn());
		assertEquals("basic", token.getScope());
	}

	@Test
	public void errorStatusGivesNoTokenAndCancelGivesNull() {
		// An empty code gives response code 407 and no token info.
		request("");
		waitFor(() -> got.size() == 1);
		assertEquals("407", got.get(0).getResponse_code());
		assertNull(got.get(0).getTokenInfo());

		// Cancelling right after the request still reports once, with null in place of the info.
		request("AUTH-2").doCancel();
		waitFor(() -> got.size() == 2);
		assertNull(got.get(1));
	}

	@Test
	public void doGetSendsAGet() {
		List<String> replies = new ArrayList<>();
		new SdkHttpTask(RuntimeEnvironment.getApplication(), "110", "TEST0000").doGet(new SdkHttpListener() {
			public void onResponse(String response) {
				replies.add(response);
			}

			public void onCancelled() {
			}
		}, "/stub/serverid");
		waitFor(() -> replies.size() == 1);
		// The listener receives the literal text null here, not a null reference.
		assertEquals("null", replies.get(0));
	}
}
