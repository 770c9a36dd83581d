package CVS.options.chain;

import CVS.ui.options.ColumnType;

// Maps column types to their case indexes
class ColumnSwitchMap
{
	/**
	 * Indexed by ColumnType ordinal; types not assigned below, such as STRIKE_COLUMN, keep case 0.
	 */
	static final int[] COLUMN_CASES = new int[ColumnType.values().length];

	static {
		// Each constant is guarded on its own, so a missing enum constant leaves only its slot at
		// 0.
		try {
			COLUMN_CASES[ColumnType.ASK_COLUMN.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[ColumnType.BID_COLUMN.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[ColumnType.LAST_COLUMN.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[ColumnType.NET_CHANGE_COLUMN.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[ColumnType.OPEN_INTEREST_COLUMN.ordinal()] = 5;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[ColumnType.VOLUME_COLUMN.ordinal()] = 6;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
