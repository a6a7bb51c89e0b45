/*
 * Opens the rank dialog through the menu and checks its tabs against entries added to
 * ServerStandIn. openRanks launches first, so preferences set before it, such as GAME_LEVEL, apply
 * to that start.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerStandIn;

public class RankTest extends GameTestBase {
	Dialog openRanks() throws Exception {
		launch();
		activity.findViewById(R.id.btn_menu).performClick();
		activity.menuDialog.findViewById(R.id.btn_rank).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void menuRankListsWhatTheServerHoldsInItsTabs() throws Exception {
		// Both entries go to the 2048_0 board, and 阿强 with 900 is listed first.
		ServerStandIn.addEntry("2048_0", "阿强", 900);
		ServerStandIn.addEntry("2048_0", "小红", 500);
		Dialog ranks = openRanks();
		ListView list = ranks.findViewById(R.id.listItems);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("第 1 名 阿强 900", GameOverTest.row(list, 0));
		// The week tab shows its hint toast.
		ranks.findViewById(R.id.rank_week).performClick();
		assertEquals("第 2 名 小红 500", GameOverTest.row(list, 1));
		assertEquals(activity.getString(R.string.rank_hint_week), ShadowToast.getTextOfLatestToast());
		// In the jiong tab 小红 with 500 comes first, with 囧 in place of 名.
		ranks.findViewById(R.id.rank_jiong).performClick();
		assertEquals("第 1 囧 小红 500", GameOverTest.row(list, 0));
		ranks.findViewById(R.id.rank_week).performClick();
		// After three tab taps exactly two toasts have been shown.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, ranks.findViewById(R.id.rank_jiong).getVisibility());
	}

	@Test
	public void theJiongTabIsHiddenOutsideModeZero() throws Exception {
		// Mode 1 is set before launch, so the jiong tab is gone.
		UIApplication.getPreferences().edit().putInt(Const.GAME_LEVEL, 1).commit();
		assertEquals(View.GONE, openRanks().findViewById(R.id.rank_jiong).getVisibility());
	}
}
