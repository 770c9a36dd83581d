/*
 * Holds four continuation adjustment settings: an enable flag, a day count, a by-month flag and an
 * equalize-closes flag. They come from a ContinuationSettings2 or from four XML attributes in
 * load. save writes the same four attributes back, so load after save gives an equal object. The
 * fields are set only in the constructors, which lets equals and hashCode use them and lets the
 * hash be cached.
 */
package CVS.chart;

import CVS.xml.XmlNode;

public class ContinuationSettings {
	private boolean enableAdjustment;
	private int adjustDays;
	private boolean adjustByMonth;
	private boolean equalizeCloses;
	private int cachedHash;
	private boolean hashComputed;
	
	public ContinuationSettings(ContinuationSettings2 source)
	{
		// The defaults are enabled, 0 days and both flags off. With a null source they stay, so
		// isFiltered then returns true.
		this(true, 0, false, false);
		if (source != null)
		{
			this.enableAdjustment = source.getFlag("Adjusted Continuation");
			this.adjustByMonth = source.getFlag("Adjusted: By same month");
			this.equalizeCloses = source.getFlag("Adjusted: Equalize closes");
			this.adjustDays = source.getCount("Adjusted: Nr days");
		}
	}
	public ContinuationSettings(boolean enableAdjustment, int adjustDays, boolean adjustByMonth, boolean equalizeCloses)
	{
		super();
		this.enableAdjustment = enableAdjustment;
		this.adjustByMonth = adjustByMonth;
		this.equalizeCloses = equalizeCloses;
		this.adjustDays = adjustDays;
	}
	public boolean isEnableAdjustment()
	{
		return this.enableAdjustment;
	}
	public boolean isAdjustByMonth()
	{
		return this.adjustByMonth;
	}
	public boolean isEqualizeCloses()
	{
		return this.equalizeCloses;
	}
	public int getAdjustDays()
	{
		return this.adjustDays;
	}
	/** True when any adjustment is set, that is when these differ from no continuation. */
	public boolean isFiltered()
	{
		return this.enableAdjustment || this.adjustDays != 0 || this.adjustByMonth || this.equalizeCloses;
	}
	public static ContinuationSettings load(XmlNode node)
	{
		try {
			final String s1 = node.getAttribute("CONT_enableAdj");
			final String s2 = node.getAttribute("CONT_enableAdjByMonth");
			final String s3 = node.getAttribute("CONT_enableAdjEqCloses");
			final String s4 = node.getAttribute("CONT_adjNrOfDays");
			// A missing attribute returns null rather than a default. A non-numeric day count
			// makes parseInt throw, and the catch turns that into null too. parseBoolean gives
			// false for any text other than true, in any case.
			if (s1 == null || s2 == null || s3 == null || s4 == null)
				return null;
			final boolean enableAdj = Boolean.parseBoolean(s1);
			final boolean enableAdjByMonth = Boolean.parseBoolean(s2);
			final boolean enableAdjEqCloses = Boolean.parseBoolean(s3);
			final int adjNrOfDays = Integer.parseInt(s4);
			return
					new ContinuationSettings(
							enableAdj,
							adjNrOfDays,
							enableAdjByMonth,
							enableAdjEqCloses);
		}
		catch (Throwable ex)
		{
			return null;
		}
	}
	public static void save(ContinuationSettings settings, XmlNode node)
	{
		if (settings == null || node == null)
			return;
		node.setAttribute("CONT_enableAdj", String.valueOf(settings.enableAdjustment));
		node.setAttribute("CONT_enableAdjByMonth", String.valueOf(settings.adjustByMonth));
		node.setAttribute("CONT_enableAdjEqCloses", String.valueOf(settings.equalizeCloses));
		node.setAttribute("CONT_adjNrOfDays", String.valueOf(settings.adjustDays));
	}
	@Override
	public boolean equals(Object o)
	{
		try {
			if (o == null)
				return false;
			if (this == o)
				return true;
			// An object of another class fails this cast, and the catch returns false.
			final ContinuationSettings other = (ContinuationSettings)o;
			if (other.enableAdjustment != this.enableAdjustment)
				return false;
			if (other.adjustByMonth != this.adjustByMonth)
				return false;
			if (other.equalizeCloses != this.equalizeCloses)
				return false;
			if (other.adjustDays != this.adjustDays)
				return false;
			return true;
		}
		catch (Throwable ex)
		{
			return false;
		}
	}
	@Override
	public int hashCode()
	{
	        // The cache cannot go stale because no method changes the four fields after
	        // construction.
	        if (this.hashComputed)
	        	return cachedHash;
	        int i = 1;
	        i = 31 * i + Integer.hashCode(this.adjustDays);
	        i = 31 * i + Boolean.hashCode(this.adjustByMonth);
	        i = 31 * i + Boolean.hashCode(this.equalizeCloses);
	        i = 31 * i + Boolean.hashCode(this.enableAdjustment);
	        this.cachedHash = i;
	        this.hashComputed = true;
		return i;
	}
}
