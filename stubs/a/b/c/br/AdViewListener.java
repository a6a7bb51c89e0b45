// Stand-in for the ad SDK's banner listener (the SDK is not served here).
package a.b.c.br;

public interface AdViewListener {
	void onSwitchedAd(AdView adView);

	void onReceivedAd(AdView adView);

	void onFailedToReceivedAd(AdView adView);
}
