package CVS.options.chain;

import CVS.ui.options.OptionColumn;

// Maps column types to their case indexes
class ColumnSwitchMap
{
	/**
	 * Indexed by OptionColumn ordinal; types not assigned below, such as STRIKE_COLUMN, keep case 0.
	 */
	static final int[] COLUMN_CASES = new int[OptionColumn.values().length];

	static {
		// Each constant is guarded on its own, so a missing enum constant leaves only its slot at
		// 0.
		try {
			COLUMN_CASES[OptionColumn.ASK_COLUMN.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[OptionColumn.BID_COLUMN.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[OptionColumn.LAST_COLUMN.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[OptionColumn.NET_CHANGE_COLUMN.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[OptionColumn.OPEN_INTEREST_COLUMN.ordinal()] = 5;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			COLUMN_CASES[OptionColumn.VOLUME_COLUMN.ordinal()] = 6;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
