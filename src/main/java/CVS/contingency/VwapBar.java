/*
 * Value holder for one slice of the split. Price, slice time, hour and minute are fixed at
 * construction, while count is the quantity assigned later and starts at zero.
 */
package CVS.contingency;

//---------------------------------------------------
// Class : VwapBar
//---------------------------------------------------

public class VwapBar {
	private int count = 0;
	private double price;
	private long time;
	private int hour;
	private int minute;

	public VwapBar(double price, long time, int hour, int minute) {
		this.price = price;
		this.time = time;
		this.hour = hour;
		this.minute = minute;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPrice() {
		return price;
	}

	public long getTime() {
		return time;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}
}
