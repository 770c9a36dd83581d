/*
 * Snapshot of one table column for printing: its header, label, group and display text, plus its
 * view and model indexes, with a width that is set later through setWidth.
 */
package CVS.order.columns;

class GroupedColumnCell {

	private String key;
	private String label;
	private int width;
	private OrderColumn group;
	private String text;
	
	private int index = -1;
	private int modelIndex = -1;
	
	public GroupedColumnCell(GroupedTableRenderer r, TableColumn2 column, int index, int modelIndex) {
		key = column.getHeader();
		label = column.getLabel();
		width = column.getIndex();
		group = column.getColumn();
		text = column.toString();
		this.index= index;
		this.modelIndex = modelIndex;		
	}	

	public int getIndex() {
		return index;
	}
	
	public OrderColumn getGroup() {
		return group;
	}

	public String getText() {
		return text;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Two cells are equal whenever their text matches, so cells built from different columns that
	 * show the same text count as one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupedColumnCell) {
			GroupedColumnCell col = (GroupedColumnCell) obj;
			return toString().equals(col.toString());
		}
		return false;
	}

	@Override
	public String toString() {
		return text;
	}
	
}
