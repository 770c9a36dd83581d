package CVS.indicators;

import java.util.Objects;

/**
 * One report row: its date, the week number worked out while parsing, and three net positions.
 * Fields are set only in the constructor.
 */
class CotRecord
{
	private int year;

	private int month;

	private int day;

	private int week;

	private double producerNet;

	private double managedMoneyNet;

	private double nonreportableNet;

	/**
	 * Constructor.
	 */
	public CotRecord(CotIndicator owner, int year, int month, int day,
		int week, double producerNet, double managedMoneyNet,
		double nonreportableNet)
	{
		// The owner is only checked for null; it is not stored.
		Objects.requireNonNull(owner);
		this.year = year;
		this.month = month;
		this.day = day;
		this.week = week;
		this.producerNet = producerNet;
		this.managedMoneyNet = managedMoneyNet;
		this.nonreportableNet = nonreportableNet;
	}

	/**
	 * @return Returns the day.
	 */
	public int getDay()
	{
		return day;
	}

	/**
	 * @return Returns the month.
	 */
	public int getMonth()
	{
		return month;
	}

	/**
	 * @return Returns the year.
	 */
	public int getYear()
	{
		return year;
	}

	/**
	 * @return Returns the week.
	 */
	public int getWeek()
	{
		return week;
	}

	/**
	 * @return Returns the producerNet.
	 */
	public double getProducerNet()
	{
		return producerNet;
	}

	/**
	 * @return Returns the managedMoneyNet.
	 */
	public double getManagedMoneyNet()
	{
		return managedMoneyNet;
	}

	/**
	 * @return Returns the nonreportableNet.
	 */
	public double getNonreportableNet()
	{
		return nonreportableNet;
	}
}
