package com.norromex.tencube;

/**
 * One row of a leaderboard: the player's name and score.
 */
public class ScoreItem {
	public String name;
	public int score;

	/**
	 * Both values are stored as given; name may be null.
	 */
	public ScoreItem(String name, int score) {
		this.name = name;
		this.score = score;
	}
}
