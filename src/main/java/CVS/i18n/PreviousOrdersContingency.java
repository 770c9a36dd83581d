/*
 * Header click handler that moves the table's sort through ascending, descending and unsorted,
 * replacing any sort keys with a single key for the clicked column. The position in that cycle is
 * held in one field for the whole header, so it carries over between columns: after column 0 is
 * sorted ascending, a click on column 1 sorts column 1 descending.
 */
package CVS.i18n;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

class PreviousOrdersContingency extends MouseListenerAdapter {
	private SortOrder sortOrder = SortOrder.UNSORTED;
	final AdvancedPanel owner;

	PreviousOrdersContingency(AdvancedPanel owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleClicked(MouseEvent e) {
		int tableColumn, modelColumn;
		RowSorter sorter;
		List<RowSorter.SortKey> sortKeys;

		tableColumn = owner.table.columnAtPoint(e.getPoint());
		modelColumn = owner.table.convertColumnIndexToModel(tableColumn);
		// A click outside any column maps to -1 and is ignored, as is a click before the table has
		// a sorter.
		if (modelColumn < 0) { return; }
		sorter = owner.table.getRowSorter();
		if (sorter == null) { return; }
		sortKeys = new ArrayList<>();

		switch (sortOrder) {
			case UNSORTED: {
				sortOrder = SortOrder.ASCENDING;
				sortKeys.add(new RowSorter.SortKey(modelColumn, sortOrder));
				break;
			}
			case ASCENDING: {
				sortOrder = SortOrder.DESCENDING;
				sortKeys.add(new RowSorter.SortKey(modelColumn, sortOrder));
				break;
			}
			case DESCENDING: {
				sortOrder = SortOrder.UNSORTED;
				sortKeys.add(new RowSorter.SortKey(modelColumn, sortOrder));
				break;
			}
		}
		sorter.setSortKeys(sortKeys);
	}
}
