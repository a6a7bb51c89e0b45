/*
 * Mutable pair of integer coordinates, m and n, with a copy constructor.
 */
package com.norromex.tencube;

public class Point {
	public int m;
	public int n;
	
	public Point()
	{
		m = 0;
		n = 0;
	}
	
	public Point(int m, int n)
	{
		this.m = m;
		this.n = n;
	}
	
	public Point(Point point)
	{
		m = point.m;
		n = point.n;
	}
}
