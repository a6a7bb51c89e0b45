/*
 * Full-screen in-game menu that shows the current mode name and personal best, and routes each
 * button to an action. Every button except Back logs a "click_menu" analytics event with an item
 * label before acting, and every button closes the menu afterwards. Restart calls the listener
 * supplied by the caller. Shop and the recommendation wall are not opened here; they are requested
 * by posting a "response" notification whose userInfo key names the action. A red dot on the More
 * button is throttled through Const's cool-down timestamps.
 */
package com.norromex.tencube;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norromex.Ubhrkk;

import java.util.HashMap;
import java.util.Map;

public class MenuDialog extends Dialog {
	Context _context;
	/**
	 * Caller-supplied restart action; it may be null, in which case Restart only closes the menu.
	 */
	DialogInterface.OnClickListener _restart;
	/**
	 * Supplies the mode name, best score and level shown or sent from this menu.
	 */
	GameManager _gameManager;

	public MenuDialog(Context context,
			DialogInterface.OnClickListener restart, GameManager gameManager) {
		super(context);
		_context = context;
		_restart = restart;
		_gameManager = gameManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		StrokeTextView modeText = (StrokeTextView) findViewById(R.id.mode_name);
		// Outline colour and width for the mode title text.
		modeText.setStrokeColor(0xff4A7FA7, 4);
		String modeName = _gameManager.modeName();
		modeText.setText(modeName);

		TextView highest = (TextView) findViewById(R.id.highest);
		highest.setText("个人最佳: " + _gameManager.highestScore());

		Button btnRank = (Button) findViewById(R.id.btn_rank);
		btnRank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "排行榜");

				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);

				// The ranking request is started with the current level before the menu closes.
				RankOnlineManager.topListRequest(true,
						_gameManager.getLevel());
				dismiss();
			}
		});

		Button btnRestart = (Button) findViewById(R.id.btn_restart);
		btnRestart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "重新开始");

				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);
				// The listener receives this menu as the dialog and 0 as the button index.
				if (_restart != null)
					_restart.onClick(MenuDialog.this, 0);
				dismiss();
			}
		});

		Button btnShop = (Button) findViewById(R.id.btn_shop);
		btnShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "菜单-商店");

				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);

				HashMap<String, String> userInfo = new HashMap<String, String>();
				userInfo.put("buyBomb", "buyBomb");
				// The "buyBomb" key in userInfo tells the "response" observer which action to
				// take; this dialog does not open the shop itself.
				NotificationCenter.defaultCenter().postNotification("response",
						userInfo);
				dismiss();
			}
		});

		Button btnMode = (Button) findViewById(R.id.btn_mode);
		btnMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "游戏模式");
				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);

				// The mode button only logs the event and closes; it starts no mode change here.
				dismiss();
			}
		});

		Button btnFree = (Button) findViewById(R.id.btn_free);
		// The free-coins button is hidden whenever specialMarketVerifying is on, so its offers
		// cannot be reached in that state.
		btnFree.setVisibility(RemoteManager.sharedManager()
				.specialMarketVerifying() ? View.GONE
				: View.VISIBLE);
		btnFree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "免费金币");
				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);

				Ubhrkk.showOffers(_context);
				dismiss();
			}
		});

		Button btnTheme = (Button) findViewById(R.id.btn_theme);
		btnTheme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "主题");

				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);

				// Like the mode button, the theme button only logs and closes.
				dismiss();
			}
		});

		ImageView reddot = (ImageView) findViewById(R.id.red);
		// The timestamp is stored when the dot is shown, not when More is clicked, so the dot
		// comes back only after Const.isCooled again reports the "more_app" period as passed.
		if (Const.isCooled("more_app", 2)) {
			reddot.setVisibility(View.VISIBLE);
			long curTime = System.currentTimeMillis();
			Const.markTime("more_app", curTime);
		}
		Button btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item", "推荐墙");

				MobclickAgent.onEvent(UIApplication.getApp(),
						"click_menu", hashMap);

				HashMap<String, String> userInfo = new HashMap<String, String>();
				userInfo.put("showWall", "showWall");
				// The "showWall" key in userInfo asks the "response" observer to open the
				// recommendation wall.
				NotificationCenter.defaultCenter().postNotification("response",
						userInfo);
				dismiss();
			}
		});

		View morePanel = findViewById(R.id.more_panel);
		// The extra panel is always hidden when the menu opens.
		morePanel.setVisibility(View.GONE);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Tapping anywhere on the root view also dismisses the menu.
		findViewById(R.id.view_root).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
