/*
 * Robolectric tests of the shop and of how bombs are credited. Each test starts the game with
 * launch and polls with waitFor, both from GameTestBase. The tests cover the shop dialog's pack
 * list and hint, a purchase through AliPay, the crediting of saved trades from the server's paid
 * or unpaid answers, and the turning of offer-wall points from Ubhrkk into bombs.
 */
package com.norromex.tencube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.norromex.Ubhrkk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ServerStandIn;

public class ShopTest extends GameTestBase {
	/**
	 * The shop button only exists once launch has built the activity, so launch must come first.
	 * The dialog is read from activity.shopDialog, which the click has set.
	 */
	ShopDialog openShop() {
		launch();
		activity.findViewById(R.id.btn_shop).performClick();
		return activity.shopDialog;
	}

	/**
	 * Asks the adapter for a new row view (a null convertView, so nothing is recycled) and reads
	 * the text of its child with the given id.
	 */
	static String label(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void shopListsTheFivePacksWithPricesAndTheBombCount() throws Exception {
		setBombs(2);
		ShopDialog shop = openShop();
		ListView list = shop.findViewById(R.id.listItems);
		// Five packs: position 0 is 3 bombs for ￥0.99 and position 4 is 100 bombs for ￥14.99.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("× 3个", label(list, 0, R.id.label));
		assertEquals("￥0.99", label(list, 0, R.id.label2));
		assertEquals("× 100个", label(list, 4, R.id.label));
		assertEquals("￥14.99", label(list, 4, R.id.label2));
		assertEquals("提示:  您还剩 2 个炸弹，可选择支付宝购买或点击右上角免费获取炸弹哦~",
				((TextView) shop.findViewById(R.id.shop_hint)).getText().toString());
		shop.findViewById(R.id.btn_free).performClick();
		// Ubhrkk.showOffers only writes "showOffers" under the tag "Ubhrkk", so that log entry is
		// the proof that the free button reached the offer wall.
		assertEquals("showOffers", ShadowLog.getLogsForTag("Ubhrkk").get(0).msg);
	}

	@Test
	public void buyingIsRecordedAndOnlyAPaidAnswerCreditsThePack() throws Exception {
		ShopDialog shop = openShop();
		ListView list = shop.findViewById(R.id.listItems);
		// Row 1 is the 10-bomb pack, as the recorded bombCount below confirms.
		View buy = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_buy);
		// answerPaid has not been called yet, so AliPay answers resultStatus 6001. The trade is
		// still saved, but no bombs are credited.
		buy.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("resultStatus={6001}"));
		assertEquals(0, UIApplication.getBombNum());
		assertEquals(1, TradeInfo.loadTradeInfos().size());
		assertEquals(10, TradeInfo.loadTradeInfos().get(0).bombCount);

		// The second click on the same row is answered 9000, so 10 bombs are credited. The hint is
		// refreshed, two toasts have now been shown in all, and the saved trade list still holds
		// one entry.
		AliPay.answerPaid(true);
		buy.performClick();
		waitFor(() -> UIApplication.getBombNum() == 10);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("resultStatus={9000}"));
		assertEquals("提示:  您还剩 10 个炸弹，可选择支付宝购买或点击右上角免费获取炸弹哦~",
				((TextView) shop.findViewById(R.id.shop_hint)).getText().toString());
		assertEquals(1, TradeInfo.loadTradeInfos().size());
	}

	@Test
	public void savedTradesAreCreditedWhenPaidAndDroppedAfterThreeUnpaidAnswers() throws Exception {
		// Both trades are saved before launch, and only "paid" is marked paid on ServerStandIn.
		// The first launch's query should credit 20 bombs and leave the unpaid trade at index 0.
		TradeInfo.addTradeInfo(new TradeInfo("paid", 20, 0));
		TradeInfo.addTradeInfo(new TradeInfo("unpaid", 50, 0));
		ServerStandIn.markPaid("paid");
		launch();
		waitFor(() -> "20".equals(((TextView) activity.findViewById(R.id.bomb_num)).getText().toString()));
		// Each unpaid answer raises retryCount by one. The loop waits for counts 1 and 2,
		// relaunching after each, and the third launch's answer drops the trade while the 20 bombs
		// stay.
		for (int tries = 1; tries < 3; tries++) {
			final int expected = tries;
			waitFor(() -> TradeInfo.loadTradeInfos().get(0).retryCount == expected);
			launch();
		}
		waitFor(() -> TradeInfo.loadTradeInfos().isEmpty());
		assertEquals(20, UIApplication.getBombNum());
	}

	@Test
	public void offerWallPointsBecomeBombsOnResume() throws Exception {
		// Points earned before launch become 7 bombs. The second launch still shows 7, so the same
		// points are not credited twice.
		Ubhrkk.earnPoints(7);
		launch();
		assertEquals(7, UIApplication.getBombNum());
		assertEquals("7", ((TextView) activity.findViewById(R.id.bomb_num)).getText().toString());
		launch();
		assertEquals(7, UIApplication.getBombNum());
	}
}
