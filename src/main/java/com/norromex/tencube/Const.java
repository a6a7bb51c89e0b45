/*
 * Holds static helpers and preference key names shared across the app. Most methods read or write
 * a single entry of the default SharedPreferences, which they reach through
 * UIApplication.getApp(), and every write uses commit(), which saves synchronously. Getters and
 * setters are paired through shared key constants; for example, setInstallTime and installTime
 * both use INSTALL_TIME. Several readers turn stored values into coarse text buckets. The
 * remaining methods compute an MD5 hex digest, a floored base-2 logarithm and score ranges, and
 * report the package version and whether Wi-Fi is active.
 */
package com.norromex.tencube;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Date;

public class Const {
	public final static String Weixin_AppId = "YOUR_WEIXIN_APP_ID";
	
	public final static int MERGING_TIME = 120;
	public final static int MOVING_TIME = 150;
	public final static int MOVING_BARRIER = 0x8000;
	public final static int TILE_BARRIER = -1;
	/**
	 * These key names are public and not final, so any code can reassign them. The ones used below
	 * name entries in the default SharedPreferences.
	 */
	public static String GAME_LEVEL = "game_level";
	public static String CURRENT_SCORE = "current_score";
	public static String CURRENT_TILES = "current_tiles";
	public static String HIGHEST_SCORE = "highest_score";
	public static String BOMB_SCORE = "bomb_score";
	public static String FAKE_SCORE = "fake_score";
	public static String BOMB_USED_COUNT = "bomb_used_count";
	public static String IS_OVER = "is_over";
	public static String CAN_ALERT = "can_alert";
	public static String BOMB_BOUGHT = "bomb_bought";
	public static String BOMB_NUM = "bomb_num";
	public static String GOLD_NUM = "gold";
	public static String RETRY_TRADES = "retry_trades";
	public static String RETRY_BOMB_COUNT = "retry_bomb_count";
	public static String RETRY_CHECK_COUNT = "retry_check_count";
	public static String SHOW_RANK = "show_rank";
	public static String THEME_NOTI = "theme_noti";
	public static String FREE_EXP_NOTI = "free_exp_noti";
	public static String INSTALL_TIME = "install_time";
	public static String OLD_USER = "old_user_0708";
	public static String GAME_COUNT = "user_game_count";
	public static int REWARD_LEVEL = 2048;
	public static int HIGHEST_TILE = 8192;
	
	public static int ROW_NUM = 5;
	public static int COL_NUM = 5;
	
	public static int LIST_DAY = 0;
	public static int LIST_WEEK = 1;
	public static int LIST_JIONG = 2;
	public static String GAME_THEME = "game_theme";
	public static String NICK_NAME = "nick_name";
	

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of inStr, which is always 32 characters
	 * long. If the MD5 algorithm is unavailable, it returns an empty string.
	 */
	public static String MD5(String inStr) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = null;
		try {
			byteArray = inStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns the signed byte into a value from 0 to 255. Without it, a
			// byte of -1 would print as ffffffff.
			int val = md5Bytes[i] & 0xff;
			// Bytes below 16 get a leading zero so that every byte takes exactly two hex digits;
			// for example, 10 becomes 0a rather than a.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();

	}

	/**
	 * Truncates the floating-point ratio ln(n)/ln(2) toward zero; for example, n=100 gives 6.64,
	 * which becomes 6. For n=0 the logarithm is negative infinity, so callers must guard against
	 * zero.
	 */
	public static int log2(int n) {
		return (int) (Math.log((float) n) / Math.log(2));
	}

	/**
	 * Returns the power-of-two band that contains score. For score 100: x=6, s1=2<<5=64 and
	 * s2=2<<6=128, giving "64~127".
	 */
	public static String scoreReport(int score) {
		if (score == 0)
			return "0";
		int x = log2(score);
		// For score 1, x is 0 and the shift count -1 is taken as 31, so s1 becomes 0 and the
		// result is "0~1".
		int s1 = 2 << (x - 1);
		int s2 = (2 << x);
		return s1 + "~" + (s2 - 1);
	}

	/**
	 * Returns true if the tag was never marked (stored value 0) or if at least the given number of
	 * hours has passed since the time stored by markTime under that tag.
	 */
	public static boolean isCooled(String tag, int hours) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		long lastTime = preferences.getLong(tag, 0);
		long curTime = (new Date()).getTime();
		// The millisecond product is computed in long arithmetic, so long cooldowns do not overflow.
		return lastTime == 0 || (curTime - lastTime >= 3600 * 1000L * hours);
	}

	/**
	 * Puts the time since installTime() into one fixed label. Days are checked from the largest
	 * band down, then hours; for example, 50 hours gives days=2 and "1天~3天", while 10 hours gives
	 * "6~12小时".
	 */
	public static String userTime() {
		long lastTime = installTime();
		long curTime = (new Date()).getTime();
		// If the install time was never stored, lastTime is 0 and the elapsed span runs from the
		// epoch, which lands in the 30-day band.
		int hours = (int) ((curTime - lastTime) / (3600 * 1000));
		int days = hours / 24;
		if (days >= 30)
			return "30天~";
		if (days >= 7)
			return "7天~30天";
		if (days >= 3)
			return "3天~7天";
		if (days >= 1)
			return "1天~3天";

		if (hours >= 12)
			return "12~24小时";
		if (hours >= 6)
			return "6~12小时";
		if (hours >= 3)
			return "3~6小时";
		if (hours >= 1)
			return "1~3小时";
		return "1小时内";
	}

	/**
	 * Stores curTime under tag. isCooled later compares the current time against this value.
	 */
	public static void markTime(String tag, long curTime) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		preferences.edit().putLong(tag, curTime).commit();
	}

	/**
	 * The flag key includes the version code, so each new versionCode starts out as not rated.
	 */
	public static boolean ratingBefore() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		return preferences.getBoolean(RATING_ID(), false);
	}

	public static void setRating() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		preferences.edit().putBoolean(RATING_ID(), true).commit();
	}
	
	/**
	 * Writes the flag only when it is not already true, which avoids a redundant commit.
	 */
	public static void setBombBought() {
		if (!bombBought()) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(UIApplication.getApp()
							.getApplicationContext());
			preferences.edit().putBoolean(BOMB_BOUGHT, true).commit();
		}
	}
	
	public static boolean bombBought() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		return preferences.getBoolean(BOMB_BOUGHT, false);
	}
	
	/**
	 * Only the first call stores the time, because later calls find a non-zero value and leave it
	 * unchanged.
	 */
	public static void setInstallTime() {
		if (installTime() == 0) {
			long curTime = (new Date()).getTime();
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(UIApplication.getApp()
							.getApplicationContext());
			preferences.edit().putLong(INSTALL_TIME, curTime).commit();
		}
	}
	
	public static long installTime() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		return preferences.getLong(INSTALL_TIME, 0);
	}
	
	public static void setTheme(String v) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		preferences.edit().putString(GAME_THEME, v).commit();
	}
	
	public static String getTheme() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		// Returns an empty string when no theme has been saved.
		return preferences.getString(GAME_THEME, "");
	}
	
	/**
	 * When BOMB_NUM is absent, getInt returns the -1 default and the user is marked as not old. A
	 * stored value of -1 has the same effect. Otherwise isOldUser keeps its default of true.
	 */
	public static void checkOldUser() {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		if (info.getInt(BOMB_NUM, -1) == -1) {
			info.edit().putBoolean(OLD_USER, false).commit();
		}
	}
	
	/**
	 * Buckets the stored game count. A count of 0 yields "1次", and counts of 1 or 2 yield "1次~2次".
	 */
	public static String userGameCount() {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		int count = info.getInt(GAME_COUNT, 0);
		if (count >= 15)
			return "15次~";
		if (count >= 7)
			return "7次~14次";
		if (count >= 3)
			return "3次~6次";
		if (count >= 1)
			return "1次~2次";
		return "1次";
	}
	
	/**
	 * Reads the count, adds one and writes it back; a missing entry starts from 0.
	 */
	public static void incGameCount() {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		int gameCount = info.getInt(GAME_COUNT, 0);
		info.edit().putInt(GAME_COUNT, gameCount + 1).commit();
	}
	
	public static boolean isOldUser() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(UIApplication.getApp()
						.getApplicationContext());
		return preferences.getBoolean(OLD_USER, true);
	}
	
	/**
	 * For example, version code 12 gives "rating_12". If the version lookup fails, the key becomes
	 * "rating_0".
	 */
	public static String RATING_ID() {
		return "rating_" + Const.getVersion();
	}

	/**
	 * Returns the package's versionCode, or 0 if the package info lookup throws.
	 */
	public static int getVersion() {
		int i = 0;
		try {
			UIApplication app = UIApplication.getApp();
			i = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Returns the package's versionName, or an empty string if the lookup throws.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			versionName = UIApplication
					.getApp()
					.getPackageManager()
					.getPackageInfo(UIApplication.getApp().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) UIApplication
				.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and this yields false.
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static int highestScore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
	    return preferences.getInt(HIGHEST_SCORE, 0);
	}
	
	public static boolean themeNoti() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
	    // These notice flags default to true and can only be switched off; setThemeNoti and
	    // setFreeExpNoti never set them back to true.
	    return preferences.getBoolean(THEME_NOTI, true);
	}
	
	public static void setThemeNoti() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        preferences.edit().putBoolean(THEME_NOTI, false).commit();
	}
    
    public static boolean freeExpNoti() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        return preferences.getBoolean(FREE_EXP_NOTI, true);
    }
    
    public static void setFreeExpNoti() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        preferences.edit().putBoolean(FREE_EXP_NOTI, false).commit();
    }
    
    public static String nickName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        // Returns an empty string until setNickName stores a name.
        return preferences.getString(NICK_NAME, "");
    }
    
    public static void setNickName(String name) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UIApplication.getApp().getApplicationContext());
        preferences.edit().putString(NICK_NAME, name).commit();
    }
}
