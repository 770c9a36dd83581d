/*
 * Carries the chart's continuation settings to BarLookup as a SessionFilter. setDataSet maps
 * enable-adjustment to isIncludeOpen, equalize-closes to isIncludeClose, the contract's pricing
 * month to getSessionSpec and the adjust-days count to getMaxBars. All values are fixed at
 * construction.
 */
package CVS.indicators;

import CVS.contract.FutureMonthCode;
import CVS.quotes.SessionFilter;

import java.util.Objects;

/***********************************************
|  stores the continuation settings used
|  to resolve continuous charts
***********************************************/
class SessionOptions implements SessionFilter
{
	/***********************************************
	|  private data members
	***********************************************/
	private boolean	extendedHours;
	private boolean	overnight;
	/**
	 * Null unless the continuation adjusts by month.
	 */
	private FutureMonthCode	sessionSpec;
	private	int		sessionCount;

	public SessionOptions
		(AllMonthsVolumeOpenInterest owner, 
			boolean			extendedHours, 
			boolean			overnight, 
			FutureMonthCode	sessionSpec,
			int				sessionCount)
	{
		super();
		
		// The owner is only checked for null and is not stored.
		Objects.requireNonNull(owner);
		
		this.extendedHours = extendedHours;
		this.overnight = overnight;
		this.sessionSpec = sessionSpec;
		this.sessionCount = sessionCount;
	}

	/***********************************************
	|  implement the SessionFilter interface
	***********************************************/
	@Override
	public boolean isIncludeOpen()
	{
		return this.extendedHours;
	}

	@Override
	public boolean isIncludeClose()
	{
		return this.overnight;
	}

	@Override
	public FutureMonthCode getSessionSpec()
	{
		return this.sessionSpec;
	}

	@Override
	public int getMaxBars()
	{
		return this.sessionCount;
	}
}
