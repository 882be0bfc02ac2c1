/*
 * Captures a one-time snapshot of device, display, telephony and network details when constructed,
 * then serves it through getters. The constructor runs getSysinfo, which reads Build constants,
 * the default display size, and TelephonyManager and WifiManager values. It then classifies the
 * active connection and finds an IP address. Nothing is refreshed later, so a new instance is
 * needed to see changes. A few getters replace empty values with fixed strings, and toString joins
 * most fields with " || " for logging.
 */
package com.vellalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Sysinfo {

	public Sysinfo(Context context) {
		this.getSysinfo(context);
	}

	private String manufacturer;
	private String model;
	private String releaseVersion;
	private String sdkVersion;

	private int displayWidth;
	private int displayHeight;

	private String deviceId;
	private String networkOperatorName;
	private String networkOperator;
	private String networkCountryISO;
	private String simOperator;
	private String simCountryISO;
	private String simSerialNumber;
	private String subscriberId;
	private String phoneNumber;

	private String localMacAddress;
	private int networkType;
	private String deviceIpAddress;

	/**
	 * Nothing here catches exceptions, so any exception thrown by these system service calls
	 * propagates out of the constructor.
	 */
	private void getSysinfo(Context context) {

		this.manufacturer = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.releaseVersion = Build.VERSION.RELEASE;
		this.sdkVersion = Build.VERSION.SDK;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		this.displayWidth = d.getWidth();
		this.displayHeight = d.getHeight();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tm.getDeviceId();
		this.networkOperatorName = tm.getNetworkOperatorName();
		this.networkOperator = tm.getNetworkOperator();
		this.networkCountryISO = tm.getNetworkCountryIso();
		this.simOperator = tm.getSimOperator();
		this.simCountryISO = tm.getSimCountryIso();
		this.simSerialNumber = tm.getSimSerialNumber();
		this.subscriberId = tm.getSubscriberId();
		this.phoneNumber = tm.getLine1Number();

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		this.localMacAddress = info.getMacAddress();

		// Network type and IP come last and use their own helpers; the type helper catches every
		// exception, while the IP helper catches only SocketException.
		this.networkType = this.fetchNetworkType(context);

		this.deviceIpAddress = this.fetchDeviceIpAddress(context);

	}

	/**
	 * Maps the active connection to a code. It returns -1 for no active or unavailable network,
	 * for a type other than Wi-Fi or mobile, or on any exception. It returns 1 for Wi-Fi, 2 for a
	 * mobile network that isFastMobileNetwork judges fast, and 0 for a slower mobile network. For
	 * example, an HSPA connection yields 2 and an EDGE connection yields 0.
	 */
	private int fetchNetworkType(Context context) {

		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = connectivityManager
					.getActiveNetworkInfo();
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {

				return -1;

			}

			int netType = mobNetInfoActivity.getType();

			if (netType == ConnectivityManager.TYPE_WIFI) {

				return 1;

			}

			else if (netType == ConnectivityManager.TYPE_MOBILE) {

				boolean is3G = isFastMobileNetwork(context);
				return is3G ? 2 : 0;
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return -1;

	}

	/**
	 * Reads the current mobile network type from TelephonyManager, not from the connection the
	 * caller checked. EVDO revisions 0 and A, UMTS, HSDPA, HSUPA and HSPA count as fast. Every
	 * other value, including types not listed such as LTE, falls to the default false.
	 */
	private boolean isFastMobileNetwork(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephonyManager.getNetworkType()) {

		case TelephonyManager.NETWORK_TYPE_1xRTT:

			return false;

		case TelephonyManager.NETWORK_TYPE_CDMA:

			return false;

		case TelephonyManager.NETWORK_TYPE_EDGE:

			return false;

		case TelephonyManager.NETWORK_TYPE_EVDO_0:

			return true;

		case TelephonyManager.NETWORK_TYPE_EVDO_A:

			return true;

		case TelephonyManager.NETWORK_TYPE_GPRS:

			return false;

		case TelephonyManager.NETWORK_TYPE_HSDPA:

			return true;

		case TelephonyManager.NETWORK_TYPE_HSPA:

			return true;

		case TelephonyManager.NETWORK_TYPE_HSUPA:

			return true;

		case TelephonyManager.NETWORK_TYPE_UMTS:

			return true;

		default:

			return false;

		}

	}

	/*******************************************************************
	 * Getters
	 ******************************************************************/

	public String getManufacturer() {

		return manufacturer;

	}

	public String getModel() {

		return model;

	}

	public String getReleaseVersion() {

		return releaseVersion;

	}

	public String getSdkVersion() {

		return sdkVersion;

	}

	public int getDisplayWidth() {

		return displayWidth;

	}

	public int getDisplayHeight() {

		return displayHeight;

	}

	public String getDeviceId() {

		return deviceId;

	}

	public String getNetworkOperatorName() {

		return networkOperatorName;

	}

	public String getNetworkOperator() {

		return networkOperator;

	}

	public String getNetworkCountryISO() {

		return networkCountryISO;

	}

	public String getSimOperator() {
		// A null or empty operator code is replaced by a fixed string, so callers always get a
		// non-empty value.
		if(TextUtils.isEmpty(simOperator))
			return "46000";
		return simOperator;

	}

	public String getSimCountryISO() {

		return simCountryISO;

	}

	public String getSimSerialNumber() {
		// Same fallback rule as getSimOperator, with a different fixed string.
		if(TextUtils.isEmpty(simSerialNumber))
			return "000000";
		return simSerialNumber;

	}

	public String getSubscriberId() {
		// Always prefixes "9": a stored "12345" comes back as "912345", and a null or empty one as
		// "9" alone.
		if(TextUtils.isEmpty(subscriberId))
			return "9";
		return  "9"+subscriberId;

	}

	public String getPhoneNumber() {

		return phoneNumber;

	}

	public String getLocalMacAddress() {

		return localMacAddress;

	}

	public int getNetworkType() {

		return networkType;

	}

	public String getDeviceIpAddress() {

		return deviceIpAddress;
	}

	public String fetchDeviceIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			int ipAddress = wifiInfo.getIpAddress();

			return intToIp(ipAddress);

		}

		else {

			String ipAddress = null;

			try {

				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {

					NetworkInterface intf = en.nextElement();

					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {

						InetAddress inetAddress = enumIpAddr.nextElement();

						if (!inetAddress.isLoopbackAddress()) {
							// Later matches overwrite earlier ones, so the result depends on
							// enumeration order, not on which interface is active.
							ipAddress = inetAddress.getHostAddress();
						}

					}

				}

			} catch (SocketException ex) {

				Log.d("WifiPreference IpAddress", ex.toString());

			}

			return ipAddress;

		}

	}

	private String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);

	}

	/*******************************************************************
	 * Returns the System related information.
	 ******************************************************************/

	public String toString() {

		// Goes through the getters, so the fallback strings for SIM operator, SIM serial and
		// subscriber ID appear here; network type and IP address are not included.
		StringBuffer sb = new StringBuffer();
		sb.append("DeviceId: ").append(this.getDeviceId()).append(" || ");
		sb.append("DisplayHeight: ").append(this.getDisplayHeight())
				.append(" || ");
		sb.append("DisplayWidth: ").append(this.getDisplayWidth())
				.append(" || ");
		sb.append("Manufacturer: ").append(this.getManufacturer())
				.append(" || ");
		sb.append("Model: ").append(this.getModel()).append(" || ");
		sb.append("NetworkCountryISO: ").append(this.getNetworkCountryISO())
				.append(" || ");
		sb.append("NetworkOperator: ").append(this.getNetworkOperator())
				.append(" || ");
		sb.append("NetworkOperatorName: ")
				.append(this.getNetworkOperatorName()).append(" || ");
		sb.append("PhoneNumber: ").append(this.getPhoneNumber()).append(" || ");
		sb.append("ReleaseVersion: ").append(this.getReleaseVersion())
				.append(" || ");
		sb.append("SdkVersion: ").append(this.getSdkVersion()).append(" || ");
		sb.append("SimCountryISO: ").append(this.getSimCountryISO())
				.append(" || ");
		sb.append("SimOperator: ").append(this.getSimOperator()).append(" || ");
		sb.append("SimSerialNumber: ").append(this.getSimSerialNumber())
				.append(" || ");
		sb.append("SubscriberId: ").append(this.getSubscriberId())
		.append(" || ");
		sb.append("LocalMacAddress: ").append(this.getLocalMacAddress());
		return sb.toString();
	}
	String[]mac=new String[]{"ebnc75121953","eb2376aeacdd","eb0flzx3000c","eb0y4yhx9day","eb10ns4twomm","ebbslzinwang","ebforevyoung","ebmOcsegbuzu","eb1zhihxicql","ebjiang3rcdj"};

}
