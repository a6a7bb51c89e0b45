/*
 * Drives MainActivity through GameTestBase on saved boards. It covers the first start with its
 * intro, a two-tap merge and the fall after it, and a resumed game where each mode keeps its own
 * board. It also covers undo after a merge and restart through its confirm dialog. Tests read
 * state through game() and board(), and run the main looper before reading a board after an
 * animated move.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends GameTestBase {
	/**
	 * The only equal neighbours are the two 8s at (4, 0) and (4, 1), so a tap on either marks that
	 * pair alone. It is indexed [row][col], like tile() and getWeight.
	 */
	static final int[][] ONE_PAIR = {
			{2, 4, 2, 4, 2},
			{4, 2, 4, 2, 4},
			{2, 4, 2, 4, 2},
			{4, 2, 4, 2, 4},
			{8, 8, 2, 4, 2}};

	/**
	 * The first tap on (4, 1) marks the pair and the second merges it there. The loop then steps
	 * the looper 100 ms at a time, at most 20 times, until MovingStatus reports no move, so the
	 * board has settled before the caller reads it.
	 */
	void mergeThePair() throws Exception {
		tile(4, 1).performClick();
		tile(4, 1).performClick();
		for (int i = 0; i < 20 && MovingStatus.sharedManager().isMoving(); i++) {
			advance(100);
		}
	}

	/**
	 * No board is saved, so the start deals a fresh one. Undo stays hidden here, while
	 * undoRestoresTheBoardBeforeTheMergeForBombs sets Const.OLD_USER first and then sees it.
	 */
	@Test
	public void firstRunShowsTheBoardUnderTheIntroUntilSkipped() throws Exception {
		launch();
		assertTrue(Const.installTime() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_undo).getVisibility());
		assertEquals("0", ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.bomb_num)).getText().toString());
		for (int i = 0; i < Const.ROW_NUM * Const.COL_NUM; i++) {
			int weight = game().getWeight(i / Const.COL_NUM, i % Const.COL_NUM);
			assertTrue(weight == 2 || weight == 4 || weight == 8);
			assertEquals(View.VISIBLE, tile(i / Const.COL_NUM, i % Const.COL_NUM).getVisibility());
		}
		View intro = activity.findViewById(R.id.intro_group);
		assertEquals(View.VISIBLE, intro.getVisibility());
		intro.findViewById(R.id.skip_btn).performClick();
		assertEquals(View.GONE, intro.getVisibility());
		// A second launch checks that skipping the intro is kept across starts.
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.intro_group).getVisibility());
	}

	@Test
	public void secondTapMergesTheMarkedGroupAndTilesFall() throws Exception {
		saveBoard(ONE_PAIR, 0);
		launch();
		tile(4, 1).performClick();
		// Tapping (0, 0) after (4, 1) moves the mark to the group of (0, 0), which is that tile
		// alone, so one tile is marked and nothing merges.
		tile(0, 0).performClick();
		assertEquals(1, game().priorSelectedTiles(null).size());
		mergeThePair();
		GameManager game = game();
		// Two 8s become 16 at the tapped tile, and the score goes from 0 to 64.
		assertEquals(16, game.getWeight(4, 1));
		assertEquals(64, game.score());
		assertEquals("64", ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
		// Only (4, 0) emptied in column 0, so the 2, 4, 2, 4 of rows 0 to 3 drop into rows 1 to 4
		// and row 0 gets a new tile.
		int[] column0 = {game.getWeight(1, 0), game.getWeight(2, 0), game.getWeight(3, 0), game.getWeight(4, 0)};
		assertArrayEquals(new int[] {2, 4, 2, 4}, column0);
		assertTrue(game.getWeight(0, 0) > 0);
		assertFalse(MovingStatus.sharedManager().isMoving());
	}

	@Test
	public void pausedGameComesBackAndEachModeKeepsItsBoard() throws Exception {
		saveBoard(ONE_PAIR, 100);
		setBombs(3);
		launch();
		// Using a bomb here must survive the relaunch: board, score and bombUsedCount 1 all come
		// back.
		game().damageTile(new Point(0, 0));
		int[][] before = board();
		launch();
		assertArrayEquals(before, board());
		assertEquals(100, game().score());
		assertEquals(1, game().bombUsedCount());
		// Mode 1 has its own board and a best of 0, and damage done in it leaves mode 0's board
		// and best of 100 as they were.
		game().switchLevel(1);
		assertTrue(game().getWeight(0, 0) > 0);
		assertEquals(0, game().highestScore());
		game().damageTile(new Point(0, 0));
		game().switchLevel(0);
		assertArrayEquals(before, board());
		assertEquals(100, game().highestScore());
		assertFalse(game().canUndo());
	}

	@Test
	public void undoRestoresTheBoardBeforeTheMergeForBombs() throws Exception {
		UIApplication.getPreferences().edit().putBoolean(Const.OLD_USER, true).commit();
		saveBoard(ONE_PAIR, 0);
		setBombs(5);
		launch();
		View undo = activity.findViewById(R.id.btn_undo);
		assertEquals(View.VISIBLE, undo.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_shop).getVisibility());
		// Before any merge, undo only shows a toast. After the merge it restores ONE_PAIR and
		// score 0 and takes one bomb, 5 to 4.
		undo.performClick();
		assertEquals("暂时不能撤销~", ShadowToast.getTextOfLatestToast());
		mergeThePair();
		undo.performClick();
		assertArrayEquals(ONE_PAIR, board());
		assertEquals(0, game().score());
		assertEquals(4, UIApplication.getBombNum());
	}

	@Test
	public void restartAsksThenDealsANewBoard() throws Exception {
		saveBoard(ONE_PAIR, 64);
		launch();
		// Restart opens a MyAlertDialog first; only its yes button resets the score and deals a
		// board other than ONE_PAIR.
		activity.findViewById(R.id.btn_restart).performClick();
		MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要重新开始吗？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_yes).performClick();
		assertEquals(0, game().score());
		assertEquals("0", ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
		assertFalse(Arrays.deepEquals(ONE_PAIR, board()));
	}
}
