// Stand-in for the ad SDK's spot (interstitial) ads (the SDK is not served here): there is no ad to load,
// so every show reports a failure to its listener.
package a.b.c.st;

import android.content.Context;

public class SpotManager {
	private static SpotManager instance;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	public void loadSpotAds() {
	}

	public void showSpotAds(Context context, SpotDialogListener listener) {
		if (listener != null) {
			listener.onShowFailed();
		}
	}
}
