/*
 * Full-screen dialog that asks for a name after a ranked score and submits it to the online
 * ranking. The title wording depends on `_isTop`. Confirming with a non-empty name saves it as the
 * nickname and sends it with the score and the game manager's level. Cancelling first asks for
 * confirmation through MyAlertDialog.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class InputDialog extends Dialog {

	Context _context;
	boolean _isTop;
	int _score;
	GameManager _gameManager;

	public InputDialog(Context context, int score, boolean isTop, GameManager gm) {
		super(context);
		_context = context;
		_score = score;
		_isTop = isTop;
		_gameManager = gm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_dialog);
		// Transparent background and MATCH_PARENT layout let the layout's own drawing fill the
		// whole screen instead of the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		final TextView title = (TextView) findViewById(R.id.input_title);
		// `_isTop` selects between the two ranking titles; it is passed on unchanged in the update
		// request.
		String text = this._isTop ? "恭喜, 您上榜啦!" : "囧, 您上榜啦!";
		title.setText(text);

		final EditText nameEdit = (EditText) findViewById(R.id.name_edit);
		// Pre-fills the last saved nickname so a returning player can just confirm.
		nameEdit.setText(Const.nickName());
		Button btnYes = (Button) findViewById(R.id.btn_yes);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				// An empty name only shows a toast and keeps the dialog open; no request is sent.
				if (name.length()==0)
				{
					Toast t = Toast.makeText(_context, "大名不能为空哦", Toast.LENGTH_SHORT);
					t.show();
				}else{
					// The nickname is stored before the request, so it is kept for next time
					// whether or not the upload succeeds.
					Const.setNickName(name);
					RankOnlineManager.updateRequest(name, _score, _isTop,
							_gameManager.getLevel());
					dismiss();
				}	
			}
		});

		Button btnNo = (Button) findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the confirming choice closes this input dialog; the cancel choice gets a
				// null listener, so it just closes the alert and leaves this dialog open.
				DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}

				};
				MyAlertDialog d = new MyAlertDialog(_context, "确定要放弃上榜机会吗？",
						"确定", yesClick, "取消", null);
				d.show();

			}
		});
	}
}
