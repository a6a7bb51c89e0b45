/*
 * Opens the menu dialog from btn_menu and checks its labels and each button, then the share
 * button's choice list.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class MenuTest extends GameTestBase {
	MenuDialog openMenu() {
		activity.findViewById(R.id.btn_menu).performClick();
		return activity.menuDialog;
	}

	/**
	 * Taps a menu view, runs the looper and expects activity.menuDialog to be null. So each button
	 * tested, and a tap on view_root, must close the menu.
	 */
	void click(MenuDialog menu, int id) {
		menu.findViewById(id).performClick();
		idle();
		assertNull(activity.menuDialog);
	}

	@Test
	public void menuShowsModeAndBestAndEachButtonWorks() throws Exception {
		saveBoard(BoardTest.ONE_PAIR, 64);
		launch();
		MenuDialog menu = openMenu();
		// Mode 0 is named 普通模式 and the best comes from saveBoard's 64.
		assertEquals("普通模式", ((TextView) menu.findViewById(R.id.mode_name)).getText().toString());
		assertEquals("个人最佳: 64", ((TextView) menu.findViewById(R.id.highest)).getText().toString());
		click(menu, R.id.btn_back);
		click(openMenu(), R.id.view_root);

		click(openMenu(), R.id.btn_shop);
		assertTrue(activity.shopDialog.isShowing());
		activity.shopDialog.dismiss();

		click(openMenu(), R.id.btn_free);
		// btn_free must write showOffers as the first log entry under the Ubhrkk tag.
		assertEquals("showOffers", ShadowLog.getLogsForTag("Ubhrkk").get(0).msg);

		// Restart from the menu still asks; only yes resets the score and deals a new board.
		click(openMenu(), R.id.btn_restart);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertEquals(0, game().score());
		assertFalse(Arrays.deepEquals(BoardTest.ONE_PAIR, board()));
	}

	@Test
	public void shareSendsTheScoreToTheChosenWeChatTarget() throws Exception {
		saveBoard(BoardTest.ONE_PAIR, 64);
		launch();
		// The share client records each request in SentRequests, read before any tap so later
		// sends show up in this list.
		List<SendMessageToWX.Req> sent = ((WXAPIFactory.SentRequests) WeixinManager.sharedManager().mWeixin).requests;
		activity.findViewById(R.id.btn_share).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, choice.getListView().getAdapter().getCount());
		// Row 1 of the three sends one timeline request with a webpage object and the score text
		// built from 64.
		shadowOf(choice).clickOnItem(1);
		assertEquals(1, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
		assertEquals("我在「方块十」中得了64分，你也来挑战一下吧", sent.get(0).message.description);
		assertTrue(sent.get(0).message.mediaObject instanceof WXWebpageObject);

		activity.findViewById(R.id.btn_share).performClick();
		// Row 2 is the last row and sends nothing, so the count stays 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(1, sent.size());
	}
}
