/*
 * Snapshot of a GameManager's weights, score, best score and alert flag, copied at construction;
 * GameManager.undo restores from it.
 */
package com.norromex.tencube;

public class GameStatus{
		public int[][] w;
		int bombScore;
		int score;
		int highest;
		boolean canAlert;
		boolean full;
		int fakeScore;

		public GameStatus(GameManager game){
			w = new int[Const.ROW_NUM][Const.COL_NUM];
			for(int row=0 ; row < Const.ROW_NUM ; row++){
				for(int col=0 ; col < Const.COL_NUM ; col++){
					w[row][col] = game.getWeight(row,col);
				}
			}
			score = game.score();
			highest = game.highestScore();
			canAlert = game.canAlert();
		}
}
