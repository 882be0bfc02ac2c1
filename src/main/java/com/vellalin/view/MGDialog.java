/*
 * Shows a web page filling a dialog and reports back through a PaymentListener. The constructors
 * only store the URL, listener, client and orientation flag. onCreate forces the host Activity's
 * orientation, builds a FrameLayout and hands it to setUpWebView, which sets a session cookie from
 * shared preferences before loading the URL. Pressing back sends a state bundle to the listener
 * and then closes the dialog. The context given must be an Activity, since onCreate casts it to
 * one.
 */
package com.vellalin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vellalin.listener.PaymentListener;
import com.vellalin.utils.Util;

/**
 * 显示网页的对话框
 */

public class MGDialog extends Dialog{
	
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
	
	private WebViewClient webViewClient;
	
	private WebView webView;
	
	private FrameLayout mContent;
	
	private String url;
	
    private Context activityContext;
	
	private PaymentListener paymentListener;
	
    private boolean isLandscape;
	
	/**
	 * isLandscape stays false with this constructor, so onCreate will force portrait.
	 */
	public MGDialog(Context context, String url, WebViewClient webViewClient, PaymentListener paymentListener) {
        super(context);
        this.url = url;
        this.activityContext = context;
        this.webViewClient = webViewClient;
        this.paymentListener = paymentListener;
    }
	
    /**
     * webViewClient stays null here, so setWebViewClient must be called before the dialog is first
     * shown; the client is read only once, inside setUpWebView during onCreate.
     */
    public MGDialog(Context context, boolean isLandscape, String url, PaymentListener paymentListener) {
        super(context);
        this.url = url;
        this.activityContext = context;
        this.isLandscape = isLandscape;
        this.paymentListener = paymentListener;
    }
    
    /**
     * Takes effect only if called before onCreate, since the WebView is built and given its client
     * there and never updated afterwards.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    // Window features must be requested before any content is added, which is why
	    // addContentView is the last step.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Either branch changes the host Activity, not just the dialog, and nothing in this class
	    // restores the earlier orientation after dismissal.
	    if(isLandscape){ 
	        ((Activity) activityContext).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }else{
	        ((Activity) activityContext).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    Window win = getWindow();
        win.setFormat(PixelFormat.TRANSLUCENT);
        mContent = new FrameLayout(getContext());
	    // setUpWebView adds its container into mContent, so mContent must be created first.
	    setUpWebView();
	    mContent.setLayoutParams(FILL);
	    getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);//去边框，封装了主题
	    addContentView(mContent, new FrameLayout.LayoutParams(
	            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public void onBackPressed(){
		// The listener receives a Bundle whose "state" key holds "308" before the dialog is
		// dismissed; with no listener the dialog simply closes.
		if(paymentListener != null){
        	Bundle values = new Bundle();
			values.putString("state", "308");
        	 paymentListener.onComplete(values);
        }
		dismiss();
		super.onBackPressed();
	}
	
	/**
	 * 初始化控件及相关设置
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void setUpWebView(){
		FrameLayout webViewContainer = new FrameLayout(getContext());
	    webView = new WebView(getContext());
	    // 去滚动条
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setHorizontalScrollBarEnabled(false);
	    // 设置全屏拉伸
	    webView.setLayoutParams(FILL);
	    webView.setVisibility(View.VISIBLE);
	    // 设置浏览器保存用户名密码
	    webView.getSettings().setSavePassword(true);
	    WebChromeClient webChromeClient = new WebChromeClient();
	    webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		webView.requestFocus();
	    //加上session
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
		cookieSyncManager.sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieValue = "JSESSIONID="+Util.getValueFromSharedPreferencesSave("mg_prefix_scode", getContext());
		cookieManager.setCookie(url, cookieValue);
		CookieSyncManager.getInstance().sync();
		// 加载网页
		webView.loadUrl(url);
		WebSettings ws = webView.getSettings();
		//有些网页可能需要打开文件，不允许webview打开文件可能导致网页错误，
        ws.setAllowFileAccess(true);  
        // 开启JavaScript
        ws.setJavaScriptEnabled(true);  
        ws.setBuiltInZoomControls(false);
	    // The WebView sits in its own full-size container, which in turn fills mContent.
	    webViewContainer.addView(webView);
	    webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    mContent.addView(webViewContainer);
	}
	
}
