// Stand-in for the ad SDK's AdManager (the SDK is not served here): there is no ad service to set up.
package a.b.c;

import android.content.Context;

public class AdManager {
	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
