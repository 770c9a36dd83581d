/*
 * Swing table model that shows the rows of a filtered entry list through the configured columns.
 * The filter manager evaluates attributes through an extractor over the same columns, and the
 * symbol and contract columns are registered as string attributes. The list reports rebuilds,
 * additions and updates back as EntryListener; each list index is turned into a reversed table row
 * and the matching fireTable event is posted through SwingUtils.invokeNowOrLater.
 */
package CVS.orders.table.filter;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.OrderStatus;
import CVS.order.text.OrderTextFormatter;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.util.filter.manager.expression.ValueType;

import java.util.function.Predicate;

import javax.swing.table.TableColumn;

/** Table model over the filtered order entries; the entries are
 * listed in reverse order, the last one in the first row.
 */
class OrderTableModel extends BaseTableModel implements EntryListener {
	private DefaultOrdersTable columns;
	private EntryValueExtractor tableAdapter;
	private FilterManager store;
	private FilteredEntryList rows;

	public OrderTableModel(Predicate filter) {
		columns = new DefaultOrdersTable();
		store = new FilterManager();
		tableAdapter = new EntryValueExtractor(columns);
		// manage filters before giving the table to the table model
		store.setEvaluator(tableAdapter);
		// Attributes are registered under header text rather than column ids, so filters refer to
		// columns by their visible names.
		String st = columns.getHeaderByIdentifier("ST");
		String ct = columns.getHeaderByIdentifier("CT");
		store.addAttributeType(st, ValueType.STRING);
		store.addAttributeType(ct, ValueType.STRING);
		store.removeFilter(st);
		// The list gets the configured store and the caller's predicate, and reports back to this
		// model as its EntryListener.
		rows = new FilteredEntryList(this, store, filter);
	}

	/**
	 * Releases the list, resets the filters, frees the extractor and puts the columns back to
	 * their initial state.
	 */
	public void dispose() {
		rows.release();
		store.reset();
		tableAdapter.release();
		columns.initialize();
	}

	public FilterManager getStore() {
		return store;
	}

	public String columnIdentifier(int col) {
		String id = null;
		if(columns != null) {
			TableColumn c = columns.getColumn(col);
			if(c != null)
				id = c.getIdentifier().toString();
		}
		return id;
	}

	/**
	 * The view row is mapped to an entry through getOrder; any failure is reported and leaves the
	 * cell empty.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Object r = null;
		try {
			if(columns != null) {
				OrderEntry b = getOrder(row);
				if(b != null) {
					TableColumn column = columns.getColumn(col);
					if(column != null)
						r = valueFor(b, column.getIdentifier().toString());
				}
			}
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(), "MM - table model - get value");

		}
		return r;
	}

	/**
	 * Identifiers that match no branch yield null, which leaves the cell empty.
	 */
	private Object valueFor(OrderEntry data, String id) {
		Object r = null;
		try {
			// symbol
			if(id == "ST")
				r = data.getOrder().getSymbol();
			else
			// contract
			if(id == "CT")
				r = data.getSecurity();
			else
			// price(bid)
			if(id == "OBD") {
				double bid = data.getPrice(PriceSide.BID);
				r = formatPrice(data.getSecurity(), bid);
			}
			else
			// size
			if(id == "OBZ")
				r = formatQuantity( data.getValue(PriceSide.BID),
					data.getSize(PriceSide.BID));
			else
			// filled
			if(id == "RBZ") {
				// The fill shows only when it is positive: 3 gives "+3", and 0 leaves the cell
				// empty.
				int q = (data.getFilled(PriceSide.BID));
				if(q > 0)
					r = "+" + String.valueOf(q);
			}
			else
			// status
			if(id == "SBD") {
				r = formatTime(data.getValue(PriceSide.BID));
			}
			else
			// price
			if(id == "OAK") {
				double ask = data.getPrice(PriceSide.ASK);
				r = formatPrice(data.getSecurity(), ask);
			}
			else
			// size
			if(id == "OAZ")
				r = formatQuantity( data.getValue(PriceSide.ASK),
					data.getSize(PriceSide.ASK));
			else
			// filled
			if(id == "RAK") {
				int q = (data.getFilled(PriceSide.ASK));
				if(q > 0)
					r = "+" + String.valueOf(q);
			}
			else
			// status
			if(id == "SAK") {
				r = formatTime(data.getValue(PriceSide.ASK));
			}
		}
		catch(Throwable t) {

			ErrorReporter.report(t, getClass(), "MM - table model - get value");

		}
		return r;
	}

	private String formatTime(OrderStatus status) {
		if(status != null)
			return OrderTextFormatter.describeOrderStatus(status);
		return null;

	}

	/**
	 * A NaN price means that side has no price, and the cell stays empty.
	 */
	private String formatPrice(Contract contract, double price) {
		char factor = contract.getPriceSymbol();
		if(!Double.isNaN(price))
			return PriceCodec.formatValue(factor, price);
		return null;
	}

	/**
	 * The size shows only while that side holds an order, so an empty side never displays a stale
	 * 0.
	 */
	private String formatQuantity(OrderStatus status, int quantity) {
		// no order - no quantity
		if(status == null)
			return null;
		return String.valueOf(quantity);
	}

	public DefaultOrdersTable getColumns() {
		return columns;
	}

	@Override
	public int getRowCount() {
		return rows == null ? 0 : rows.getSize();
	}

	/**
	 * View row 0 maps to the last list entry.
	 */
	public OrderEntry getOrder(int row) {
		OrderEntry result = null;
		if(rows != null)
			result = rows.getEntry( reverseRowIndex(row));
		return result;
	}

	/** EntryListener implementation. */
	@Override
	public void onRebuilt() {
		// Posted through invokeNowOrLater so that the table event fires on the Swing thread
		// whatever thread reported the change.
		SwingUtils.invokeNowOrLater(new DataChangedTask(this));
	}

	/** EntryListener implementation. */
	@Override
	public void onEntryAdded(OrderEntry entry) {
		if(rows != null) {
			// An entry outside the filtered list gives index -1, which maps to -1, and then no
			// event fires.
			int row = reverseRow(rows.indexOf(entry));
			if(row >= 0)
				SwingUtils.invokeNowOrLater(new RowInsertedTask(this, row));
		}
	}

	/** EntryListener implementation. */
	@Override
	public void onEntryUpdated(OrderEntry entry) {
		if(rows != null) {
			int row = reverseRow(rows.indexOf(entry));
			if(row >= 0)
				SwingUtils.invokeNowOrLater(new RowUpdatedTask(this, row));
		}
	}

	public OrderEntry findOrder(StrategyParams engine) {
		return rows.findEntry(engine);
	}

	/**
	 * Turns a list index into a table row: with 5 entries, index 4 becomes row 0 and index 1
	 * becomes row 3; an index outside 0 to 4 gives -1.
	 */
	private int reverseRow(int row) {
		int result = -1;
		if(rows != null) {
			int size = rows.getSize();
			if(row >= 0 && row < size)
				result = size - row - 1;
		}
		return result;
	}

	private int reverseRowIndex(int row) {
		int result = -1;
		if(rows != null) {
			int size = rows.getSize();
			if(row >= 0 && row < size)
				result = size - row - 1;
		}
		return result;
	}

	/**
	 * Returns the list's refresher, which is notified when filters are applied.
	 */
	public FilterApplyListener getFilter() {
		return rows.getRefresher();
	}
}
