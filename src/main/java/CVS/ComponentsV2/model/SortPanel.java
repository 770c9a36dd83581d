/*
 * Wraps a DualListPanel built from the column model's settings and hidden columns, and works on a
 * clone of the given TableSettings. getOptions writes the panel's displayed items into that clone
 * as its column order and returns it. release clears both column lists taken from the source, and
 * runs only once.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.DualListPanel;
import CVS.collections.ObjectList;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class SortPanel extends JPanel {
	protected DualListPanel grid;
	protected TableSettings options;
	protected ManagedColumnModel source;
	
	protected Vector rows;
	protected Vector columns;
	
	private boolean released;
	
	/**
	 * The rows and units parameters go to DualListPanel and are distinct from the rows field.
	 */
	public SortPanel(ManagedColumnModel source, TableSettings options, int rows, int units) {
		super();
		// Edits go to this clone, so the caller sees them only through the object getOptions
		// returns.
		this.options = (TableSettings) options.clone();
		this.source = source;

		this.rows = this.source.getHiddenColumns();
		this.columns =this.source.getColumnSettings();
		grid = new DualListPanel(this.columns, this.rows, rows, units, true);
		setLayout(new GridLayout());
		add(grid);
	}
	
	public void release() {
		if (released) return;
		columns.clear();
		rows.clear();
		options.release();
		source = null;
		released = true;
	}
	
	public TableSettings getOptions() {
		ObjectList order = new ObjectList(grid.getDisplayedItems().size());
		order.addAll(grid.getDisplayedItems().iterator());
		options.setColumnOrder(order.getView());
		return options;
	}
}
