/*
 * Checks bombs used from the bomb panel. The panel enters aim mode, a tapped tile opens a
 * BombDialog, and yes removes the tile while no leaves it. With no bombs the panel opens the shop
 * instead.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class BombTest extends GameTestBase {
	/**
	 * Aim mode shows in no view, so it is read from MainActivity's private mBombing field by
	 * reflection.
	 */
	boolean aiming() throws Exception {
		Field field = MainActivity.class.getDeclaredField("mBombing");
		field.setAccessible(true);
		return field.getBoolean(activity);
	}

	/**
	 * Enters aim mode and taps a tile, returning the dialog that tap opened.
	 */
	Dialog aimAndTap(int row, int col) {
		activity.findViewById(R.id.bomb_panel).performClick();
		tile(row, col).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void yesRemovesTheTappedTileAndEachBombCostsDouble() throws Exception {
		saveBoard(BoardTest.ONE_PAIR, 0);
		setBombs(5);
		launch();
		activity.findViewById(R.id.bomb_panel).performClick();
		assertEquals("请选择一个方块", ShadowToast.getTextOfLatestToast());
		assertTrue(aiming());
		tile(2, 2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BombDialog);
		dialog.findViewById(R.id.btn_yes).performClick();
		// Runs the looper 500 ms so work posted by the removal ends before the tile is read.
		advance(500);
		assertEquals(0, game().getWeight(2, 2));
		assertEquals(4, UIApplication.getBombNum());
		assertEquals("4", ((TextView) activity.findViewById(R.id.bomb_num)).getText().toString());
		assertFalse(aiming());
		// The second bomb costs 2, so the count goes 4 to 2 after the first cost 1.
		aimAndTap(0, 0).findViewById(R.id.btn_yes).performClick();
		assertEquals(0, game().getWeight(0, 0));
		assertEquals(2, UIApplication.getBombNum());
	}

	@Test
	public void noLeavesAimModeAndTheTileStays() throws Exception {
		saveBoard(BoardTest.ONE_PAIR, 0);
		setBombs(5);
		launch();
		aimAndTap(2, 2).findViewById(R.id.btn_no).performClick();
		assertFalse(aiming());
		assertEquals(2, game().getWeight(2, 2));
		assertEquals(5, UIApplication.getBombNum());
	}

	@Test
	public void withNoBombsThePanelOpensTheShop() throws Exception {
		// No bombs are saved for this test, so the panel tap leaves aim mode off and shows
		// shopDialog.
		launch();
		activity.findViewById(R.id.bomb_panel).performClick();
		assertFalse(aiming());
		assertNotNull(activity.shopDialog);
		assertTrue(activity.shopDialog.isShowing());
	}
}
