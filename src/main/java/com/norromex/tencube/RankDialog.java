/*
 * Shows a full-screen leaderboard dialog with three tabs (day, week and a third "jiong" list),
 * each backed by its own ItemAdapter over the lists held in a RankElements. onCreate builds the
 * three adapters, wires the tab buttons to chooseList plus showHint, and opens on the day list
 * when isTop is true, otherwise on the jiong list. chooseList swaps the ListView's adapter and the
 * tab highlight drawables. When RankElements.gameover is set, the day adapter adds a gap row and
 * the player's own row after the ranked entries, and the dialog scrolls to the last row on open.
 */
package com.norromex.tencube;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class RankDialog extends Dialog {
	ListView _itemList;
	RankElements _rankElements;
	Button _dayBtn;
	Button _weekBtn;
	Button _jiongBtn;
	/**
	 * The three adapters are built once in onCreate and swapped into the single ListView, so
	 * switching tabs never rebuilds rows from the lists.
	 */
	ItemAdapter _weekAdapter = null;
	ItemAdapter _dayAdapter = null;
	ItemAdapter _jiongAdapter = null;
	Context _context;
	/**
	 * Chooses the starting tab: true opens the day list, false opens the jiong list.
	 */
	boolean _isTop;
	GameManager _gameManager;
	public RankDialog(Context context, RankElements rankElements,boolean isTop,GameManager gameManager) {
		super(context);
		_context = context;
		_rankElements = rankElements;
		_isTop = isTop;
		_gameManager = gameManager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above the next one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.rank_dialog);
		
		// A transparent window background plus MATCH_PARENT size lets the rank_dialog layout draw
		// its own frame over the whole screen instead of the default dialog box.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// Each adapter gets its list type so getView can choose the rank suffix and getCount can
		// decide whether the extra player rows apply.
		_weekAdapter = new ItemAdapter(_rankElements.weekItems, Const.LIST_WEEK);
		_dayAdapter = new ItemAdapter(_rankElements.dayItems, Const.LIST_DAY);
		_jiongAdapter = new ItemAdapter(_rankElements.jiongItems, Const.LIST_JIONG);
		_itemList = (ListView) findViewById(R.id.listItems);
		ImageView rankTitle = (ImageView)findViewById(R.id.rank_title);
		rankTitle.setBackgroundResource(_gameManager.modeResource());
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		_dayBtn = (Button)findViewById(R.id.rank_day);
		_dayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseList(Const.LIST_DAY);
				showHint(Const.LIST_DAY);
			}
		});
		
		_weekBtn = (Button)findViewById(R.id.rank_week);
		_weekBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseList(Const.LIST_WEEK);
				showHint(Const.LIST_WEEK);
			}
		});
		
		_jiongBtn = (Button)findViewById(R.id.rank_jiong);
		_jiongBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseList(Const.LIST_JIONG);
				showHint(Const.LIST_JIONG);
			}
		});
		// The jiong tab is offered only at level 0; at any other level the button is removed from
		// the layout.
		if(_gameManager.getLevel() != 0) {
			_jiongBtn.setVisibility(View.GONE);
		}
		chooseList(_isTop ? Const.LIST_DAY : Const.LIST_JIONG);
		if(_rankElements.gameover){
			// Scrolls to the last index of the day adapter; in the game-over case that index is
			// the player's own highlighted row, e.g. 10 entries give count 12 and selection 11.
			_itemList.setSelection(_dayAdapter.getCount() - 1);
		}
			
	}
	/*
	 * listType is Const.LIST_DAY, Const.LIST_WEEK or Const.LIST_JIONG
	 */
	public void chooseList(int listType) {
		// Exactly one tab gets its selected drawable and the other two their normal one; an
		// unrecognised listType leaves both the buttons and the adapter unchanged.
		if(listType == Const.LIST_DAY) {
			this._dayBtn.setBackgroundResource(R.drawable.rank_day_selected);
			this._weekBtn.setBackgroundResource(R.drawable.rank_week_normal);
			this._jiongBtn.setBackgroundResource(R.drawable.rank_jiong_normal);
			_itemList.setAdapter(_dayAdapter);
		}else if(listType == Const.LIST_WEEK) {
			this._weekBtn.setBackgroundResource(R.drawable.rank_week_selected);
			this._dayBtn.setBackgroundResource(R.drawable.rank_day_normal);
			this._jiongBtn.setBackgroundResource(R.drawable.rank_jiong_normal);
			_itemList.setAdapter(_weekAdapter);
		}else if(listType == Const.LIST_JIONG) {
			this._weekBtn.setBackgroundResource(R.drawable.rank_week_normal);
			this._dayBtn.setBackgroundResource(R.drawable.rank_day_normal);
			this._jiongBtn.setBackgroundResource(R.drawable.rank_jiong_selected);
			_itemList.setAdapter(_jiongAdapter);
		}
	}
	
	public void showHint(int hintTag) {
		// hintWord is the key for the cooldown record, kept apart from the string resource id that
		// is shown; the day hint is the fallback for an unknown tag.
		String hintWord = "rank_hint_day";
		int hintWordID = R.string.rank_hint_day;
		if(hintTag == Const.LIST_DAY) {
			hintWord = "rank_hint_day";
			hintWordID = R.string.rank_hint_day;
		} else if(hintTag == Const.LIST_WEEK) {
			hintWord = "rank_hint_week";
			hintWordID = R.string.rank_hint_week;
		} else if(hintTag == Const.LIST_JIONG) {
			hintWord = "rank_hint_jiong";
			hintWordID = R.string.rank_hint_jiong;
		}
		long curTime = System.currentTimeMillis();

		// The time is recorded before the toast so that repeated tab taps skip the hint until
		// Const.isCooled reports the key ready again.
		if(Const.isCooled(hintWord, 24)){
			Const.markTime(hintWord, curTime);
			Toast.makeText(_context, hintWordID, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Turns a list of ScoreItem into rank rows; for the game-over day list it appends two rows
	 * past the end of the list that are not backed by any item.
	 */
	public class ItemAdapter extends BaseAdapter {
		private List<ScoreItem> scoreItems;
		private int listType;
		
		
		public ItemAdapter(List<ScoreItem> items,int type) {
			scoreItems = items;
			listType = type;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is, so every field and colour below must be set on each
			// call.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.rank_item, null);
			}
			TextView rankText = (TextView) v.findViewById(R.id.rank);
			TextView nameText = (TextView) v.findViewById(R.id.name);
			TextView scoreText = (TextView) v.findViewById(R.id.score);
			// The default colour is reset first because a recycled view may have been the red
			// player row.
			int itemColor = 0xFF73A5C9;
			rankText.setTextColor(itemColor);
			nameText.setTextColor(itemColor);
			scoreText.setTextColor(itemColor);
			// With N items, positions 0 to N-1 show "第 k 名" (or 囧 for the jiong list) with k =
			// position + 1; position N is a gap row and N+1 the player's row, whose rank is
			// curRank + 1, so curRank 4 shows as 第 5 名.
			if (position < scoreItems.size()) {
				ScoreItem cur = scoreItems.get(position);
				String text = String.format("第 %d %s", position + 1, listType == Const.LIST_JIONG ? "囧" : "名");
				rankText.setText(text);
				nameText.setText(cur.name);
				scoreText.setText(cur.score + "");
			} else if (position == scoreItems.size()) {
				rankText.setText("");
				nameText.setText("……");
				scoreText.setText("");
				
			} else if (position == scoreItems.size() + 1) {
				// the player's own row, highlighted
				rankText.setText("第 " + (_rankElements.curRank + 1) +" 名");
				nameText.setText("我");
				scoreText.setText(_rankElements.myScore + "");
				
				rankText.setTextColor(Color.RED);
				nameText.setTextColor(Color.RED);
				scoreText.setTextColor(Color.RED);
			} 
			return v;
		}

		@Override
		public int getCount() {
			int size = scoreItems.size();
			// The two extra rows appear only in the day list after a game over; e.g. 10 items give
			// 12 rows, otherwise 10.
			return _rankElements.gameover && listType == Const.LIST_DAY ? size + 2 : size;
		}

		@Override
		public String getItem(int position) {
			// Rows carry no item object, so the position string stands in for getItem.
			return "" + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	

}
