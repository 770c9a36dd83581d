/*
 * Holds the lookback window for BarLookup as a WindowSpec: a unit and a count, fixed at
 * construction. AllMonthsVolumeOpenInterest passes DAYS for daily charts and SESSIONS for intraday
 * ones.
 */
package CVS.indicators;

import CVS.quotes.WindowSpec;
import CVS.quotes.WindowUnit;

import java.util.Objects;

/***********************************************
|  stores the lookback period properties
***********************************************/
class BarPeriodSpec implements WindowSpec
{
	/***********************************************
	|  private data members
	***********************************************/
	private WindowUnit periodType;
	private int periodLength;

	public BarPeriodSpec
		(AllMonthsVolumeOpenInterest owner, 
			WindowUnit periodType, 
			int periodLength)
	{
		super();

		// The owner is only checked for null and is not stored.
		Objects.requireNonNull(owner);

		this.periodType = periodType;
		// The count is the day-based lookback from setDataSet, stored unchanged.
		this.periodLength = periodLength;
	}

	/***********************************************
	|  implement the WindowSpec interface
	***********************************************/
	@Override
	public WindowUnit getUnit()
	{
		return this.periodType;
	}

	@Override
	public int getCount()
	{
		return this.periodLength;
	}
}
