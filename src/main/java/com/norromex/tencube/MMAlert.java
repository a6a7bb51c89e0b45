package com.norromex.tencube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list dialog of choices followed by a cancel row; the listener gets the index of the row picked, so
 * the cancel row is items.length.
 */
public class MMAlert {
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/** cancel labels the last row; null gives "取消". */
	public static Dialog showAlert(Context context, String title, String[] items, String cancel,
			final OnAlertSelectId alertDo) {
		// One extra slot holds the cancel row, so its index is items.length. An empty items array
		// gives a dialog with only the cancel row.
		String[] rows = new String[items.length + 1];
		System.arraycopy(items, 0, rows, 0, items.length);
		rows[items.length] = cancel != null ? cancel : "取消";
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(rows, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index. alertDo must not be null, or a tap throws.
						alertDo.onClick(which);
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
