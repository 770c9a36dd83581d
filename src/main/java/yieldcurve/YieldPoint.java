package yieldcurve;

/**
 * A data point with date and yield for a specific day
 */
public class YieldPoint {

	/**
	 * Set once in the constructor and never changed. There is no range check on month or day.
	 */
	private int year, month, day;
	private double yieldValue;
	
	//- Constructor -//
	
	public YieldPoint(int year, int month, int day, double yield) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.yieldValue = yield;
	}
	
	//- Getters -//
	
	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}
	
	public int getDay() {
		return day;
	}
	
	public double getYield() {
		return yieldValue;
	}
}
