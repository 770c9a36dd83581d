/*
 * Table model for conditional orders that keeps three lists. allOrders holds every added order;
 * filteredOrders holds the orders handed to the FilterManager; visibleOrders is what the manager's
 * filterVector returns from filteredOrders. getValueAt, setValueAt, getOrderAt, removeOrderAt and
 * indexOfOrder all index visibleOrders. Each inserted order gets the shared TableRefreshListener,
 * which is removed when the order is removed or the model is disposed. Columns are OrderColumn
 * entries in headers, mirrored in a DefaultTableColumnModel, and their keys drive cell values and
 * editability. Registered OrderChangeListeners receive 1 after each insert and 0 when a removal
 * leaves no visible rows.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.G.condition.FilterManager;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class OrdersTableModel extends TableModelBase  {

	/*
	 * Orders handed to the filter manager; the visible orders are filtered from
	 * this list.
	 */
	private Vector filteredOrders;

	/*
	 * All orders is a list of all orders, including filtered order; used only for
	 * restoring filtered orders.
	 */
	private Vector allOrders;

	/*
	 * All visible orders is a list of orders that are physically shown in the
	 * table. This is a ready list, filtered and sorted so it can be displayed as it
	 * is.
	 */
	private Vector visibleOrders;
	private FilterManager manager;

	/**
	 * OrderColumn entries in column order. The field is null after dispose, which getColumnCount
	 * and getColumnKey treat as having no columns.
	 */
	private Vector headers;
	private DefaultTableColumnModel columnModel;

	/**
	 * Sum of the preferred widths set by the last updateFont call. It stays 0 until then, so
	 * fitsWithin returns true for any non-negative width.
	 */
	private int totalWidth;

	private ObjectList listeners;

	/**
	 * Default comparator, built with all-null arguments, used to sort after each insert.
	 */
	private OrderComparator orderComparator;

	public OrdersTableModel(FilterManager manager) {
		this.manager = manager;
		headers = new Vector();
		this.columnModel = new DefaultTableColumnModel();
		initColumns();

		filteredOrders = new Vector();
		allOrders = new Vector();
		visibleOrders = new Vector();

		// A single listener instance is shared by all orders, so removal by reference works for
		// any of them.
		orderListener = new TableRefreshListener(this);

		listeners = new ObjectList();
		
		orderComparator = new OrderComparator(null, null, null, null, null, null);
	}


	public void dispose() {
		headers.removeAllElements();
		headers = null;

		// Listeners are detached over allOrders, so orders that the filter hides lose the listener
		// too.
		for (int ii = 0; ii < allOrders.size(); ii++) {
			((ConditionalOrder)allOrders.elementAt(ii)).removeListener(orderListener);
		}

		filteredOrders.removeAllElements();
		allOrders.removeAllElements();
		visibleOrders.removeAllElements();
		filteredOrders = null;
		allOrders = null;
		visibleOrders = null;
		manager = null;

		columnModel = null;
	}

	private void initColumns() {

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(font);

		String enabled = Messages.getMessage("TableHeaders", "id_enabled");
		String description = Messages.getMessage("TableHeaders", "id_chart_description");
		String condition = Messages.getMessage("TableHeaders", "id_condition");
		String account = Messages.getMessage("TableHeaders", "id_account");
		String orderDefinition = Messages.getMessage("Charts","id_order_definition");
		String autoDisable = Messages.getMessage("Charts","id_auto_disable");
		String placeOrderType = Messages.getMessage("TableHeaders","id_place_order_type");

		// Initial widths are the header text width plus 20; updateFont later recomputes them with
		// a 45-pixel margin.
		headers.addElement(new OrderColumn(this, "ID", "ID"	, fm.stringWidth("ID") + 20));
		headers.addElement(new OrderColumn(this, "Enabled", enabled	, fm.stringWidth(enabled) + 20));
		headers.addElement(new OrderColumn(this, "Chart Description", description,fm.stringWidth(description) + 20));
		headers.addElement(new OrderColumn(this, "Condition", condition, fm.stringWidth(condition) + 20));
		headers.addElement(new OrderColumn(this, "Account", account, fm.stringWidth(account) + 20));
		headers.addElement(new OrderColumn(this, "Order Definition", orderDefinition, fm.stringWidth(orderDefinition) + 20));
		headers.addElement(new OrderColumn(this, "Auto - Disable", autoDisable, fm.stringWidth(autoDisable) + 20));
		headers.addElement(new OrderColumn(this, "Place Order Type", placeOrderType, fm.stringWidth(placeOrderType) + 20));

		// Clears the column model first so that its columns match headers one for one.
		while (columnModel.getColumnCount() > 0) {
			columnModel.removeColumn(columnModel.getColumn(0));
		}

		for ( int ii = 0; ii < headers.size(); ii++ ) {
			// create a column using the index
			TableColumn tc = new TableColumn(ii);

			// Each TableColumn's model index equals its position in headers, which is how
			// getColumnKey maps a column back to its key.
			OrderColumn col = (OrderColumn)headers.elementAt(ii);
			tc.setHeaderValue(col.getHeader());
			tc.setPreferredWidth(col.getWidth() );
			columnModel.addColumn(tc);
		}


		this.fireTableStructureChanged();
	}

	public void updateFont(Font newFont) {
		try {
			FontMetrics fm = FallbackFont.getMetrics(newFont);
			totalWidth = 0;

			for (int ii = 0; ii < columnModel.getColumnCount(); ii++ ) {
				String headerName = columnModel.getColumn(ii).getHeaderValue().toString();
				int headerWidth = fm.stringWidth(headerName);
				// Each column is its header width plus 45. A 60-pixel header gives 105, and eight
				// such columns give a totalWidth of 840.
				headerWidth = headerWidth + 45;
				totalWidth += headerWidth;

				columnModel.getColumn(ii).setPreferredWidth(headerWidth);
			}

		}
		catch (Throwable ex) {
			// Failures are reported and swallowed, and totalWidth then holds only the widths
			// summed so far.
			ErrorReporter.report(ex, this.getClass(), "updateFont - method");
		}

	}


	/**
	 * Checks whether the sum of preferred column widths does not exceed the row width
	 */
	public boolean fitsWithin(final int rowWidth) {

		if (totalWidth > rowWidth) {
			return false;
		}
		return true;
	}

	/**
	 * Get the column model for columns used in this table
	 */
	public DefaultTableColumnModel getColumnModel() {
		return columnModel;
	}


	public int getRowCount() {
		if ( visibleOrders != null ) {
			return visibleOrders.size();
		}
		return 0;
	}

	public int getColumnCount() {
		if ( headers == null ) {
			return 0;
		}

		return headers.size();
	}

	public Class getColumnClass(int c) {
		// Only the Enabled column reports Boolean, which lets a JTable render it as a check box;
		// every other column is Object.
		if (getColumnKey(c).equals("Enabled"))
			return Boolean.class;
		
		return (new Object()).getClass();
	}

	public String getColumnName(int ii) {
		return ((OrderColumn)headers.elementAt(ii)).toString();
	}

	/**
	 * Get the internal key associated with a column
	 */
	public String getColumnKey(int ii) {
		if ( headers == null ) {
			return null;
		}

		if (headers.size() <= ii)
			return null;
		
		return ((OrderColumn)headers.elementAt(ii)).getKey();
	}

	public int getColumnIndex(String colName) {
		// Returns -1 when no column key matches, or when the lookup throws, for example after
		// dispose has nulled headers.
		int colIdx = -1;

		try {
			for (int col = 0; col < headers.size(); col++) {
				if (((OrderColumn)headers.elementAt(col)).getKey().equals(colName)) {
					colIdx = col;
					break;
				}
			}
		}

		catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Conditional Orders - column index for: " + colName);
		}
		return colIdx;
	}


	public boolean isCellEditable(int row, int col) {
		// Only the Enabled column is editable through the table; setValueAt still handles other
		// keys when it is called directly.
		if (getColumnKey(col).equals("Enabled")) {
			return true;
		}
		else {
			return false;
		}
	}

	public synchronized Object getValueAt(int row, int col) {
		// Out-of-range rows or columns, and unknown keys, return null instead of throwing.
		if ((row < visibleOrders.size()) && (col < headers.size())) {
			String item = getColumnKey(col);

			if (item.equals("Enabled")) {
				return ((ConditionalOrder)visibleOrders.elementAt(row)).isEnabled() ? Boolean.TRUE : Boolean.FALSE;
			}

			else if (item.equals("Chart Description")) {
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getDisplayChartName();
			}

			if (item.equals("Condition")) {
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getConditionText();
			}

			if (item.equals("Account")) {
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getAccount().getName() + " - " + ((ConditionalOrder)visibleOrders.elementAt(row)).getAccount().getId();
			}

			if (item.equals("Order Definition")) {
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getOrderDefinition();
			}

			if (item.equals("Auto - Disable")) {
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getExpiry().getLocalizedDescription();
			}

			if (item.equals("Place Order Type")){
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getTriggerAction().getLocalizedDescription();
			}
			
			if (item.equals("ID")){
				return ((ConditionalOrder)visibleOrders.elementAt(row)).getConditionalOrderId();
			}
		}

		return null;
	}
	
	public ConditionalOrder getOrderAt(int row){
		return (ConditionalOrder)visibleOrders.elementAt(row);
	}

	public void setValueAt(Object aValue, int row, int col) {

		// ID is tested on its own, so after an ID edit the Enabled check and the else-if chain
		// below still run; that chain handles at most one of the remaining keys.
		if (getColumnKey(col).equals("ID")) {
			// Each branch changes the order at this visible row and then fires a single-cell
			// update.
			ConditionalOrder condOrder = (ConditionalOrder)visibleOrders.elementAt(row);
			
			if (condOrder != null) {
				condOrder.setConditionalOrderId((String)aValue);
				this.fireTableCellUpdated(row, col);
			}
		}

		if (getColumnKey(col).equals("Enabled")) {
			ConditionalOrder condOrder = (ConditionalOrder)visibleOrders.elementAt(row);

			if (condOrder != null) {
				condOrder.setEnabled(((Boolean)aValue).booleanValue());
				this.fireTableCellUpdated(row, col);
			}
		}

		else if ( getColumnKey(col).equals("Condition")) {
			ConditionalOrder condOrder = (ConditionalOrder)visibleOrders.elementAt(row);

			if (condOrder != null) {
				condOrder.setConditionText((String)aValue);
				this.fireTableCellUpdated(row, col);
			}
		}
		else if ( getColumnKey(col).equals("Auto - Disable")) {
			ConditionalOrder condOrder = (ConditionalOrder)visibleOrders.elementAt(row);

			if (condOrder != null) {
				condOrder.setExpiry((ConditionalOrderExpiry)aValue);
				this.fireTableCellUpdated(row, col);
			}
		}
		else if ( getColumnKey(col).equals("Place Order Type")) {
			ConditionalOrder condOrder = (ConditionalOrder)visibleOrders.elementAt(row);

			if (condOrder != null) {
				condOrder.setTriggerAction((TriggerAction)aValue);
				this.fireTableCellUpdated(row, col);
			}
		}

	}

	public void removeOrderAt(int index) {
		// An out-of-range index removes nothing, but the empty check and the filter hand-off below
		// still run.
		if (index < visibleOrders.size()) {
			//remove listener first
			ConditionalOrder order = (ConditionalOrder)visibleOrders.elementAt(index);
			order.removeListener(orderListener);
			
			visibleOrders.removeElementAt(index);
			// The order is dropped from all three lists so that restoreAllOrders cannot bring it
			// back.
			allOrders.remove(order);
			filteredOrders.remove(order);
			
			this.fireTableRowsDeleted(index, index);
		}
		
		if (visibleOrders.size() == 0)
			this.notifyListeners(new ValueHolder(0));
			
		manager.addFilters(filteredOrders);
	}

	public void addOrder(ConditionalOrder order, int row, boolean onlyCurrentAccount) {
		
		// With onlyCurrentAccount, a regular account must match the order's account by toString,
		// and an account group must contain the order's account. With no current account, or an
		// account that is neither type, the order is not added.
		if (!onlyCurrentAccount) {
			this.addOrderAt(order, row);
		}
		else {
			AccountDescription accountDescription = OrderEntryController.getInstance().getCurrentAccountState();
			
			if (accountDescription != null) {
				if (accountDescription.getAccountType() == AccountType.REGULAR) {
					if (accountDescription.toString().equals(order.getAccount().toString())) {
						insertOrder(order, row);
					}
				}
				else if (accountDescription instanceof AccountGroup2) { //account group
					AccountGroup2 grp = (AccountGroup2)accountDescription;
					if (grp.containsAccount(order.getAccount())) {
						insertOrder(order, row);
					}
				}
			}	
		}
	}
	
	
	public void addOrderAt(ConditionalOrder order, int row) {
		insertOrder(order, row);
	}
	
	private void insertOrder(ConditionalOrder order, int row) {
		// The order goes in at the same index in filteredOrders and allOrders. row must lie
		// between 0 and each list's size, or insertElementAt throws.
		this.filteredOrders.insertElementAt(order, row);
		this.visibleOrders = manager.filterVector(filteredOrders);
		this.allOrders.insertElementAt(order, row);
		manager.addFilters(filteredOrders);
		
		// The inserted-row event uses the insertion index; the data-changed event after sorting
		// brings the whole table back in step.
		this.fireTableRowsInserted(row, row);
		
		Sorter.sort(visibleOrders, orderComparator);
		this.fireTableDataChanged();
		
		order.addListener(orderListener);

		// Listeners receive 1 after every insert, whether or not the order passed the filter.
		this.notifyListeners(new ValueHolder(1));
	}

	private TableRefreshListener orderListener;

	/**
	 * Remove all orders
	 */
	public void removeAllOrders() {
		// allOrders is left intact and the order listeners stay attached, so restoreAllOrders can
		// rebuild the lists later.
		filteredOrders.removeAllElements();
		visibleOrders.removeAllElements();
		this.fireTableDataChanged();
	}

	public int indexOfOrder(ConditionalOrder order) {
		return visibleOrders.indexOf(order);
	}

	private void notifyListeners(ValueHolder holder) {
		for (OrderChangeListener listener: (Iterable<OrderChangeListener>) listeners) {
			listener.orderChanged(holder);
		}
	}

	/**
	 * Only the visible list is reordered; the next filterVector call replaces it with the
	 * manager's order.
	 */
	public void sortOrders(OrderComparator comparator) {
		Sorter.sort(visibleOrders, comparator);
		this.fireTableDataChanged();
	}

	/**
	 * Copies allOrders back into filteredOrders and refilters without firing any table event.
	 */
	public void restoreAllOrders() {
		filteredOrders.clear();
		for (int ii=0; ii<allOrders.size(); ii++) {
			this.filteredOrders.add(allOrders.elementAt(ii));
		}
		
		this.visibleOrders = manager.filterVector(filteredOrders);
	}

	/**
	 * Filters applied to filteredOrders, hence we need to update the list of visibleOrders
	 */
	public void refreshFilter() {
		this.visibleOrders = manager.filterVector(filteredOrders);
		
		// When filtering hides rows, the indexes from the new visible count up to the filtered
		// count minus one are reported deleted. For example, 10 filtered and 7 visible reports
		// rows 7 to 9.
		if (filteredOrders.size() > visibleOrders.size())
			this.fireTableRowsDeleted(visibleOrders.size(), filteredOrders.size()-1);
		this.fireTableDataChanged();
	}

}
