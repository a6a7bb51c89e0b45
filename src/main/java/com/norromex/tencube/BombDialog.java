/*
 * Shows a full-screen, untitled, transparent-backed confirmation dialog with a title and two
 * buttons whose labels are supplied by the caller. Each button first dismisses the dialog and
 * then, if a listener was given, calls it with this dialog and 0 as the button argument.
 */
package com.norromex.tencube;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class BombDialog extends Dialog {
	String _title;
	String _yes;
	String _no;
	
	/**
	 * Either listener may be null; the matching button then only dismisses the dialog.
	 */
	DialogInterface.OnClickListener _yesLt;
	DialogInterface.OnClickListener _noLt;
	
	Button _yesBtn;
	Button _noBtn;
	Context _context;
	
	public BombDialog(Context context, String title, String yes, DialogInterface.OnClickListener yesLt, String no, DialogInterface.OnClickListener noLt) {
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
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.bomb_dialog);
        // The transparent window background lets the layout in bomb_dialog draw its own backdrop
        // without the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window's enter and exit animations come from the DialogAnimation style.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(_title);
        
        _yesBtn = (Button) findViewById(R.id.btn_yes);
        _yesBtn.setText(_yes);
        _yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so a listener that opens
				// another dialog is not stacked under this one.
				dismiss();
				if (_yesLt != null)
					_yesLt.onClick(BombDialog.this, 0);
			}
		});
        
        _noBtn = (Button) findViewById(R.id.btn_no);
        _noBtn.setText(_no);
        _noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (_noLt != null)
					_noLt.onClick(BombDialog.this, 0);
			}
		});
    }
}
