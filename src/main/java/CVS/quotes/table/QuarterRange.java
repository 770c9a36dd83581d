package CVS.quotes.table;

/**
 * Defines which quarterly expiration months to show
 * 
 */
public enum QuarterRange {
	/**
	 * In QuarterTableModel, selects getQuarterlyQuotes; any other value selects getNearQuotes.
	 */
	FIRST_FIVE_QUARTERS,
	SECOND_FIVE_QUARTERS
}
