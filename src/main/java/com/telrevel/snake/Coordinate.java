/*
 * Holds one point of the snake's path. The field d holds the length of the segment to the point it
 * was built next to, and is zero when no such point is given. squaredDistance compares this point
 * with another without taking a square root.
 */
package com.telrevel.snake;

public class Coordinate{
	public double x;
	public double y;
	public double  d=0; // distance
	
	public Coordinate(){}
	public Coordinate(double setX, double setY) {	
		x=setX;
		y=setY;
		d=0;	
	}
	public Coordinate(double setX, double setY,double setd) {	
		x=setX;
		y=setY;
		d=setd;	
	}
	/**
	 * Unlike squaredDistance(), d is the true length of the segment to the neighbour.
	 */
	public Coordinate(double setX, double setY,double neighborX, double neighborY) {	
		x=setX;
		y=setY;
		d=Math.sqrt((x-neighborX)*(x-neighborX)+(y-neighborY)*(y-neighborY));
	}
	public Coordinate(double setX, double setY,Coordinate neighbor) {	
		x=setX;
		y=setY;
		d=Math.sqrt((x-neighbor.x)*(x-neighbor.x)+(y-neighbor.y)*(y-neighbor.y));
	}
	/**
	 * Returns the squared length so callers can compare it with squared thresholds and skip
	 * Math.sqrt.
	 */
	public double squaredDistance(double xin, double yin){
		return (x-xin)*(x-xin)+(y-yin)*(y-yin);
	}
	public double squaredDistance(Coordinate neighbor){
		return (x-neighbor.x)*(x-neighbor.x)+(y-neighbor.y)*(y-neighbor.y);
	}
}
