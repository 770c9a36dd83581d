/*
 * Table model that merges three order lists into one sorted row list and shows each row according
 * to its type. Each setter replaces its list and rebuilds the rows but fires no event; the next
 * fireTableStructureChanged uses the selection captured at the first rebuild to reselect the same
 * row object or a clamped index. Cells, alignment and widths are matched by localized header text,
 * so they depend on the same Messages keys as the headers. Row backgrounds mark the type and, for
 * working orders, whether the state counts as active.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.order.OrderStatus;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.Color;

import javax.swing.ListSelectionModel;

class OrderTableModel extends BaseTableModel {

	/**
	 * Header texts: "#" is literal and the others are localized. Every column lookup compares
	 * against these exact strings.
	 */
	private ObjectList columnNames;

	/**
	 * Rows from the last rebuild, sorted by OrderRowComparator. Each rebuild replaces the list as
	 * a whole.
	 */
	private ObjectList rows;

	private static final Color ORDER_COLOR = new Color(155, 255, 0);

	private static final Color FILL_COLOR = new Color(255, 255, 0);

	private static final Color ACTIVE_ORDER_COLOR = new Color(120, 201, 255);

	private ObjectList orders;

	private ObjectList fills;

	private ObjectList workingOrders;

	private ListSelectionModel selectionModel;

	/**
	 * The row object selected before the first rebuild since the last structure-change event; the
	 * flag below stops later rebuilds from overwriting it.
	 */
	private Object selectedBeforeRebuild;

	private boolean selectionRemembered;

	public OrderTableModel() {

		columnNames = new ObjectList();

		columnNames.add("#");
		columnNames.add(Messages.getMessage("OrderEntry", "Date"));
		columnNames.add(Messages.getMessage("OrderEntry", "Buy/Sell"));
		columnNames.add(Messages.getMessage("OrderEntry", "Contract"));
		columnNames.add(Messages.getMessage("OrderEntry", "Quantity"));
		columnNames.add(Messages.getMessage("OrderEntry", "Price"));

		rows = new ObjectList();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public int getRowCount() {
		return (rows == null) ? 0 : rows.size();
	}

	public void setOrders(ObjectList orders) {
		this.orders = orders;
		rebuildRows();
	}

	public void setFills(ObjectList fills) {
		this.fills = fills;
		rebuildRows();
	}

	public void setWorkingOrders(ObjectList workingOrders) {
		this.workingOrders = workingOrders;
		rebuildRows();
	}

	private void rebuildRows() {
		// This local list shadows the field, so getSelectedItem further down still reads the old
		// rows.
		ObjectList rows = new ObjectList();

		if(orders != null) {
			for(int i = 0; i < orders.size(); i++) {
				// Elements of orders are cast to FilledOrder and those of fills to OpenOrder; an
				// element of any other type throws ClassCastException and the rebuild stops.
				rows.add((FilledOrder) orders.get(i));
			}
		}

		if(fills != null) {
			for(int i = 0; i < fills.size(); i++) {
				rows.add((OpenOrder) fills.get(i));
			}
		}

		if(workingOrders != null) {
			for(int i = 0; i < workingOrders.size(); i++) {
				CVSOrder order = (CVSOrder) workingOrders.get(i);

				// Multi-leg orders and orders not reported as working are left out of the table.
				if(order.getLegCount() > 1) {
					continue;
				}

				if(!OrderStatusHelper.isWorking(order)) {
					continue;
				}
				rows.add(order);
			}
		}

		Sorter.sort(rows, new OrderRowComparator(this));
		// The selection is captured before the new list is installed, and only once between
		// structure-change events, so several setter calls in a row keep the selection from before
		// the first call.
		if(!selectionRemembered) {
			selectedBeforeRebuild = getSelectedItem();
			selectionRemembered = true;
		}
		this.rows = rows;
	}

	@Override
	public String getColumnName(int column) {
		// An out-of-range column index yields null instead of an exception.
		try {
			return (String) columnNames.get(column);
		} catch(Throwable t) {}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// Each branch matches the column by header text; a header that matches no case returns
		// null.
		String columnName = getColumnName(columnIndex);

		Object row = rows.get(rowIndex);

		if(row instanceof FilledOrder) {
			FilledOrder order = (FilledOrder) row;

			// FilledOrder and OpenOrder rows show the account name under "#" and take the contract
			// from getPrice.
			if(columnName.equals("#")) {
				return order.getAccountName();
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Buy/Sell"))) {
				return order.getBuySellDescription();
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Contract"))) {
				try {
					return order.getPrice().getName();
				} catch(Throwable t) {}
				return null;
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Quantity"))) {
				return OrderEntryUtilities.formatQty(order.getPrice(), order.getOrderQuantity());
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Price"))) {
				try {
					// NaN makes formatPrice return null, which is shown as "Error"; a thrown error
					// is reported and also shown as "Error".
					String result = formatPrice(order.getPrice(), order.getQuantity());
					return (result != null) ? result : "Error";
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass());
					return "Error";
				}
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Date"))) {
				return formatContract(order.getTimestamp());
			}
		} else if(row instanceof OpenOrder) {

			OpenOrder fill = (OpenOrder) row;

			if(columnName.equals("#")) {
				return fill.getAccountName();
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Buy/Sell"))) {
				return fill.getBuySellDescription();
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Contract"))) {
				try {
					return fill.getPrice().getName();
				} catch(Throwable t) {}
				return null;
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Quantity"))) {
				return OrderEntryUtilities.formatQty(fill.getPrice(), fill.getOrderQuantity());
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Price"))) {
				try {
					String result = formatPrice(fill.getPrice(), fill.getQuantity());
					return (result != null) ? result : "Error";
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass());
					return "Error";
				}
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Date"))) {
				return formatContract(fill.getTimestamp());
			}
		} else if(row instanceof CVSOrder) {

			CVSOrder order = (CVSOrder) row;

			// Working orders show their own order id under "#". Their other cells read contract,
			// side, remaining quantity and price directly, and a failure yields null without being
			// reported.
			if(columnName.equals("#")) {
				return order.getThisOrderId();
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Buy/Sell"))) {
				try {
					return OrderTextFormatter.describeSide(order.getBuySell());
				} catch(Throwable t) {}
				return null;
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Contract"))) {
				try {
					return order.getContract().getName();
				} catch(Throwable t) {}

				return null;
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Quantity"))) {
				try {
					return OrderEntryUtilities.formatQty(order.getContract(), order.getRemainingQty());
				} catch(Throwable t) {}
				return null;
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Price"))) {
				try {
					return formatPrice(order.getContract(), order.getPrice());
				} catch(Throwable t) {}
				return null;
			}
			if(columnName.equals(Messages.getMessage("OrderEntry", "Date"))) {
				// The Date column for working orders comes from the source time rather than a fill
				// timestamp.
				return formatContract(order.getSourceTime());
			}
		}
		return null;
	}

	public Color getForeground(int rowIndex, String columnName) {
		return Color.BLACK;
	}

	public Color getBackground(int rowIndex, String columnName) {
		// Types are tested in the same order as in getValueAt, so a row's color follows the first
		// type it matches.
		Object row = rows.get(rowIndex);
		if(row instanceof FilledOrder) {
			return ORDER_COLOR;
		}
		if(row instanceof OpenOrder) {
			return FILL_COLOR;
		}
		if(row instanceof CVSOrder) {
			CVSOrder order = (CVSOrder) row;
			OrderStatus s = order.getState();
			// Only these seven states count as active; a working order in any other state stays
			// white.
			if(s == OrderStatus.ACCEPTED_FOR_BIDDING
					|| s == OrderStatus.ADAPTER_ACCEPTED
					|| s == OrderStatus.NEW_ORDER
					|| s == OrderStatus.PARTIALLY_FILLED
					|| s == OrderStatus.PENDING_ACCEPT
					|| s == OrderStatus.PENDING_NEW
					|| s == OrderStatus.SUSPENDED) {
				return ACTIVE_ORDER_COLOR;
			}
		}
		return Color.WHITE;
	}

	public byte getAlignment(String columnName) {
		// Price is the only column with alignment code 1.
		if(columnName.equals(Messages.getMessage("OrderEntry", "Price"))) {
			return 1;
		}
		return 2;
	}

	public int getColumnWidth(int column) {
		String columnName = getColumnName(column);
		if(columnName.equals(Messages.getMessage("OrderEntry", "Date"))) {
			return 120;
		}
		if(columnName.equals(Messages.getMessage("OrderEntry", "Quantity"))) {
			return 50;
		}
		if(columnName.equals("#")) {
			return 60;
		}
		return 80;
	}

	public void setSelectionModel(ListSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	/**
	 * Uses the lowest selected index, so with a multi-row selection only the first row counts.
	 * Returns null when there is no model or no selection.
	 */
	public Object getSelectedItem() {
		if(selectionModel == null) {
			return null;
		}
		int i = selectionModel.getMinSelectionIndex();
		if(i < 0) {
			return null;
		}
		return rows.get(i);
	}

	/**
	 * Formats a timestamp as local date-time text, not a contract; a null timestamp throws, and
	 * the caller lets it propagate.
	 */
	private static String formatContract(Timestamp2 timeStamp2) {
		return timeStamp2.getLocalDateTimeString();
	}

	/**
	 * NaN means no price and returns null. Without a contract a space is passed to PriceCodec as
	 * the price symbol.
	 */
	private static String formatPrice(Contract contract, double price) {
		if(Double.isNaN(price)) {
			return null;
		}

		char priceSymbol = ' ';

		if(contract != null) {
			priceSymbol = contract.getPriceSymbol();
		}

		return PriceCodec.formatValue(priceSymbol, price);
	}

	/**
	 * Overrides TableModel to protect table selection against model changes.
	 */

	@Override
	public void fireTableStructureChanged() {

		// Remembers the selected row object from before the rows were rebuilt and its index, and
		// reselects afterwards. It tries the same object first, found by equality, and otherwise
		// the old index clamped to the last row. For example, old index 7 with 5 rows left selects
		// row 4.
		Object selectedItem = null;
		int selectedIndex = -1;
		// Without a selection model the index call throws; the empty catch then keeps the item
		// already read and leaves the index at -1.
		try {
			// Prefers the object captured before the rows were swapped, because the current index
			// may now point into the new list.
			selectedItem = selectionRemembered ? selectedBeforeRebuild : getSelectedItem();
			selectedIndex = selectionModel.getMinSelectionIndex();
		} catch(Throwable t) {
		}
		// Clears the capture so the next rebuild records a fresh selection.
		selectionRemembered = false;
		selectedBeforeRebuild = null;

		super.fireTableStructureChanged();

		try {
			// Equality lookup finds a rebuilt but equal row object again.
			int i = rows.indexOfEqual(selectedItem);
			if(i < 0) {
				i = selectedIndex;
			}
			if(i >= rows.size()) {
				i = rows.size() - 1;
			}
			// An empty table clamps the index to -1, so nothing gets selected.
			if(i >= 0) {
				selectionModel.setSelectionInterval(i, i);
			}
		} catch(Throwable t) {
		}
	}
}
