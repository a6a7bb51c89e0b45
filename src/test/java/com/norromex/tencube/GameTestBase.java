package com.norromex.tencube;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.app.sdk.AliPay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.ServerStandIn;

/**
 * Starts the game as its manifest joins it (UIApplication, then MainActivity) with the stand-in server
 * running, and leaves no state for the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startServer() throws Exception {
		// Start, then reset, so each test begins with an empty server whatever earlier tests
		// added.
		ServerStandIn.start();
		ServerStandIn.reset();
	}

	@After
	public void stopGame() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Clearing the RemoteManager singleton keeps config fetched in one test out of the next.
		RemoteManager.instance = null;
		// The moving flag lives in a shared manager and would otherwise carry over between tests.
		MovingStatus.sharedManager().stopMoving();
		// Sets AliPay's answer back to false for the next test.
		AliPay.answerPaid(false);
	}

	/** Saves a board for mode 0 the way GameManager.saveStatus does, so the next start restores it. */
	static void saveBoard(int[][] board, int score) {
		// Row by row, each weight followed by a comma: a 5x5 board gives 25 numbers and a trailing
		// comma.
		StringBuilder tiles = new StringBuilder();
		for (int[] row : board) {
			for (int weight : row) {
				tiles.append(weight).append(",");
			}
		}
		// The best score is set to the same value, so menus and the game-over dialog show it as
		// best.
		UIApplication.getPreferences().edit().putString(Const.CURRENT_TILES, tiles.toString())
				.putInt(Const.CURRENT_SCORE, score).putInt(Const.HIGHEST_SCORE, score).commit();
	}

	MainActivity launch() {
		// A relaunch destroys the previous activity first, so the next start reads the saved
		// state.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs what onCreate and onResume posted to the main looper.
		idle();
		return activity;
	}

	static void setBombs(int bombs) {
		UIApplication.getPreferences().edit().putInt(Const.BOMB_NUM, bombs).commit();
	}

	GameManager game() throws Exception {
		Field field = MainActivity.class.getDeclaredField("gameManager");
		field.setAccessible(true);
		return (GameManager) field.get(activity);
	}

	int[][] board() throws Exception {
		int[][] board = new int[Const.ROW_NUM][Const.COL_NUM];
		for (int row = 0; row < Const.ROW_NUM; row++) {
			for (int col = 0; col < Const.COL_NUM; col++) {
				board[row][col] = game().getWeight(row, col);
			}
		}
		return board;
	}

	View tile(int row, int col) {
		// Tiles are children of main_grid in row-major order. Example: (4,1) on 5 columns is child
		// 21.
		return ((ViewGroup) activity.findViewById(R.id.main_grid)).getChildAt(row * Const.COL_NUM + col);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run, so animations and delayed posts end. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for work on other threads (server answers, payment) and what it posts to the main looper. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 tries of about 20 ms each: roughly 10 seconds before failing.
		for (int i = 0; i < 500; i++) {
			// Idling on each try lets main-looper posts from background threads run.
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
