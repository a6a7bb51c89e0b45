/*
 * Covers the end of a game. NO_MOVES has no two equal neighbours, so launching on it opens the
 * game-over dialog. A score of 300 then goes through the rank flow against ServerStandIn. It asks
 * a name when the score makes the list, shows the player's own row when it does not, and posts
 * showSpot when the submit check fails.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import server.ServerStandIn;

public class GameOverTest extends GameTestBase {
	static final int[][] NO_MOVES = {
			{2, 4, 2, 4, 2},
			{4, 2, 4, 2, 4},
			{2, 4, 2, 4, 2},
			{4, 2, 4, 2, 4},
			{2, 4, 2, 4, 2}};

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row from the adapter with no recycled view, joining rank, name and score with
	 * spaces, so any position can be read even if the list never laid it out.
	 */
	static String row(ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.rank)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText()
				+ " " + ((TextView) row.findViewById(R.id.score)).getText();
	}

	@Test
	public void boardWithNoMovesShowsScoreAndBestThenRestartDealsANewBoard() throws Exception {
		saveBoard(NO_MOVES, 300);
		launch();
		GameOverDialog dialog = activity.gameoverDialog;
		assertTrue(dialog.isShowing());
		// Score and best both show the 300 that saveBoard wrote.
		assertEquals("300", text(dialog, R.id.textScore));
		assertEquals("个人最佳: 300", text(dialog, R.id.hint_text));
		// Makes starting an activity fail when no activity handles the intent, so the rating
		// button falls to its no-market toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		dialog.findViewById(R.id.btn_rating).performClick();
		assertEquals("没有安装市场!", ShadowToast.getTextOfLatestToast());
		// Restart clears gameoverDialog, sets the score to 0 and ends needRestart.
		dialog.findViewById(R.id.btn_restart).performClick();
		idle();
		assertNull(activity.gameoverDialog);
		assertEquals(0, game().score());
		assertFalse(game().needRestart());
	}

	@Test
	public void topScoreAsksANameAndTheRefreshedListShowsIt() throws Exception {
		saveBoard(NO_MOVES, 300);
		launch();
		// 300 on an empty server list makes the list, so an InputDialog asks a name. waitFor
		// covers the server round trip.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputDialog);
		InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
		assertEquals("恭喜, 您上榜啦!", text(input, R.id.input_title));
		// An empty name keeps the dialog open with a toast.
		input.findViewById(R.id.btn_yes).performClick();
		assertEquals("大名不能为空哦", ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());
		((EditText) input.findViewById(R.id.name_edit)).setText("小明");
		// A filled name closes the dialog, is kept as Const.nickName, and the refreshed RankDialog
		// shows it as the only row.
		input.findViewById(R.id.btn_yes).performClick();
		assertFalse(input.isShowing());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankDialog);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listItems);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第 1 名 小明 300", row(list, 0));
		assertEquals("小明", Const.nickName());
	}

	@Test
	public void aFailedSubmitCheckFallsBackToTheSpotAd() throws Exception {
		List<Object> posted = new ArrayList<Object>();
		// NotificationCenter delivers posts from other threads through the main looper, which
		// waitFor idles. The observer is removed before asserting so it does not outlive the test.
		Observer observer = (o, data) -> posted.add(data);
		NotificationCenter.defaultCenter().addObserver("response", observer);
		// With the server stopped, submitableRequest(300, 0) fails, and the map posted under
		// response carries showSpot.
		ServerStandIn.stop();
		RankOnlineManager.submitableRequest(300, 0);
		waitFor(() -> !posted.isEmpty());
		NotificationCenter.defaultCenter().removeObserver("response", observer);
		assertTrue(((Map<?, ?>) posted.get(0)).containsKey("showSpot"));
	}

	@Test
	public void scoreOffTheListsShowsThePlayersOwnRow() throws Exception {
		// The top row is 高手9 with 1009, so LIST_SIZE is 10 here. Ten scores above 300 and ten
		// below put the player at rank 11. The list then holds LIST_SIZE + 2 rows, with the
		// player's own row, named 我, last.
		for (int i = 0; i < ServerStandIn.LIST_SIZE; i++) {
			ServerStandIn.addEntry("2048_0", "高手" + i, 1000 + i);
			ServerStandIn.addEntry("2048_0", "新手" + i, i);
		}
		saveBoard(NO_MOVES, 300);
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankDialog);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listItems);
		assertEquals(ServerStandIn.LIST_SIZE + 2, list.getAdapter().getCount());
		assertEquals("第 1 名 高手9 1009", row(list, 0));
		assertEquals("第 11 名 我 300", row(list, ServerStandIn.LIST_SIZE + 1));
	}
}
