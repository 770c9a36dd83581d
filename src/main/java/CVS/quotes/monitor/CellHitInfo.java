/*
 * Holds what was hit at one table cell: its row, column, field kind, and whether it is editable or
 * blank. Once built, the values cannot change, because no setters exist.
 */
package CVS.quotes.monitor;

/*
 * Encapsulates default cell table information.
 */
class CellHitInfo
{
	/**
	 * The menu builder checks isBlank before it looks at kind or editability.
	 */
	public CellHitInfo(int row, int col, QuoteField field, boolean editable, boolean blank)
	{
		this.row = row;
		this.column = col;
		this.kind = field;
		this.isEditable = editable;
		this.isBlank = blank;
	}
	
	public QuoteField getKind() { return kind; }
	public int getRow() { return row; }
	public int getColumn() 	{ return column; }
	public boolean isEditable() { return isEditable; }
	public boolean isBlank() { return isBlank; }
	
	private int row;
	private int column;
	private QuoteField kind;
	private boolean isEditable;
	private boolean isBlank;
}
