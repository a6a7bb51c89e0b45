// Stand-in for the offer-wall ad service (not served here). No offers can be completed on these machines,
// so the balance holds only the points that a test's own call to earnPoints gives; showOffers logs under
// the tag "Ubhrkk" in place of opening the wall.
package com.norromex;

import android.content.Context;
import android.util.Log;

public class Ubhrkk {
	private static long points = 0;

	public static void initGoogleContext(Context context, String appKey) {
	}

	public static void setCustomActivity(String activityName) {
	}

	public static void setCustomService(String serviceName) {
	}

	public static void showOffers(Context context) {
		Log.i("Ubhrkk", "showOffers");
	}

	/** For tests only: the points a completed offer would have earned. */
	public static synchronized void earnPoints(long earned) {
		points += earned;
	}

	public static synchronized void getTotalMoney(Context context, GTMListener listener) {
		listener.gTMS("points", points);
	}

	public static synchronized void spendMoney(Context context, int amount, SMListener listener) {
		if (amount <= points) {
			points -= amount;
			listener.sMS(points);
		} else {
			listener.sMF("not enough points");
		}
	}
}
