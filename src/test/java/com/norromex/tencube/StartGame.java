package com.norromex.tencube;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ServerStandIn;

/**
 * The README's start command: Robolectric, the game's host here, creates UIApplication from the manifest,
 * then creates, starts, resumes and pauses MainActivity; this prints what the first screen shows and the
 * board that the game saved on pause.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		// MainActivity's server calls need this listening first; a second start is ignored.
		ServerStandIn.start();
		// setup() creates, starts and resumes the activity and makes it visible, so its views are
		// laid out.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup grid = activity.findViewById(R.id.main_grid);
		int shown = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			shown += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		System.out.println("score: " + ((TextView) activity.findViewById(R.id.score_text)).getText());
		System.out.println("bombs: " + ((TextView) activity.findViewById(R.id.bomb_num)).getText());
		System.out.println("tiles shown: " + shown + " of " + grid.getChildCount());
		System.out.println("intro showing: " + (activity.findViewById(R.id.intro_group).getVisibility() == View.VISIBLE));
		// The board is written to preferences on pause, so read them only after this.
		controller.pause();
		String[] saved = UIApplication.getPreferences().getString(Const.CURRENT_TILES, "").split(",");
		System.out.println("saved board:");
		for (int row = 0; row < Const.ROW_NUM; row++) {
			StringBuilder line = new StringBuilder();
			for (int col = 0; col < Const.COL_NUM; col++) {
				// The saved values run row by row, COL_NUM to a row; each is right-aligned in five
				// characters.
				line.append(String.format("%5s", saved[row * Const.COL_NUM + col]));
			}
			System.out.println(line);
		}
	}
}
