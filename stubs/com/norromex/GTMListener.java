// Stand-in for the offer-wall SDK's points listener (the SDK is not served here).
package com.norromex;

public interface GTMListener {
	void gTMS(String currency, long points);

	void gTMF(String error);
}
