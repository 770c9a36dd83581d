package CVS.table;

import CVS.ProductConfig;
import CVS.contract.FutureMonthCode;
import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import lombok.SneakyThrows;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * CVS table parsed from delimited text, with named columns and composite keys.
 */
public class CvsTable {
	// { fields...
	private String columnDelimiter = ":";
	private String rowDelimiter = "\n";
	// }

	// { created from fields
	private CvsTableRow rows[]; // data are in rows...
	String columnNames[]; // column names...
	private Hashtable rowIndexes = new Hashtable(); // key --> (key string --> row)

	String tableId = "OE.CVSTable"; // tableId for debugging
	// }

	final boolean debugEnabled;

	/*
	 * Creates a new table from the delimited data.
	 * 
	 * Every line after the optional header becomes a row. Empty lines and
	 * comment lines (marked with the HTML/XML comment markers <!-- in col1 and
	 * --> in last col) give rows without values.
	 * 
	 * @param data The input string(s) - the content of the CVS table
	 * @param columnDelim The column delimiters in input, default is ":"
	 * @param rowDelim Delimiter used in input to separate rows,  default is "\n"
	 * @param hasHeader True means the first row lists the names of the columns
	 * @param tableId Name used in log messages, default is "OE.CVSTable"
	 */
	public CvsTable(String data, String columnDelim, String rowDelim, boolean hasHeader, String tableId) {
		if (ProductConfig.isDevelOrTest())
			debugEnabled = true;
		else
			debugEnabled = false;

		if (tableId != null)
			this.tableId = tableId;

		// Both delimiters are passed to String.split as regular expressions, so characters such as
		// '|' or '.' need escaping.
		if (columnDelim != null)
			columnDelimiter = columnDelim;
		if (rowDelim != null)
			rowDelimiter = rowDelim;

		// create the CvsTableRows
		String lines[] = data.split(rowDelimiter);
		int columnCount = 0;

		// With a header, lines[0] names the columns and sets the value count of every row.
		// String.split drops trailing empty lines, so they produce no rows.
		if (hasHeader) {
			columnNames = lines[0].trim().split(columnDelimiter);
			columnCount = columnNames.length;
			rows = new CvsTableRow[lines.length - 1];
		} else {
			rows = new CvsTableRow[lines.length];
		}

		// Only a header can name this column. Without one, columnNames is still null here and this
		// check stays off.
		boolean isNoSpreadsTable = (columnIndex("Spread_Trading_Months") >= 0);
		int rowNumber = 0;
		for (int i = (hasHeader) ? 1 : 0; i < lines.length; i++) {
			rows[rowNumber] = new CvsTableRow(this, this, lines[i].trim(), columnDelimiter, columnCount);
			columnCount = rows[rowNumber].columnCount(); // should be the same
			// A failure in this validation is reported and the row is still kept, because
			// rowNumber always advances.
			try {
				// additional validation for Spread_Trading_Months column
				if(isNoSpreadsTable) {
					String months = rows[rowNumber].getValue("Spread_Trading_Months");
					if (months != null) {
						boolean allMonthsValid = true;
						// Every character must be a valid month code, and an empty value passes.
						// Any bad character clears the months and sets Spreads_Allowed to N.
						for (int j = 0; j < months.length(); j++) {							
							if (!FutureMonthCode.isValidCode("" + months.charAt(j))) {								
								allMonthsValid = false;
								break;
							}
						}
								
						if (!allMonthsValid) {
							rows[rowNumber].setValue("Spread_Trading_Months", "");
							rows[rowNumber].setValue("Spreads_Allowed", "N");
							OeLogger.logger.log(this.tableId	+ " INVALID TRADING MONTHS for " + rows[rowNumber]);
							if (debugEnabled)
								System.err.println(this.tableId + " INVALID TRADING MONTHS for " + rows[rowNumber]);															
						}
					}
				}
			} catch (Throwable x) {
				ErrorReporter.report(x, getClass(), "OE.CVSTable - validate Spread_Trading_Months for " + rows[rowNumber] + " from " + this.tableId);
			}
			rowNumber++;
		}

		// Without a header, columns are named by position, so columnIndex("0") finds the first
		// column.
		if (columnNames == null) {
			// no header, create column names '0', '1' etc
			columnNames = new String[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = Integer.toString(i);
			}
		}
	}

	public int rowCount() {
		return (rows != null) ? rows.length : 0;
	}

	/**
	 * Returns the first matching column, or -1 when the name is absent or there are no names.
	 */
	public int columnIndex(String columnName) {
		int result = -1;
		if (columnNames != null) {
			for (int i = 0; i < columnNames.length; i++) {
				if (columnNames[i] != null && columnNames[i].equals(columnName)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	public String columnName(int columnIndex) {
		String result = null;
		if (columnNames != null && 0 <= columnIndex && columnIndex < columnNames.length) {
			result = columnNames[columnIndex];
		}
		return result;
	}

	/*
	 * Create an index table (TableKey) using the row attributes, for example
	 * "country + destination"
	 */
	public TableKey createKey(String keyName, int columnIndexes[]) {
		// The index is keyed by this TableKey object, so a second key with the same name gets its
		// own index. Rows with equal key strings overwrite each other and the last one wins. After
		// the loop the key holds the last row's values, so set new values before calling getRow.
		TableKey key = new TableKey(this, keyName, this, columnIndexes);
		Hashtable index = new Hashtable();
		rowIndexes.put(key, index);
		for (int i = 0; i < rows.length; i++) {
			key.loadFrom(rows[i]);
			index.put(key.toString(), rows[i]);
		}
		return key;
	}

	/*
	 * Variant of createKey using column names instead of column indexes; fails
	 * for an unknown column name.
	 */
	@SneakyThrows
	public TableKey createKey(String keyName, String[] columnNames) {
		// An unknown name throws before any index is built.
		int columnIndexes[] = new int[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			columnIndexes[i] = columnIndex(columnNames[i]);
			if (columnIndexes[i] < 0) {
				throw new Exception("Invalid column name '" + columnNames[i] + "'");
			}
		}

		return createKey(keyName, columnIndexes);
	}

	/**
	 * Returns the first key with this name in Hashtable order. When names are duplicated, either
	 * key may be returned.
	 */
	public TableKey findKey(String keyName) {
		for (Enumeration e = rowIndexes.keys(); e.hasMoreElements();) {
			TableKey key = (TableKey) (e.nextElement());
			if (key.getName().equals(keyName)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Looks up by the key's current values, e.g. values US and NY give "US:NY:". The key must come
	 * from createKey on this table, otherwise index is null.
	 */
	public CvsTableRow getRow(TableKey key) {
		CvsTableRow result = null;
		Hashtable index = (Hashtable) rowIndexes.get(key);
		String keyString = key.toString();
		if (index.containsKey(keyString)) {
			result = (CvsTableRow) index.get(keyString);
		}
		return result;
	}

	public CvsTableRow getRow(int rownum) {
		CvsTableRow result = null;
		if (rows != null) {
			if (rownum >= 0 && rownum < rows.length) {
				result = rows[rownum];
			}
		}
		return result;
	}
}
