/*
 * Holds server paths for account, messaging, gift and game-list calls, and fixed custom-scheme
 * URIs. It also holds three mutable settings that MGInit overwrites from version data at start-up,
 * so readers see server values only after that check has finished.
 */
package com.vellalin.mg;

public class Constant {
	/**
	 * These paths carry no scheme or host.
	 */
	public static final String MEMBER_LOGIN_URL = "/vellalin2/gameUser/login.json";
	public static final String MEMBER_UNREMAIN_URL ="/vellalin2/gameUser/checkUserMobile.do";
	public static final String MEMBER_CHECKCODE_URL ="/vellalin4/message/forgetPswSend.do";
	public static final String MEMBER_CHECK_CHECKCODE_URL ="/vellalin4/message/checkMobileSend.do";
	public static final String MEMBER_UPDATE_PWD_URL="/vellalin2/gameUser/updatePassword.do";
	public static final String MEMBER_REGISTER_URL="/vellalin2/gameUser/register.json";
	public static final String MEMBER_LOGOUT_URL="/vellalin2/gameUser/logout.json";
	public static final String MEMVER_FETCH_SERVER_URL="/vellalin2/gameUser/fetchServerId.json";
	public static final String MEMVER_AD_URL="/vellalin2/ad/check.json";
	
	public static final String MEMBER_PAYMENT_URL ="/vellalin/payment.jsp";
	public static final String CHECK_VERSION_URL ="/vellalin/version/check.action";
	
	/**
	 * Custom-scheme URIs rather than server paths.
	 */
	public static final String REDIRECT_URI = "mgconnect://success";
	public static final String CANCEL_URI = "mgconnect://cancel";
	public static final String REDIRECT_URI_PAYMENT = "mgpayment://success";
	public static final String REGISTER_AGREEMENT_URL = "http://www.baidu.com";
	
	/*
	 * 浮窗URL
	 */
	public static final String FLOAT_UPDATE_PASSWORD_URL="/vellalin2/gameUser/updatePassword.do";
	/**
	 * FLOAT_UPDATE_PASSWORD_URL above is the same path as MEMBER_UPDATE_PWD_URL.
	 */
	public static final String FLOAT_BIND_MOBILE_URL="/vellalin4/message/bindMobileSend.do";
	public static final String FLOAT_CHECK_BIND_CODE_URL="/vellalin4/message/bindMobile.json";
	
	public static final String FLOAT_GIFT_LIST_URL="/vellalin4/gift/getGiftList.do";
	public static final String FLOAT_MY_GIFT_LIST_URL="/vellalin4/gift/getMyGift.json";
	public static final String FLOAT_MY_GIFT_URL="/vellalin4/gift/getGiftCode.json";
	
	public static final String FLOAT_GAME_LIST="/vellalin4/cpGame/getGameList.do";
	
	/**
	 * Not final, because MGInit replaces it with a non-empty bbsUrl from the version data.
	 */
	public static String MG_BBS_URL ="http://bbs.example";
	
	/**
	 * Replaced in the same way, by a non-empty message from the version data.
	 */
	public static String MG_MESSAGE = "亲爱的玩家，您好！欢迎来到示例乐园，祝您游戏愉快！";
	
	/**
	 * Copied from disabledDownloadOpen after every version check that returned data.
	 */
	public static boolean MG_GAME_DOWNLOAD_DISABLED=false;
	
}
