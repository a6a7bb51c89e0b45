// Stand-in for the analytics SDK (the served versions lack onError(Context)): each call is written to the
// log under the tag "MobclickAgent" instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.i(TAG, "onError");
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, eventId + " " + map);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
