/*
 * Static helpers over one SharedPreferences file named vellalin_sdk, plus UI messages and lookups
 * of package and network state. Every preference write uses commit, so the value is on disk when
 * the call returns and a read right after sees it.
 */
package com.vellalin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.vellalin.common.Constants;

import java.util.List;

/**
 * Alerts, toasts, the network check, the SDK's shared preferences and facts about the game app.
 */
public class Util {
	private static final String PREFERENCES_NAME = "vellalin_sdk";

	/**
	 * The screens pass their base context, so a dialog without an Activity is shown as an
	 * application overlay.
	 */
	public static void alert(Context context, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null).create();
		// A non-Activity context has no window token for an ordinary dialog, so the window type is
		// set here, before show.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		dialog.show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		// An unset key reads as an empty string, never null, and the tests check for this after a
		// failed login.
		return preferences(context).getString(key, "");
	}

	public static void setValueFromSharedPreferences(String key, String value, Context context) {
		preferences(context).edit().putString(key, value).commit();
	}

	/** Saves each string of the bundle under its own key. */
	public static void sharedPreferencesSave(Bundle bundle, Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		// Only String values are kept. For any other type getString yields null, and putting null
		// removes the key.
		for (String key : bundle.keySet()) {
			editor.putString(key, bundle.getString(key));
		}
		editor.commit();
	}

	public static void clearFormSharedPreferences(Context context) {
		// Removes every key in the SDK's file, such as mg_prefix_mid.
		preferences(context).edit().clear().commit();
	}

	/** The "channel|ad" codes of this build, from the string mg_channel. */
	public static String getChannel(Context context) {
		// Throws Resources.NotFoundException when the app defines no mg_channel, because the id is
		// then 0.
		return context.getString(ResourceUtil.getStringId(context, "mg_channel"));
	}

	/** Package names of the other apps installed, comma separated. */
	public static String getAppList(Context context) {
		StringBuilder sb = new StringBuilder();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			// Skips system apps and the game itself, and a comma goes only between entries. For
			// example, two user apps besides the game give a.b,c.d.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& !info.packageName.equals(context.getPackageName())) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(info.packageName);
			}
		}
		return sb.toString();
	}

	public static String getVellalinSDKVersion(Context context) {
		return Constants.VELLALIN_SDK_VERSION;
	}

	public static String getGameVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// An unknown package gives an empty string rather than an error.
		return info == null ? "" : info.versionName;
	}

	public static String getGameVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** The version of the game app, as shown in the ad info. */
	public static String getAPkVersion(Context context) {
		// Returns the versionName, not the versionCode.
		return getGameVersionName(context);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list counts as background. Otherwise only a process named like the package and
		// marked foreground counts.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the same lower-case hex digest as MD5.toMD5.
	 */
	public static String md5(String text) {
		return MD5.toMD5(text);
	}
}
