package CVS.account.risk.monitor;

/**
 * A column shown in the body of alert emails: its identifier and its title. Two entries are equal
 * when their identifiers are, so saved entries match the ones built from the column model.
 */
class EmailBodyColumn {

	private final String columnId;
	private String columnName;

	EmailBodyColumn(String columnId, String columnName) {
		this.columnId = columnId;
		this.columnName = columnName;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmailBodyColumn && columnId != null && columnId.equals(((EmailBodyColumn) obj).columnId);
	}

	@Override
	public int hashCode() {
		return columnId == null ? 0 : columnId.hashCode();
	}

	/**
	 * The title, as the column lists show it.
	 */
	@Override
	public String toString() {
		return columnName;
	}
}
