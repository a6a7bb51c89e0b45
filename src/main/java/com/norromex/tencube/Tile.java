/*
 * Holds a tile's weight and three board positions: where it is now, where a move starts and where
 * it ends. The size of the move is derived from the last two.
 */
package com.norromex.tencube;

public class Tile 
{
	Point realPos = null;
	Point fromPos = null;
	Point toPos = null;
	
	int weight = 0;
	
	public Tile(int m, int n) {
		realPos=new Point(m, n);
		fromPos=new Point(m, n);
		toPos=new Point(m, n);
	}
	
	/**
	 * realPos shares the caller's Point object; fromPos and toPos are new Points built from it.
	 */
	public Tile(Point curPos) {
		realPos = curPos;
		fromPos = new Point(curPos);
		toPos = new Point(curPos);
	}
	
	public Tile(Point curPos, Point toPos) {
		realPos = curPos;
		fromPos = new Point(curPos);
		this.toPos = toPos;
	}
	
	public void setRealPos(int m, int n) {
		realPos = new Point(m, n);
	}
	
	public void setFromPos(int m, int n) {
		fromPos = new Point(m, n);
	}
	
	public void setToPos(int m, int n) {
		toPos = new Point(m, n);
	}
	
	public void setWeight(int w) {
		weight = w;
	}
	
	/**
	 * Positive when the move goes toward a larger m; from (1,2) to (3,2) this gives 2, and
	 * getDeltaN gives 0.
	 */
	public int getDeltaM() {
		return toPos.m-fromPos.m;
	}
	
	public int getDeltaN() {
		return toPos.n-fromPos.n;
	}
}
