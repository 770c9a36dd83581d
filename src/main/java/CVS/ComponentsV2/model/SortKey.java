/*
 * Holds one column name and sort order for a SortModel. A key with no column and UNSORTED order
 * counts as empty, which is the state reset gives it.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.SortOrder3;

import java.util.Objects;

// A single sort key of a SortModel.
public class SortKey implements Cloneable {
	public String column;
	public SortOrder3 order;
	/**
	 * Kept so that copy can build a key for the same model.
	 */
	final SortModel owner;

	public SortKey(SortModel owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		reset();
	}

	public String getColumn() {
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public SortOrder3 getOrder() {
		return order;
	}
	public void setOrder(SortOrder3 order) {
		this.order = order;
	}
	public void reset() {
		this.column = null;
		this.order = SortOrder3.UNSORTED;
	}
	public boolean isEmpty() {
		// A key with a column but UNSORTED order is not empty, so compactKeys keeps it.
		return column == null && order == SortOrder3.UNSORTED; 
	}
	public String toString() {
		return "SORT ON " + column + " ORDER " + order;
	}
	public SortKey copy() {
		SortKey x = new SortKey(this.owner);
		x.column = column;
		x.order = order;
		return x;
	}
	@Override
	public Object clone() {
		return copy();
	}
}
