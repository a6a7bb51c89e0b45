/*
 * Tests GameManager's rules and the storage helpers directly, without MainActivity. game builds a
 * manager from a board through setWeight. noMovesWith copies NO_MOVES with one cell changed, so
 * each check starts with no equal neighbours and adds just its case. Preferences come from
 * UIApplication, so values written here are what the managers read.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	static GameManager game(int[][] board) {
		GameManager game = new GameManager(RuntimeEnvironment.getApplication());
		for (int row = 0; row < Const.ROW_NUM; row++) {
			for (int col = 0; col < Const.COL_NUM; col++) {
				game.setWeight(new Point(row, col), board[row][col]);
			}
		}
		return game;
	}

	/**
	 * Clones each row so changing one cell never alters GameOverTest.NO_MOVES for other tests.
	 */
	static int[][] noMovesWith(int row, int col, int weight) {
		int[][] board = new int[Const.ROW_NUM][];
		for (int r = 0; r < Const.ROW_NUM; r++) {
			board[r] = GameOverTest.NO_MOVES[r].clone();
		}
		board[row][col] = weight;
		return board;
	}

	@Test
	public void gameIsOverOnlyWhenNoEqualNeighboursBelowTheHighestTileRemain() {
		assertTrue(game(GameOverTest.NO_MOVES).gameover());
		// A 4 at (4, 4) touches the 4s at (3, 4) and (4, 3), and a 2 at (3, 4) touches the 2s
		// around it; each leaves a move.
		assertFalse(game(noMovesWith(4, 4, 4)).gameover());
		assertFalse(game(noMovesWith(3, 4, 2)).gameover());
		// Two Const.HIGHEST_TILE tiles side by side do not count as a move.
		int[][] topPair = noMovesWith(0, 0, Const.HIGHEST_TILE);
		topPair[0][1] = Const.HIGHEST_TILE;
		assertTrue(game(topPair).gameover());
	}

	@Test
	public void markingFloodsEqualNeighboursButNotFromTheHighestTile() {
		// From (1, 1) the group is the 16s at (1, 1), (1, 0) and (0, 0). The 16 at (0, 2) touches
		// only 4s, so it stays out: the flood follows neighbours, not equal values.
		int[][] board = noMovesWith(0, 0, 16);
		board[1][0] = 16;
		board[1][1] = 16;
		board[0][2] = 16;
		assertEquals(3, game(board).markConnectedTiles(new Point(1, 1)).size());
		int[][] top = noMovesWith(0, 0, Const.HIGHEST_TILE);
		top[0][1] = Const.HIGHEST_TILE;
		// From a HIGHEST_TILE the mark stays on the tapped tile alone.
		assertEquals(1, game(top).markConnectedTiles(new Point(0, 0)).size());
	}

	@Test
	public void fallingPacksEachColumnDownInOrderAndRefillsTheTop() {
		// Column 0 becomes 8, 0, 2, 0, 2 from top to bottom.
		int[][] board = noMovesWith(1, 0, 0);
		board[3][0] = 0;
		board[0][0] = 8;
		GameManager game = game(board);
		List<Tile> moving = game.fallTiles();
		// The three tiles keep their order at the bottom, 8, 2, 2 in rows 2 to 4, and rows 0 and 1
		// get new tiles of 2 to 32.
		assertEquals(8, game.getWeight(2, 0));
		assertEquals(2, game.getWeight(3, 0));
		assertEquals(2, game.getWeight(4, 0));
		for (int row = 0; row < 2; row++) {
			int weight = game.getWeight(row, 0);
			assertTrue(weight == 2 || weight == 4 || weight == 8 || weight == 16 || weight == 32);
		}
		// The 4 matches the two tiles that drop (the 8 and the middle 2) plus the two new ones.
		// Column 1 is untouched.
		assertEquals(4, moving.size());
		assertEquals(4, game.getWeight(0, 1));
	}

	@Test
	public void eachBombCostsTwiceTheLast() {
		GameTestBase.setBombs(10);
		GameManager game = game(GameOverTest.NO_MOVES);
		// Costs double, 1 then 2, so after two bombs the next needs 4 and the stock went 10 to 7.
		assertEquals(1, game.needBombCount());
		game.damageTile(new Point(0, 0));
		game.damageTile(new Point(0, 1));
		assertEquals(4, game.needBombCount());
		assertEquals(7, UIApplication.getBombNum());
	}

	@Test
	public void aSaveOfTheWrongSizeOrNotNumbersIsDiscarded() {
		// One save holds 4 tiles instead of ROW_NUM * COL_NUM, and one starts with a value that is
		// not a number. Each is dropped: the score is 0, not 500, and the board is fresh.
		for (String tiles : new String[] {"2,4,2,4,", "x,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,"}) {
			UIApplication.getPreferences().edit().putString(Const.CURRENT_TILES, tiles)
					.putInt(Const.CURRENT_SCORE, 500).commit();
			GameManager game = new GameManager(RuntimeEnvironment.getApplication());
			game.loadStatus();
			assertEquals(0, game.score());
			for (int i = 0; i < Const.ROW_NUM * Const.COL_NUM; i++) {
				int weight = game.getWeight(i / Const.COL_NUM, i % Const.COL_NUM);
				assertTrue(weight == 2 || weight == 4 || weight == 8);
			}
		}
	}

	@Test
	public void tradesAreSavedAndLoadedInOrderAndRemovedByNumber() {
		TradeInfo.addTradeInfo(new TradeInfo("A1", 3, 0));
		TradeInfo.addTradeInfo(new TradeInfo("B2", 50, 2));
		ArrayList<TradeInfo> trades = TradeInfo.loadTradeInfos();
		assertEquals(2, trades.size());
		assertEquals("B2", trades.get(1).tradeNum);
		assertEquals(50, trades.get(1).bombCount);
		assertEquals(2, trades.get(1).retryCount);
		// Removing an unknown number returns false and changes nothing; removing A1 leaves B2
		// first.
		assertFalse(TradeInfo.removeTradeInfo("C3"));
		assertTrue(TradeInfo.removeTradeInfo("A1"));
		assertEquals("B2", TradeInfo.loadTradeInfos().get(0).tradeNum);
	}

	@Test
	public void encodeHelperReadsOnlyTheRightTypes() {
		Map<String, Object> msg = new HashMap<String, Object>();
		EncodeHelper.encode(msg, "text", "5");
		EncodeHelper.encode(msg, "count", 3);
		EncodeHelper.encode(msg, "when", new Date(1500));
		// A null for count leaves the earlier 3 in place, and a Long is not stored at all.
		EncodeHelper.encode(msg, "count", null);
		EncodeHelper.encode(msg, "long", 7L);
		// decodeInt gives the default 9 for the string "5" instead of parsing it. An Integer reads
		// as 3.0 through decodeDouble.
		assertEquals(9, EncodeHelper.decodeInt(msg, "text", 9));
		assertEquals(3, EncodeHelper.decodeInt(msg, "count", 9));
		assertEquals(3.0, EncodeHelper.decodeDouble(msg, "count", 0), 0);
		assertNull(EncodeHelper.decodeList(msg, "text"));
		assertEquals(1500, EncodeHelper.decodeDate(msg, "when").getTime());
		assertNull(EncodeHelper.decodeDate(msg, "missing"));
		assertFalse(msg.containsKey("long"));
	}

	@Test
	public void themeIsBoughtWithBombsOnlyWhenThereAreEnough() {
		ThemeType majiang = ThemeType.getThemeTypeByName("majiang");
		GameTestBase.setBombs(4);
		// With 4 bombs the purchase fails and spends nothing. With 6 it succeeds and leaves 1, so
		// the price here is 5.
		assertFalse(majiang.buyIt());
		assertFalse(majiang.isFreeOrBought());
		assertEquals(4, UIApplication.getBombNum());
		GameTestBase.setBombs(6);
		assertTrue(majiang.buyIt());
		assertTrue(majiang.isFreeOrBought());
		assertEquals(1, UIApplication.getBombNum());
	}
}
