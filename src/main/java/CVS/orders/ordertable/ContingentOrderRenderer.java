/*
 * Renders quote table cells and adds a contingent-order icon to the auto buy and auto sell columns
 * when a contingency of that side exists for the row's contract in the controller's current
 * trading mode. The column is identified by its QuoteTableModel key, and the contingency list is
 * scanned each time one of those cells is rendered. Construction and finalization are reported to
 * InstanceMonitor so live instances can be counted.
 */
package CVS.orders.ordertable;

import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteTable;
import CVS.quotes.monitor.QuoteTableModel;
import CVS.test.InstanceMonitor;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * The ContingentOrderRenderer shows a contingent icon in the auto buy and
 * auto sell cells when contingent orders exist for the row.
 *  
 */
public class ContingentOrderRenderer extends PipTableCellRenderer {
	private final QuoteTable orderTable;
	/**
	 * When non-null, replaces the cell value for every cell this renderer paints.
	 */
	private String displayValue = null;
	
	public ContingentOrderRenderer(QuoteTable orderTable, CellGrid cellGrid) {
		super(cellGrid);
		this.orderTable = orderTable;
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
	}	

	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

		// A special row that is the selection anchor is painted as focused even if the table did
		// not give it focus.
		if (orderTable.isSpecialRow(row) && orderTable.getSelectionModel().getAnchorSelectionIndex() == row) {
			hasFocus = true;
		}

		// Cleared first because one renderer paints many cells; otherwise an icon would carry over
		// to cells without contingencies.
		setIcon(null);

		QuoteTableModel orderTableModel = orderTable.getQuoteModel();
		QuoteField key = orderTableModel != null ? orderTableModel.getColumnKey(column) : null;
		OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
		// key is only non-null when orderTableModel exists, so the branches below always have a
		// model to query.
		if (orderEntry != null) {
			if (key == QuoteField.AUTO_BUY) {
				if (hasContingentOrders(orderEntry, orderTableModel.getContractAt(row), Side.BUY)) {
					setIcon(IconLoader.loadIcon("oe contingent orders editor small"));
				}
			} else if (key == QuoteField.AUTO_SELL){
				if (hasContingentOrders(orderEntry, orderTableModel.getContractAt(row), Side.SELL)) {
					setIcon(IconLoader.loadIcon("oe contingent orders editor small"));
				}
			}
		}
		return super.getTableCellRendererComponent(table, displayValue != null ? displayValue : value, isSelected, hasFocus, row, column);
	}

	public void setDisplayValue(String value) {
		displayValue = value;
	}

	/**
	 * Whether a contingent order of this side stands for the row's contract in the current
	 * trading mode.
	 */
	private static boolean hasContingentOrders(OrderEntryAPI orderEntry, Contract contract, Side side) {
		if (contract == null) {
			return false;
		}
		// Linear scan of the contingencies for the active trading mode; side is matched by
		// reference and contract by equals.
		ObjectListView contingencies = orderEntry.getContingencies(OrderEntryController.getInstance().getTradingMode());
		for (int i = 0; i < contingencies.size(); i++) {
			OrderContingency contingency = (OrderContingency) contingencies.get(i);
			if (contingency.getSide() == side && contract.equals(contingency.getContract())) {
				return true;
			}
		}
		return false;
	}
}
