package CVS.chart.view;

/**
 * Enumeration of pie chart variants.
 */
public enum ChartType {

	PIE ("Pie"),
	DONUT ("Donut"),
	VALUES_ONLY ("None");

	private final String label;

	ChartType(String label) {
		this.label = label;
	}

	/**
	 * Return string label.
	 * 
	 * @return string label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Return pie chart type matching specified label.
	 * 
	 * @param label string label to look for
	 * @return pie chart type
	 */
	public static ChartType fromLabel(String label) {
		// Matching is exact and case-sensitive, and VALUES_ONLY matches "None". An unknown or null
		// label returns null.
		if (PIE.label.equals(label))
			return PIE;
		if (DONUT.label.equals(label))
			return DONUT;
		if (VALUES_ONLY.label.equals(label))
			return VALUES_ONLY;
		return null;
	}

	@Override
	public String toString() {
		return label;
	}

}
