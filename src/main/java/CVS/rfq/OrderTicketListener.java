/*
 * When the table calls onRecord, builds a comparator from the column and sort order in each of the
 * table's three sort slots, plus the table model's price source, and attaches it to the panel's
 * data set.
 */
package CVS.rfq;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;

class OrderTicketListener implements RecordListener {
	final RfqView2 view;

	OrderTicketListener(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void onRecord(SortableTable table) {
		String column1 = table.getSlotColumn(ColumnSlot.FIRST);
		String column2 = table.getSlotColumn(ColumnSlot.SECOND);
		String column3 = table.getSlotColumn(ColumnSlot.THIRD);

		SortOrder3 order1 = table.getSlotOrder(ColumnSlot.FIRST);
		SortOrder3 order2 = table.getSlotOrder(ColumnSlot.SECOND);
		SortOrder3 order3 = table.getSlotOrder(ColumnSlot.THIRD);

		// The comparator is built before the checks below and is simply dropped when there is no
		// panel or no data set yet.
		RfqSortComparator comparator = new RfqSortComparator(column1, column2, column3,
				order1, order2, order3, view.tableModel.getPriceSource());
		if (view.rfqModel == null || view.rfqModel.getDataSet() == null)
			return;
		// Attaching has no effect before the panel has a data set, so a sort chosen then is not
		// applied by this call.
		view.rfqModel.getDataSet().attach(comparator);
	}

}
