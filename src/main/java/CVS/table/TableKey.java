package CVS.table;

import java.util.Objects;

/*
 * Key used to organise the row collection. It uses composite key, so allows us
 * to index data using "Country" plus "Destination" for example, or anything
 */
public class TableKey {
	private String name;
	private CvsTable owner;
	private int columnIndexes[];
	/**
	 * Current key values, in the order of columnIndexes. loadFrom and setValue overwrite them.
	 */
	private String values[];
	final CvsTable table;

	/*
	 * Creates a new index, with the given name, gathering the raw attributes
	 * from the given set of indexes
	 */
	public TableKey(CvsTable ownerTable, String indexName, CvsTable owner, int columnIndexes[]) {
		Objects.requireNonNull(ownerTable);
		this.table = ownerTable;
		this.name = indexName;
		this.owner = owner;
		this.columnIndexes = columnIndexes;
		this.values = new String[columnIndexes.length];
	}

	/* Name of this index */
	public String getName() {
		return name;
	}

	/* position column with given name in this key */
	public int indexOfColumn(String columnName) {
		// Returns -1 when the column is not part of this key.
		int result = -1;
		if (table.columnNames != null) {
			for (int i = 0; i < columnIndexes.length; i++) {
				if (owner.columnName(columnIndexes[i]).equals(columnName)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/* update the value in column at given position */
	public void setValue(int columnIndex, String value) {
		// Positions outside the key are ignored.
		if ((columnIndex >= 0) && (columnIndex < columnIndexes.length)) {
			values[columnIndex] = value;
		}
	}

	/* Named variant of above */
	public void setValue(String columnName, String value) {
		setValue(indexOfColumn(columnName), value);
	}

	/* Loads the key values from the given row */
	public void loadFrom(CvsTableRow row) {
		for (int i = 0; i < columnIndexes.length; i++) {
			setValue(i, row.getValue(columnIndexes[i]));
		}
	}

	/**
	 * Each value is followed by ':' and null prints as "null", so values US and NY give "US:NY:".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			buffer.append(values[i]);
			buffer.append(":");
		}
		return buffer.toString();
	}
}
