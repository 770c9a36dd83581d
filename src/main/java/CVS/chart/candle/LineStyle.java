package CVS.chart.candle;

public enum LineStyle 
{
	/**
	 * These labels match the strings LineRenderer offers and tests for its style attribute.
	 */
	CONTINUOUS	("Continuous"),
	INTERRUPTED	("Interrupted");

	private String	label;

	/**
	 * Creates LineStyle for given label.
	 */
	private LineStyle(String str)
	{
		label = str;
	}

	/**
	 * Returns label for this LineStyle.
	 */
	public String toString()
	{
		return label;
	}
}
