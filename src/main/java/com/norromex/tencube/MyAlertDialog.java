/*
 * Reusable full-screen two-button confirmation dialog with a caller-supplied title and button
 * texts. Each button first dismisses the dialog, then calls its listener if one was given, passing
 * this dialog and 0 as the button index. A null listener therefore just closes the dialog, which
 * callers use for a plain cancel.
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
import android.widget.TextView;

public class MyAlertDialog extends Dialog {

	String _title;
	String _yes;
	String _no;
	/**
	 * Either listener may be null; the matching button then only dismisses.
	 */
	DialogInterface.OnClickListener _yesLt;
	DialogInterface.OnClickListener _noLt;
	/**
	 * Button references are set in onCreate and are null until the dialog has been created.
	 */
	Button _yesBtn;
	Button _noBtn;
	Context _context;

	public MyAlertDialog(Context context, String title, String yes,
			DialogInterface.OnClickListener yesLt, String no,
			DialogInterface.OnClickListener noLt) {
		super(context);
		_title = title;
		_yes = yes;
		_no = no;
		_yesLt = yesLt;
		_noLt = noLt;
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(_title);

		_yesBtn = (Button) findViewById(R.id.btn_yes);
		_yesBtn.setText(_yes);
		_yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs with this dialog already closing, so it
				// may safely open another dialog.
				dismiss();
				if (_yesLt != null)
					_yesLt.onClick(MyAlertDialog.this, 0);
			}
		});

		_noBtn = (Button) findViewById(R.id.btn_no);
		_noBtn.setText(_no);
		_noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The no button also passes 0, so a listener shared by both buttons cannot tell
				// them apart by index.
				dismiss();

				if (_noLt != null)
					_noLt.onClick(MyAlertDialog.this, 0);
			}
		});
	}

}
