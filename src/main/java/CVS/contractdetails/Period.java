package CVS.contractdetails;

/**
 * period for chart data
 */
public enum Period {
	/**
	 * Selects monthly or daily bars in ChartData.fetchChart.
	 */
	MONTHLY, DAILY
}
