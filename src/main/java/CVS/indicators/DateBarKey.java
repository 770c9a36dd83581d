/*
 * Pairs a Security with a LookbackLimit as a lookup key. Keys match by identity of the Security
 * and by the type and count of the limit.
 */
package CVS.indicators;

import CVS.contract.Security;
import CVS.chart.LookbackLimit;

import java.util.Objects;

class DateBarKey
{
	private Security date;
	private LookbackLimit bar;

	public DateBarKey(CotIndicator s, Security date, LookbackLimit bar)
	{
		Objects.requireNonNull(s);
		this.date = date;
		this.bar = bar;
	}

	public Security getDate()
	{
		return date;
	}

	public LookbackLimit getBar()
	{
		return bar;
	}

	/**
	 * A null or non-DateBarKey argument throws inside the try and ends as false. Securities match
	 * only when they are the same object, and two null bars count as equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		try
		{
			DateBarKey another = (DateBarKey) obj;
			if (date != another.getDate())
				return false;
			if ((bar == null) && (another.getBar() == null))
				return true;
			if ((bar == null) || (another.getBar() == null))
				return false;
			if (bar.getType() != another.getBar().getType())
				return false;
			if (bar.getCount() == another.getBar().getCount())
				return true;
		} catch (Throwable t)
		{
		}
		return false;
	}

	/**
	 * A null bar on this key matches any bar. Otherwise the types must match and this count must
	 * be at least the other, e.g. count 5 against count 3 gives true.
	 */
	public boolean isSameDateAtOrAfter(DateBarKey dateToCheck)
	{
		if (dateToCheck == null)
			return false;
		if (date != dateToCheck.getDate())
			return false;
		if (bar == null)
			return true;
		if (dateToCheck.getBar() == null)
			return false;
		if (bar.getType() != dateToCheck.getBar().getType())
			return false;
		if (bar.getCount() >= dateToCheck.getBar().getCount())
			return true;
		return false;
	}

}
