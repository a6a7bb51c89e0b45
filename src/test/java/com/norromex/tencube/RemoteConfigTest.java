/*
 * Checks that ads follow the config ServerStandIn serves. With the default config neither the
 * banner nor the spot ad appears; with showSpot and showBanner set, both do. spotShown scans the
 * MobclickAgent log tag for a spot_show entry.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import a.b.c.br.AdView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import server.ServerStandIn;

public class RemoteConfigTest extends GameTestBase {
	static boolean spotShown() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			if (item.msg.startsWith("spot_show")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void adsShowOnlyWhenTheConfigAllows() throws Exception {
		saveBoard(GameOverTest.NO_MOVES, 300);
		launch();
		// A game-over start with the default config keeps the banner gone and logs no spot.
		advance(1000);
		assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
		assertFalse(spotShown());

		// The new config is read on the next launch, and waitFor holds until RemoteManager reports
		// showBanner.
		ServerStandIn.config.put("showSpot", "true").put("showBanner", "true");
		saveBoard(BoardTest.ONE_PAIR, 0);
		launch();
		waitFor(() -> RemoteManager.sharedManager().showBanner());
		advance(1000);
		LinearLayout banner = activity.findViewById(R.id.banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// Launching on NO_MOVES ends the game at once, which now logs the spot.
		saveBoard(GameOverTest.NO_MOVES, 300);
		launch();
		assertTrue(spotShown());
	}

	@Test
	public void aChannelUnderReviewHidesTheFreeBombButtons() throws Exception {
		// Listing official in both specialMarket and verifying_1 makes specialMarketVerifying
		// true.
		ServerStandIn.config.put("specialMarket", new JSONArray().put("official"))
				.put("verifying_1", new JSONArray().put("official"));
		launch();
		waitFor(() -> RemoteManager.sharedManager().specialMarketVerifying());
		// The free-bomb button is then hidden in both shop and menu.
		activity.findViewById(R.id.btn_shop).performClick();
		assertEquals(View.GONE, activity.shopDialog.findViewById(R.id.btn_free).getVisibility());
		activity.shopDialog.dismiss();
		activity.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.GONE, activity.menuDialog.findViewById(R.id.btn_free).getVisibility());
	}
}
