/*
 * Maps each data row of the overview table to its row index and label; index 0 is the name row and
 * has no constant.
 */
package CVS.contractview;

enum OverviewRow {

	// ENUM VALUES
	LAST(1, "Last"), 
	NET_CHANGE(2, "Net Change"), 
	PREV_SETTLE(3, "Prior Settle"), 
	HIGH(4, "High"), 
	LOW(5, "Low"), 
	VOLUME(6, "Volume");

	// DATA
	private int code;
	private String label;

	/**
	 * Constructor (only used by enum).
	 */
	private OverviewRow(int intValue, String stringValue) {
		this.code = intValue;
		this.label = stringValue;
	}

	public int getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		return this.label;
	}

	static OverviewRow fromCode(int newcode) {
		OverviewRow[] rows = OverviewRow.values();
		for (int i = 0; i < rows.length; i++) {
			OverviewRow row = rows[i];
			if (row.getCode() == newcode) {
				return row;
			}
		}
		// Any code without a constant, such as 0 for the name row, gives null.
		return null;
	}
}
