/*
 * Full-screen game-over dialog that shows the score read at construction and the mode's best
 * score, with buttons for a new game, share, rating, rank list and shop. Each button logs a
 * click_gameover analytics event with its label. Restart only dismisses, share hands off to the
 * listener passed in, shop posts a buyBomb notification, and rank requests the top list for the
 * current mode.
 */
package com.norromex.tencube;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class GameOverDialog extends Dialog implements OnClickListener {
	Context _context = null;
	/**
	 * May be null; the share button calls it with this dialog and 0 and leaves the dialog open.
	 */
	DialogInterface.OnClickListener _shareLt;

	int _curScore;
	TextView _hintText, _hintTips;
	GameManager _gameManager;

	ImageView _reddot;

	Button _restart, _share, _rating, _shop, _rank;

	public GameOverDialog(Context c, DialogInterface.OnClickListener shareLt, GameManager gameManager) {
		super(c);
		_context = c;
		_shareLt = shareLt;
		_gameManager = gameManager;
		// Read once, so later changes to the game do not reach the shown score.
		_curScore = _gameManager.score();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gameover_dialog);

		// The transparent background and full-size window leave all drawing to the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		_restart = (Button)findViewById(R.id.btn_restart);
		_share = (Button)findViewById(R.id.btn_share);
		_rank = (Button)findViewById(R.id.btn_rank);
		_rating = (Button)findViewById(R.id.btn_rating);
		_shop = (Button)findViewById(R.id.btn_shop);
		_hintText = (TextView)findViewById(R.id.hint_text);
		_hintTips = (TextView)findViewById(R.id.hint_tips);
		_reddot = (ImageView)findViewById(R.id.red);

		_restart.setOnClickListener(this);
		_share.setOnClickListener(this);
		_rank.setOnClickListener(this);
		_rating.setOnClickListener(this);
		_shop.setOnClickListener(this);

		long curTime = System.currentTimeMillis();

		Const.markTime("show_rating", curTime);

		_rating.setVisibility(View.VISIBLE);
		_share.setVisibility(View.VISIBLE);

		TextView view = (TextView)findViewById(R.id.textScore);
		view.setText("" + _curScore);
		_hintText.setText("个人最佳: " + _gameManager.highestScore());

		_hintTips.setText(HintWords.getHint());
		// The hint text is filled in but kept hidden, and the shop button is hidden as well.
		_hintTips.setVisibility(View.GONE);

		_shop.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_restart:
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("click", "新游戏");
			MobclickAgent.onEvent(UIApplication.getApp(), "click_gameover", item);
			// Only closes the dialog; nothing here resets the game.
			dismiss();

		}
		break;
		case R.id.btn_share:
		{
			if (_shareLt != null) _shareLt.onClick(GameOverDialog.this, 0);

			Map<String, String> item = new HashMap<String, String>();
			item.put("click", "分享");
			MobclickAgent.onEvent(UIApplication.getApp(), "click_gameover", item);

		}
		break;
		case R.id.btn_shop:
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("click", "商店");
			MobclickAgent.onEvent(UIApplication.getApp(), "click_gameover", item);

			HashMap<String, String>msg = new HashMap<String, String>();
			msg.put("buyBomb", "buyBomb");
			// Handled by whatever observes "response" in the notification center; the dialog stays
			// open.
			NotificationCenter.defaultCenter().postNotification("response", msg );

		}
		break;
		case R.id.btn_rating:
		{

			try {
				// The market URI needs a store app; without one, ActivityNotFoundException leads
				// to a toast, and both paths log the store state.
				_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="+_context.getPackageName() + "#rate")));
				Map<String, String> item = new HashMap<String, String>();
				item.put("market", "installed");
				MobclickAgent.onEvent(UIApplication.getApp(), "rating", item);

			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(_context, "没有安装市场!", Toast.LENGTH_SHORT).show();
				Map<String, String> item = new HashMap<String, String>();
				item.put("market", "unInstalled");
				MobclickAgent.onEvent(UIApplication.getApp(), "rating", item);
				anfe.printStackTrace();
			}

			// Runs whether or not a store opened.
			Const.setRating();
			Map<String, String> item = new HashMap<String, String>();
			item.put("click", "评价");
			MobclickAgent.onEvent(UIApplication.getApp(), "click_gameover", item);

		}
		break;

		case R.id.btn_rank:
		{
			// getLevel picks the list for the mode being played.
			RankOnlineManager.topListRequest(true, _gameManager.getLevel());
			Map<String, String> item = new HashMap<String, String>();
			item.put("click", "排行榜");
			MobclickAgent.onEvent(UIApplication.getApp(), "click_gameover", item);

		}
		break;

		default:
			// Any other view id closes the dialog.
			dismiss();
		}
	}

	public void refresh( RankElements res){

	}
}
