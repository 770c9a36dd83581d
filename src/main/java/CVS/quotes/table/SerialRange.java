package CVS.quotes.table;

/**
 * Defines which serial expiration months to show
 * 
 */
public enum SerialRange {
	/**
	 * In SerialTableModel, selects getSerialQuotes; any other value selects getFarSerialQuotes.
	 */
	FIRST_TWO_SERIALS,
	SECOND_TWO_SERIALS
}
