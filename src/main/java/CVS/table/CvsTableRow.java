package CVS.table;

import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import lombok.SneakyThrows;

import java.util.Objects;

/*
 * Individual line from the CVS table, supports access by index or column name.
 */

public class CvsTableRow {
	final CvsTable table;

	private final CvsTable owner;
	/**
	 * Length is the column count given at construction. Fields beyond it are dropped and missing
	 * ones stay null.
	 */
	private final String values[]; // column values...
	private final String rawLine; // the string from which values
									// were extracted

	/*
	 * Creates a new row from a raw string, splitting the values using the given
	 * delimiter
	 */
	public CvsTableRow(CvsTable ownerTable, CvsTable owner, String rawLine, String columnDelimiter, int columnCount) {
		Objects.requireNonNull(ownerTable);
		this.table = ownerTable;
		this.owner = owner;
		this.rawLine = rawLine;
		this.values = new String[columnCount];

		// Any failure is reported and the row keeps the values set so far. Blank and comment lines
		// give a row of nulls.
		try {
			if (rawLine == null)
				return;
			if (rawLine.trim().length() == 0)
				return;

			// The well-formed check must come first, because "<!-- x -->" also matches the looser
			// "<!-" ... "->" test below and would be logged as malformed.
			if (rawLine.trim().startsWith("<!--") && rawLine.trim().endsWith("-->")) {
				// whole line is comment, do not parse
				OeLogger.logger.log(table.tableId + " Ignore: " + rawLine);
				if (table.debugEnabled)
					System.err.println(table.tableId + " Ignore: " + rawLine);
				return;
			}

			// capture malformed comments using the '<!- comment ->' style and warn about them
			if (rawLine.trim().startsWith("<!-") && rawLine.trim().endsWith("->")) {
				// whole line is comment, do not parse
				OeLogger.logger.log(table.tableId + " IGNORE (check comment format): " + rawLine);
				if (table.debugEnabled)
					System.err.println(table.tableId + " IGNORE (check comment format): " + rawLine);
				return;
			}

			String justTheColumns[] = rawLine.split(columnDelimiter);
			int colCount = (justTheColumns.length < columnCount) ? justTheColumns.length : columnCount;
			int dbgColIx = ownerTable.columnIndex("CQG_Commodity_Prefix");
			for (int i = 0; i < colCount; i++) {
				if (justTheColumns[i] != null) {
					boolean ok = true;

					String t = justTheColumns[i].trim();
					// Same order as for whole lines. A field that is a comment is left null
					// instead of being stored.
					if (t.startsWith("<!--") && t.endsWith("-->")) {
						// ignore inline comments
						ok = false;
					} else if (t.startsWith("<!-") && t.endsWith("->")) {
						// capture malformed comments using the '<!- comment ->' style
						// and warn about them
						ok = false;
						OeLogger.logger.log(table.tableId + " IGNORE (check comment format) '" + t + "' from " + this.rawLine);
						if (table.debugEnabled)
							System.err.println(table.tableId + " IGNORE (check comment format) '" + t + "' from " + this.rawLine);
					}
					if (ok) {
						values[i] = t;
						// This debug check uses the untrimmed field: it fires when the field is
						// non-empty and not exactly two characters, e.g. "ABC" or " AB".
						if (table.debugEnabled && i == dbgColIx && justTheColumns[i].length() > 0 && justTheColumns[i].length() != 2) {
							OeLogger.logger.log(table.tableId + " CHECK CQG_Commodity_Prefix=[" + t + "]" + " for " + this.rawLine);
							System.err.println(table.tableId + " CHECK CQG_Commodity_Prefix=[" + t + "]" + " for " + this.rawLine);
						}
						if (justTheColumns[i].length() != values[i].length()) {
							// Just to reveal cases when we trim the data
							OeLogger.logger.log(table.tableId + " TRIM field '" + justTheColumns[i] + "' from " + this.rawLine);
							if (table.debugEnabled)
								System.err.println(table.tableId + " TRIM field '" + justTheColumns[i] + "' from " + this.rawLine);

						}
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OE.CVSTable.Row exception for " + rawLine + " from tableId=" + table.tableId);
		}
	}

	public int columnCount() {
		return values.length;
	}

	/* Value at column index position */
	public String getValue(int columnIndex) {
		// Returns null for an index out of range, including -1 from an unknown column name.
		if ((values != null) && (columnIndex >= 0) && (columnIndex < values.length)) {
			return values[columnIndex];
		} else {
			return null;
		}
	}

	/* Value at column named position */
	public String getValue(String columnName) {
		return getValue(table.columnIndex(columnName));
	}

	/**
	 * Gives "" for an unknown column as well as for an empty, blank or comment field.
	 */
	public String getValueOrEmpty(String columnName) {
		String value = getValue(table.columnIndex(columnName));
		if (value == null) {
			value = "";
		}
		return value;
	}

	/* as above, but converted to the result type */
	@SneakyThrows
	public int getInt(int columnIndex) {
		// An index out of range throws Exception undeclared through @SneakyThrows. A null or
		// non-numeric value throws NumberFormatException.
		if ((values != null) && (columnIndex >= 0) && (columnIndex < values.length)) {
			return Integer.parseInt(values[columnIndex]);
		} else {
			throw new Exception("Invalid type");
		}
	}

	public int getInt(String columnName) {
		return getInt(table.columnIndex(columnName));
	}

	/*
	 * To override the value of the column, by index or by column name
	 */
	public void setValue(int columnIndex, String value) {
		if (values == null)
			return;
		// Out-of-range indexes, such as -1 for an unknown name, are reported, not thrown.
		if ((columnIndex >= 0) && (columnIndex < values.length)) {
			values[columnIndex] = value;
		} else {
			ErrorReporter.report(new Exception("OE.CVSTable.Row Invalid column index for setString(" + columnIndex + "," + value + ")"),
					getClass());
		}
	}

	public void setValue(String columnName, String value) {
		setValue(table.columnIndex(columnName), value);
	}

	/**
	 * Returns the source line, so values changed by setValue do not appear in log messages.
	 */
	public String toString() {
		return this.rawLine;
	}
}
