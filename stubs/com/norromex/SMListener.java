// Stand-in for the offer-wall SDK's spend listener (the SDK is not served here).
package com.norromex;

public interface SMListener {
	void sMS(long pointsLeft);

	void sMF(String error);
}
