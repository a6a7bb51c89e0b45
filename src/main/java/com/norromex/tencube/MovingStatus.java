/*
 * Lazily created shared flag for whether a move animation is in progress, with a one-second
 * timeout. startMoving records the start time, stopMoving clears the flag, and checkForRefresh
 * clears a flag left on too long.
 */
package com.norromex.tencube;

public class MovingStatus {
	static MovingStatus instance = null;
	private boolean isMoving = false;
	private long startTime = System.currentTimeMillis();

	public static MovingStatus sharedManager() {
		if (instance == null) {
			instance = new MovingStatus();
		}

		return instance;
	}

	public void startMoving() {
		startTime = System.currentTimeMillis();
		isMoving = true;
	}

	public void stopMoving() {
		isMoving = false;
	}

	public boolean isMoving() {
		return isMoving;
	}

	/**
	 * Example: startMoving at t=0 with no stopMoving makes a call at t=1200 ms return true and
	 * clear the flag; later calls return false.
	 */
	public boolean checkForRefresh() {
		boolean doRefresh = false;

		long curTime = System.currentTimeMillis();
		if (isMoving && curTime - startTime > 1000) {
			isMoving = false;
			doRefresh = true;
		}

		return doRefresh;
	}
}
