/*
 * Names the two chart shapes, pie and donut, each tied to a display label that toString returns
 * and fromLabel maps back.
 */
package CVS.ComponentsV2.chart;

public enum ChartType
{
	PIE("Pie"),
	DONUT("Donut"),;

	///////////////////////////////////////////////////////////////////////////

	private final String label;

	private ChartType(String label)
	{
		this.label = label;
	}

	///////////////////////////////////////////////////////////////////////////

	public String getLabel()
	{
		return label;
	}

	static public ChartType fromLabel(String label)
	{
		// Matching is exact and case-sensitive: "Donut" gives DONUT, while "donut" or null gives
		// null.
		if (PIE.label.equals(label))
			return PIE;
		if (DONUT.label.equals(label))
			return DONUT;
		return null;
	}

	@Override
	public String toString()
	{
		return label;
	}

	///////////////////////////////////////////////////////////////////////////
}
