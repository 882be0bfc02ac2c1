/*
 * Tests the payment dialog opened by the demo's 商品支付 button. pay taps that button and returns the
 * client of the dialog's WebView, and the tests feed the client URLs as if the page navigated.
 * Following a result link ends the payment, and the outcome shows in an alert that alert reads
 * back. demo is built once per test and reused by later pay calls, while dialog and web are
 * replaced on each call.
 */
package com.vellalin.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.vellalin.StubServerTest;
import com.vellalin.activity.DemoActivity;
import com.vellalin.view.MGDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends StubServerTest {
	private DemoActivity demo;
	private Dialog dialog;
	private WebView web;

	/** Taps the demo's 商品支付 button and finds the payment dialog's WebView. */
	private WebViewClient pay() {
		if (demo == null) {
			// granted at install on a device, as the manifest declares it
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
			demo = Robolectric.setupActivity(DemoActivity.class);
		}
		// Every child of the content view's first child must be a Button, or the cast fails.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("商品支付".equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// The latest dialog is taken as the payment dialog, so no other dialog may open during the
		// click.
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is searched depth-first from the dialog's decor view, so its place in the
		// layout does not matter.
		web = find(dialog.getWindow().getDecorView());
		return shadowOf(web).getWebViewClient();
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The loop runs only for view groups; any other view that is not a WebView falls through
		// to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The href of a link on the payment page the WebView was sent to, as the stub serves it. */
	private String link(String id) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		// Only the part from /payment.jsp onward is sent to the stub, so the loaded URL's host is
		// dropped and the reply is used as the page text.
		String page = stub("GET", url.substring(url.indexOf("/payment.jsp")), null);
		// Links must appear exactly as id='x' href='...' in single quotes; otherwise the assert
		// fails and shows the whole page as its message.
		Matcher m = Pattern.compile("id='" + id + "' href='([^']+)'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void paidBillingRedirectGivesSuccess() throws Exception {
		// With billing reporting paid, following the pay link ends in success.
		stub("POST", "/stub/billing", "{\"paid\":true}");
		WebViewClient client = pay();
		String url = shadowOf(web).getLastLoadedUrl();
		// The query fields come in a fixed order, and only the timestamp varies, hence \d+.
		assertTrue(url, url.matches("http://test\\.pay\\.example:8080/payment\\.jsp\\?uid=&gid=&sid=1&usn=&nickname=nickname"
				+ "&timestamp=\\d+&eif=eif&channelcode=1001&adcode=2001&bakurl=mgpayment://success&fixedmoney=0&paymoney=0"));
		// True means the client handled the URL itself rather than letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, link("pay")));
		assertEquals("MgPayDialog onComplete state:success", alert());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unpaidAndBackLinksGiveFailAndBack() throws Exception {
		WebViewClient client = pay();
		// No paid billing is stubbed here, so this same pay link ends in fail.
		String fail = link("pay");
		String other = "http://test.pay.example:8080/payment.jsp?step=2";
		// A URL that is not a result link is loaded into the same WebView and leaves the dialog
		// open.
		assertTrue(client.shouldOverrideUrlLoading(web, other));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		assertTrue(dialog.isShowing());
		client.shouldOverrideUrlLoading(web, fail);
		assertEquals("MgPayDialog onComplete state:fail", alert());

		// A second pay reuses the demo but opens a fresh dialog and WebView.
		client = pay();
		client.shouldOverrideUrlLoading(web, link("back"));
		assertEquals("MgPayDialog onComplete state:back", alert());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backKeyGives308AndLoadErrorGivesOnError() {
		pay();
		// The back key reports state 308 and closes the dialog.
		dialog.onBackPressed();
		assertEquals("MgPayDialog onComplete state:308", alert());
		assertFalse(dialog.isShowing());

		WebViewClient client = pay();
		// A load error is reported with its description in the alert and closes the dialog.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
				shadowOf(web).getLastLoadedUrl());
		assertEquals("error:net::ERR_NAME_NOT_RESOLVED", alert());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogGivenItsWebViewClientShows() {
		Activity game = Robolectric.setupActivity(Activity.class);
		// Built straight on a plain activity with its own WebViewClient and a null last argument,
		// without the demo.
		MGDialog given = new MGDialog(game, "http://test.pay.example:8080/payment.jsp", new WebViewClient(), null);
		given.show();
		assertTrue(given.isShowing());
	}
}
