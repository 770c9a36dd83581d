/*
 * Listens to the owner's order table and, once a selection settles on a new row, pushes that row's
 * session context into the owner's detail table and summary model.
 */
package CVS.algo.install;

import CVS.algo.SessionContext;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionHandler implements ListSelectionListener {
	final TradeTablePanel owner;
	private int lastRow;

	RowSelectionHandler(TradeTablePanel owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		lastRow = -1;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		int previous = lastRow;
		int row = owner.orderTable.getSelectedRow();
		// lastRow is updated only after the push, so reselecting the same row does nothing.
		if (row == previous) {
			return;
		}
		SessionContext context = owner.orderTable.getTableModel().getBot(row);
		owner.detailTable.addBot(context);
		owner.dataModel.setOrder(context);
		lastRow = row;
	}

}
