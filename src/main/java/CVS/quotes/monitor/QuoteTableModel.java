package CVS.quotes.monitor;

import CVS.PlatformType;
import CVS.ProductConfig;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.cache.TextLayer;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.dom.connection.CVSOrder;
import CVS.options.chain.CellSource;
import CVS.order.Side;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry.OrderEntryAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.tooltip.BidAskEstimator;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.workspace.AbstractContentPane;
import CVS.xml.XmlNode;
import app.order.text.OrderStatusHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The data of one quote monitor tab: the rows (empty, contract, title and formula rows, see
 * {@link QuoteRow}) shown in the columns of the shared column model. It creates and releases the
 * rows' quotes, passes their field updates on to the table as cell events, flashes changed cells,
 * keeps the order cells of each row and saves and loads the rows and the cell overrides as XML.
 */
public class QuoteTableModel extends TableModelBase implements ExtendedFieldListener, SyntheticQuoteListener, CellLookup, CellSource {

	/** The most rows one tab holds. */
	static final int MAX_ROWS = 500;

	private final PageIdentifier pageId;
	private final DefaultTableColumnModel columns;
	private final TableProperties settings;
	private ValueListener valueListener;

	private final Vector<QuoteRow> rows = new Vector<QuoteRow>();
	private Vector cellOverrides = new Vector();

	private QuoteTable table;
	private TextLayer mode = TextLayer.BACK;
	private TimeBasis priceSource = TimeBasis.EXCHANGE;
	private int tickCount = 10;
	private int sparklineWidth = 80;
	private SweepDirection chartDirection;

	private final BidAskEstimator estimator;
	private final ColorSettings colorSettings = new ColorSettings();
	private final TooltipSettings tooltipSettings = new TooltipSettings();

	/** Flash state of every cell. */
	private final StateGrid highlights;
	private int gridColumns;
	/** Cells changed since the last flush, repainted in batches while the tab is in front. */
	final PendingCells cellHighlights;
	private final MessagePool pool;

	/** Rebuilds the order cells of rows whose orders changed; null once closed. */
	RowRefresher rowRefresher;
	/** Colours bid and ask at order prices; null once closed. */
	QuoteAtOrderPriceMonitor tableOverlay;
	/** While set (drag mode), quote updates repaint nothing. */
	boolean suppressUpdates;

	/** Registers the rows' quotes with the quote service, top of book while the tab is in front. */
	private final QuotesMonitor subscriptions;
	private final RefreshTask flashTask;
	private final ForeRefreshTask flushTask;
	private OrderEntryUpdateListener executionListener;
	private QuoteUpdateListener orderListener;
	private ColumnWidthListener columnSync;

	private int selectedRow = -1, selectedColumn = -1, selectedX, selectedY;
	private boolean closed;

	public QuoteTableModel(AbstractContentPane host, PageIdentifier pageId, DefaultTableColumnModel columns,
			TableProperties settings, ValueListener valueListener) {
		this.pageId = pageId;
		this.columns = columns;
		this.settings = settings;
		this.valueListener = valueListener;
		this.chartDirection = settings.getTickDirection();
		this.tickCount = settings.getTickLength();

		estimator = new BidAskEstimator("QM");
		estimator.setActive(settings.isEnableBidAskEstimations());
		estimator.setMode(mode);
		estimator.start();

		highlights = new StateGrid(0, columns.getColumnCount());
		gridColumns = columns.getColumnCount();
		pool = new MessagePool(this);
		cellHighlights = new PendingCells();

		TimerGroup group = TimerRegistry.getInstance().getGroup("QM");
		flashTask = new RefreshTask(this);
		group.attachRepeating(flashTask, 300L, 300L);
		flushTask = new ForeRefreshTask(this);
		group.attachRepeating(flushTask, 250L, 250L);
		rowRefresher = new RowRefresher(this);
		group.attachRepeating(rowRefresher, 500L, 500L);
		subscriptions = new QuotesMonitor(this);

		// Order and account events reach the row refresher only while an order API exists.
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api != null) {
			executionListener = new OrderEntryUpdateListener(this);
			orderListener = new QuoteUpdateListener(this);
			api.addEventListener(executionListener);
			api.addEventListener(orderListener);
			OrderEntryController.getInstance().addListener(orderListener);
		}
		tableOverlay = new QuoteAtOrderPriceMonitor(settings, this);
	}

	/**
	 * Releases every quote, stops the timers and unregisters the listeners. A second call does
	 * nothing.
	 */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		stopColumnSync();
		flashTask.cancelSafely();
		flushTask.cancelSafely();
		rowRefresher.cancelSafely();
		rowRefresher = null;
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api != null && executionListener != null) {
			OrderEntryController.getInstance().removeListener(orderListener);
			api.removeEventListener(orderListener);
			api.removeEventListener(executionListener);
		}
		executionListener = null;
		orderListener = null;
		if (tableOverlay != null) {
			tableOverlay.release();
			tableOverlay = null;
		}
		synchronized (rows) {
			for (int i = 0; i < rows.size(); i++) {
				releaseQuote(rows.elementAt(i).clear());
				rows.elementAt(i).release();
			}
			rows.clear();
		}
		subscriptions.cancelSafely();
		highlights.release();
		pool.release();
		estimator.release();
		valueListener = null;
		table = null;
	}

	public void setTable(QuoteTable table) {
		this.table = table;
	}

	// ---------------------------------------------------------------- TableModel

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columns.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		QuoteField field = getColumnKey(column);
		if (field == null) {
			return "";
		}
		Object header = columns.getColumn(column).getHeaderValue();
		return header != null ? header.toString() : field.getHeader();
	}

	@Override
	public Object getValueAt(int row, int column) {
		QuoteRow r = rowAt(row);
		if (r == null) {
			return "";
		}
		if (r.isText()) {
			return r.getText();
		}
		String text = getCellText(row, getColumnKey(column));
		return text == null ? "" : text;
	}

	/**
	 * Title rows edit only their text in the contract column, empty and formula rows every cell,
	 * and quote rows the contract, alarm, auto order, notes and label columns.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		QuoteRow r = rowAt(row);
		QuoteField field = getColumnKey(column);
		if (r == null || field == null) {
			return false;
		}
		if (field == QuoteField.CONTRACT) {
			return true;
		}
		if (r.isText()) {
			return false;
		}
		if (r.isEmpty() || r.isFormulaRow()) {
			return true;
		}
		if (r.getQuote() == null) {
			return false;
		}
		return field == QuoteField.ALARM_HIGH || field == QuoteField.ALARM_LOW
				|| field == QuoteField.AUTO_BUY || field == QuoteField.AUTO_SELL
				|| field == QuoteField.NOTES || field == QuoteField.ROW_LABEL;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (row < 0 || closed) {
			return;
		}
		String text = value == null ? "" : value.toString();
		while (row >= rows.size()) {
			appendEmptyRow();
		}
		QuoteField field = getColumnKey(column);
		QuoteRow r = rows.elementAt(row);
		if (field == QuoteField.CONTRACT || field == null) {
			if (r.isText() && text.length() > 0) {
				r.setTitle(text);
			} else {
				applyContractText(row, text);
			}
		} else {
			QuoteModel quote = r.getQuote();
			if (quote != null && field == QuoteField.AUTO_BUY) {
				quote.setBuyAlarm(text);
			} else if (quote != null && field == QuoteField.AUTO_SELL) {
				quote.setSellAlarm(text);
			} else if (quote != null && (field == QuoteField.ALARM_HIGH || field == QuoteField.ALARM_LOW)) {
				quote.updateAlarm(field, text);
			} else if (!r.isText()) {
				r.setCellText(field.getFieldId(), text);
			}
		}
		linkFormulas();
		ensureTrailingEmptyRow();
		fireTableRowsUpdated(row, row);
	}

	// ---------------------------------------------------------------- columns

	public DefaultTableColumnModel getTableColumnModel() {
		return columns;
	}

	public TableColumnModel getColumnModel() {
		return columns;
	}

	public QuoteField getColumnKey(int column) {
		if (column < 0 || column >= columns.getColumnCount()) {
			return null;
		}
		Object header = columns.getColumn(column).getHeaderValue();
		return header instanceof CellData ? ((CellData) header).getValue() : null;
	}

	/** The column model may be shared by several tabs: the flash grid follows its column count. */
	private void syncGrid() {
		int count = columns.getColumnCount();
		if (count != gridColumns) {
			highlights.resize(count);
			gridColumns = count;
		}
	}

	/** The view index of the field's column, -1 when it is not shown. */
	public int getColumnIndex(QuoteField field) {
		for (int i = 0; i < columns.getColumnCount(); i++) {
			if (getColumnKey(i) == field) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the columns from the visible CellData list; each column's width is the CellData
	 * index.
	 */
	public void applyLayout(Vector visibleColumns) {
		while (columns.getColumnCount() > 0) {
			columns.removeColumn(columns.getColumn(0));
		}
		for (int i = 0; i < visibleColumns.size(); i++) {
			CellData data = (CellData) visibleColumns.elementAt(i);
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(data);
			if (data.getIndex() > 0) {
				column.setPreferredWidth(data.getIndex());
				column.setWidth(data.getIndex());
			}
			columns.addColumn(column);
		}
		syncGrid();
		// The column model announces the new columns itself; a structure event would let a table
		// that still creates its columns from the model replace them with plain header strings.
		fireTableDataChanged();
	}

	/** Sets the sweep direction of every row's mini chart. */
	public void applyLayout(SweepDirection direction) {
		if (direction == null) {
			return;
		}
		chartDirection = direction;
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null) {
				q.setSortKey(direction);
			}
		}
	}

	/** Applies the widths held in the CellData indexes to the matching columns. */
	public void applyColumnSizes(Vector sizes) {
		for (int i = 0; i < sizes.size(); i++) {
			CellData data = (CellData) sizes.elementAt(i);
			int column = getColumnIndex(data.getValue());
			if (column >= 0 && data.getIndex() > 0) {
				TableColumn c = columns.getColumn(column);
				c.setPreferredWidth(data.getIndex());
				c.setWidth(data.getIndex());
			}
		}
	}

	/** The table has moved the column already; the flash states follow it. */
	public void moveColumn(int from, int to) {
		for (int i = 0; i < columns.getColumnCount(); i++) {
			columns.getColumn(i).setModelIndex(i);
		}
		syncGrid();
		highlights.swapColumns(from, to);
		fireTableRowsUpdatedAll();
	}

	/** While on, width changes of the columns are written back into the settings. */
	public void startColumnSync() {
		if (columnSync == null) {
			columnSync = new ColumnWidthListener();
			columns.addColumnModelListener(columnSync);
		}
	}

	public void stopColumnSync() {
		if (columnSync != null) {
			columns.removeColumnModelListener(columnSync);
			columnSync = null;
		}
	}

	// ---------------------------------------------------------------- rows

	public Vector<QuoteRow> getRows() {
		return rows;
	}

	QuoteRow rowAt(int row) {
		synchronized (rows) {
			return (row >= 0 && row < rows.size()) ? rows.elementAt(row) : null;
		}
	}

	/** The quote shown in the row, null for empty, title, formula and pending rows. */
	public QuoteModel getQuote(int row) {
		QuoteRow r = rowAt(row);
		return r == null ? null : r.getQuote();
	}

	public Contract getContractAt(int row) {
		QuoteModel q = getQuote(row);
		return q == null ? null : q.getUnderlying();
	}

	public boolean isTitleRow(int row) {
		QuoteRow r = rowAt(row);
		return r != null && r.isText();
	}

	/** Empty rows take typed contracts and free text. */
	public boolean isRowPinned(int row) {
		QuoteRow r = rowAt(row);
		return r != null && r.isEmpty();
	}

	public int getTitleRowsBefore(int row) {
		int count = 0;
		for (int i = 0; i < row && i < rows.size(); i++) {
			if (rows.elementAt(i).isText()) {
				count++;
			}
		}
		return count;
	}

	/** The index of the nearest title row above the row, 0 when there is none. */
	public int findRowBefore(int row) {
		for (int i = Math.min(row, rows.size()) - 1; i >= 0; i--) {
			if (rows.elementAt(i).isText()) {
				return i;
			}
		}
		return 0;
	}

	/** The contract name of a contract row, "" for other rows. */
	public String getTitle(int row) {
		QuoteRow r = rowAt(row);
		if (r == null) {
			return "";
		}
		String name = r.getContractName();
		return name == null ? "" : name;
	}

	public String getRowLabel(int row) {
		QuoteRow r = rowAt(row);
		return r == null ? null : r.getCellText(QuoteField.ROW_LABEL.getFieldId());
	}

	/** The text of a cell as shown, for copying and printing. */
	public String getCellText(int row, QuoteField field) {
		QuoteRow r = rowAt(row);
		if (r == null || field == null) {
			return null;
		}
		if (r.isText()) {
			return field == QuoteField.CONTRACT ? r.getText() : "";
		}
		String typed = r.getCellText(field.getFieldId());
		if (typed != null) {
			return typed;
		}
		QuoteModel q = r.getQuote();
		if (q != null) {
			return q.getColumnValue(field, false);
		}
		if (field == QuoteField.CONTRACT && r.getContractName() != null) {
			return r.getContractName();
		}
		return "";
	}

	public String formatCellText(int row, QuoteField field, boolean forEdit) {
		QuoteModel q = getQuote(row);
		if (q == null) {
			String text = getCellText(row, field);
			return text == null ? "" : text;
		}
		String text = q.getColumnValue(field, forEdit);
		return text == null ? "" : text;
	}

	public int getMaxRows() {
		return MAX_ROWS;
	}

	public boolean isMobile() {
		return ProductConfig.getPlatformType() == PlatformType.PLATFORM_TYPE_MOBILE;
	}

	/** True when some row is empty and could make room. */
	public boolean hasDeletableRows() {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.elementAt(i).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public void appendEmptyRow() {
		insertRow(-1);
	}

	/** Inserts an empty row; a negative or too large index appends. False when the tab is full. */
	public boolean insertRow(int index) {
		if (closed || rows.size() >= MAX_ROWS) {
			return false;
		}
		QuoteRow r = new QuoteRow(colorSettings, tooltipSettings);
		int at;
		synchronized (rows) {
			at = (index < 0 || index > rows.size()) ? rows.size() : index;
			rows.insertElementAt(r, at);
			syncGrid();
			highlights.addRow(at);
		}
		fireTableRowsInserted(at, at);
		return true;
	}

	public void insertTitle(int index, String title) {
		if (!insertRow(index)) {
			return;
		}
		int at = (index < 0 || index >= rows.size()) ? rows.size() - 1 : index;
		QuoteRow r = rowAt(at);
		if (r != null) {
			r.setTitle(title);
			fireTableRowsUpdated(at, at);
		}
	}

	/**
	 * Inserts a row at the index holding the value: a contract row when the value names a
	 * contract, else a title row with that text.
	 */
	public void insertRowWithValue(int index, String value) {
		if (value == null) {
			insertRow(index);
			return;
		}
		Contract c = resolveContract(value);
		if (c == null) {
			insertTitle(index, value);
			return;
		}
		if (!insertRow(index)) {
			return;
		}
		int at = (index < 0 || index >= rows.size()) ? rows.size() - 1 : index;
		setRowContract(at, value, c);
	}

	/** Puts the contract into a new row just below the given one. */
	public void insertContract(int afterRow, Contract contract) {
		int at = afterRow + 1;
		if (at < 0) {
			at = 0;
		}
		if (!insertRow(at)) {
			return;
		}
		if (at >= rows.size()) {
			at = rows.size() - 1;
		}
		setRowContract(at, contract.toString(), contract);
		ensureTrailingEmptyRow();
	}

	/** Adds contracts (Contract objects or names) below the row. */
	public void addContracts(ObjectListView contracts, int row) {
		int at = row;
		for (int i = 0; i < contracts.size(); i++) {
			Object item = contracts.get(i);
			if (item instanceof Contract) {
				insertContract(at, (Contract) item);
			} else if (item != null && insertRow(at + 1)) {
				applyContractText(Math.min(at + 1, rows.size() - 1), item.toString());
			}
			at++;
		}
	}

	public void addContracts(Vector contracts, int row) {
		ObjectList list = new ObjectList(contracts.size());
		for (int i = 0; i < contracts.size(); i++) {
			list.add(contracts.elementAt(i));
		}
		addContracts(list.getView(), row);
	}

	/** Removes the row, releasing its quote; one empty row always stays at the end. */
	public void clearRow(int row) {
		removeRow(row);
		ensureTrailingEmptyRow();
	}

	public void removeRow(int row) {
		QuoteRow r;
		synchronized (rows) {
			if (row < 0 || row >= rows.size()) {
				return;
			}
			r = rows.remove(row);
			highlights.removeRow(row);
		}
		releaseQuote(r.clear());
		r.release();
		linkFormulas();
		fireTableRowsDeleted(row, row);
	}

	public void swapRows(int first, int second) {
		synchronized (rows) {
			if (first < 0 || second < 0 || first >= rows.size() || second >= rows.size() || first == second) {
				return;
			}
			QuoteRow r = rows.elementAt(first);
			rows.setElementAt(rows.elementAt(second), first);
			rows.setElementAt(r, second);
			highlights.swapRows(first, second);
		}
		fireTableRowsUpdated(Math.min(first, second), Math.max(first, second));
	}

	/** The contract editor's text for the row: a contract name, or "" to empty the row. */
	public void setContract(String text, int row) {
		setValueAt(text, row, getColumnIndex(QuoteField.CONTRACT));
	}

	public void setContractAt(Contract contract, int row) {
		if (contract == null || row < 0) {
			return;
		}
		while (row >= rows.size()) {
			if (!insertRow(-1)) {
				return;
			}
		}
		setRowContract(row, contract.toString(), contract);
		ensureTrailingEmptyRow();
		fireTableRowsUpdated(row, row);
	}

	public void replaceContract(Contract oldContract, Contract newContract) {
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null && q.getUnderlying().equals(oldContract)) {
				setRowContract(i, newContract.toString(), newContract);
			}
		}
	}

	/** Resolves the contract rows whose names could not be resolved when they were loaded. */
	public void loadPending() {
		for (int i = 0; i < rows.size(); i++) {
			QuoteRow r = rows.elementAt(i);
			if (r.isPending()) {
				Contract c = resolveContract(r.getContractName());
				if (c != null) {
					setRowContract(i, r.getContractName(), c);
				}
			}
		}
	}

	/** The contracts of all rows, in row order. */
	public ArrayList getContractReds() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Contract c = getContractAt(i);
			if (c != null) {
				list.add(c);
			}
		}
		return list;
	}

	/** The contracts of all rows, each once. */
	public ObjectList getContractSet() {
		GroupCollector collector = new GroupCollector();
		for (int i = 0; i < rows.size(); i++) {
			Contract c = getContractAt(i);
			if (c != null) {
				collector.addItem(c);
			}
		}
		ObjectList set = new ObjectList();
		set.addAll(collector.getCollected());
		collector.release();
		return set;
	}

	private void applyContractText(int row, String text) {
		String name = text == null ? "" : text.trim();
		if (name.length() == 0) {
			QuoteRow r = rowAt(row);
			if (r != null) {
				releaseQuote(r.clear());
			}
			return;
		}
		setRowContract(row, name, resolveContract(name));
	}

	/** Gives the row a new quote for the contract; a null contract keeps the name pending. */
	private void setRowContract(int row, String name, Contract contract) {
		QuoteRow r = rowAt(row);
		if (r == null) {
			return;
		}
		QuoteModel old = r.getQuote();
		if (old != null && contract != null && contract.equals(old.getUnderlying())) {
			return;
		}
		QuoteModel quote = contract == null ? null : createQuote(contract);
		r.setContract(name, quote);
		releaseQuote(old);
		highlights.resetRow(row);
		linkFormulas();
		if (rowRefresher != null && contract != null) {
			rowRefresher.setContract(contract);
		}
		fireTableRowsUpdated(row, row);
	}

	private QuoteModel createQuote(Contract contract) {
		QuoteModel q = new QuoteModel(this, valueListener, contract, priceSource, mode, estimator);
		q.setFirstRow(sparklineWidth);
		q.setLastRow(tickCount);
		if (chartDirection != null) {
			q.setSortKey(chartDirection);
		}
		q.addListener(this);
		subscriptions.onSelect(q, mode == TextLayer.FORE);
		return q;
	}

	private void releaseQuote(QuoteModel q) {
		if (q != null) {
			subscriptions.onDeselect(q, mode == TextLayer.FORE);
			q.removeListener(this);
			q.release();
		}
	}

	// ---------------------------------------------------------------- ExtendedFieldListener

	@Override
	public void onReset() {
	}

	/** The quote service's quote for the row's contract becomes the row quote's delegate. */
	@Override
	public void onChangeWith(QuoteModel model, CVS.quotes.QuoteModel clone) {
		if (!closed && !model.isReleased2()) {
			model.setDelegate(clone);
		}
	}

	// ---------------------------------------------------------------- SyntheticQuoteListener

	/** A row's quote took a batch of updates: each column it changed is refreshed. */
	@Override
	public void onUnderlyingUpdated(CVS.quotes.QuoteModel underlying, ObjectListView names) {
		if (closed || !(underlying instanceof QuoteModel)) {
			return;
		}
		QuoteModel quote = (QuoteModel) underlying;
		for (Iterator it = quote.initKeyMappings(); it.hasNext();) {
			QuoteField field = (QuoteField) it.next();
			if (field != null) {
				onChange(quote, field);
			}
		}
	}

	@Override
	public void onFieldReplaced(CVS.quotes.QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
	}

	@Override
	public void onFieldInserted(CVS.quotes.QuoteModel underlying, String field, double newValue, long time, int type) {
	}

	@Override
	public void onFieldDeleted(CVS.quotes.QuoteModel underlying, String field, double prevValue, long time, int type) {
	}

	@Override
	public void onClear() {
		if (!closed) {
			SwingUtils.invokeLater(this::fireTableRowsUpdatedAll);
		}
	}

	static Contract resolveContract(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		ContractFactory factory = ContractFactory.getInstance();
		Contract c = factory.findContract(name);
		if (c == null) {
			c = factory.findContractByName(name);
		}
		if (c == null) {
			c = factory.createContract(name);
		}
		return c;
	}

	private void ensureTrailingEmptyRow() {
		if (rows.isEmpty() || !rows.lastElement().isEmpty()) {
			appendEmptyRow();
		}
	}

	/** Points every formula cell at the quote of the row whose contract it names. */
	private void linkFormulas() {
		synchronized (rows) {
			for (int i = 0; i < rows.size(); i++) {
				QuoteRow r = rows.elementAt(i);
				if (!r.isFormulaRow()) {
					continue;
				}
				for (Enumeration<String> e = r.cellKeys(); e.hasMoreElements();) {
					CellValue cell = r.getCell(e.nextElement());
					String ref = cell.getReferencedName();
					cell.setReferencedQuote(ref == null ? null : findQuote(ref));
				}
			}
		}
	}

	private QuoteModel findQuote(String contractName) {
		for (int i = 0; i < rows.size(); i++) {
			QuoteRow r = rows.elementAt(i);
			if (r.getQuote() != null && contractName.equalsIgnoreCase(r.getContractName())) {
				return r.getQuote();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- updates

	/**
	 * A quote field changed. Off the event thread the change is handed to it; there the cell is
	 * marked to flash and queued for repaint.
	 */
	@Override
	public void onChange(QuoteModel quote, QuoteField field) {
		if (closed || quote == null) {
			return;
		}
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new CellActionTask(this, quote, field));
			return;
		}
		syncGrid();
		int column = getColumnIndex(field);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.elementAt(i).getQuote() != quote) {
				continue;
			}
			if (column < 0) {
				if (field == QuoteField.CONTRACT || field == QuoteField.ORDER_ENTRY) {
					quoteChanged(quote);
				}
				continue;
			}
			if (field.getLookupCode() != null && !"na".equals(field.getLookupCode())) {
				highlights.setCell(i, column);
			}
			if (!suppressUpdates && mode == TextLayer.FORE) {
				cellHighlights.add(i, column);
			}
		}
	}

	/** Repaints the rows showing the quote. */
	public void quoteChanged(QuoteModel quote) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.elementAt(i).getQuote() == quote) {
				fireTableRowsUpdated(i, i);
			}
		}
	}

	/** Moves every flashing cell one step and repaints the cells whose state changed. */
	public void flashCells() {
		if (closed || mode != TextLayer.FORE) {
			return;
		}
		syncGrid();
		highlights.advanceAll();
		final IntList changedRows = pool.obtain();
		final IntList changedColumns = pool.obtain();
		int rowCount = rows.size();
		int columnCount = columns.getColumnCount();
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				if (highlights.consumeDirty(i, j)) {
					changedRows.add(i);
					changedColumns.add(j);
				}
			}
		}
		SwingUtils.invokeLater(new CellRepaint(changedRows, changedColumns));
	}

	/** -2 for a cell that does not flash, else its flash step. */
	public byte getHighlightLevel(int row, int column) {
		if (row < 0 || row >= rows.size() || column < 0 || column >= gridColumns) {
			return -2;
		}
		return highlights.getState(row, column);
	}

	public void resetHighlights() {
		highlights.resetAll();
		if (settings.isEnableHighlight() || settings.isEnableHighlightLast()) {
			highlights.startRecording();
		} else {
			highlights.stopRecording();
		}
		fireTableRowsUpdatedAll();
	}

	public TextLayer getMode() {
		return mode;
	}

	/** FORE for the tab in front; coming to the front repaints the whole tab. */
	public void setMode(TextLayer mode) {
		if (this.mode == mode || closed) {
			return;
		}
		boolean wasFore = this.mode == TextLayer.FORE;
		this.mode = mode;
		estimator.setMode(mode);
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null) {
				q.setRenderer(mode);
				// the quote is registered again at the new bid/ask level
				subscriptions.onDeselect(q, wasFore);
				subscriptions.onSelect(q, mode == TextLayer.FORE);
			}
		}
		if (mode == TextLayer.FORE) {
			highlights.resetAll();
			fireTableRowsUpdatedAll();
		}
	}

	public void setPriceSource(TimeBasis source) {
		if (source == null) {
			return;
		}
		priceSource = source;
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null) {
				q.setTimeSource(source);
			}
		}
	}

	public void setTickCount(int count) {
		tickCount = count;
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null) {
				q.setLastRow(count);
			}
		}
	}

	public void setSparklineWidth(int width) {
		sparklineWidth = width;
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null) {
				q.setFirstRow(width);
			}
		}
	}

	/** Reloads every quote's columns and repaints the tab. */
	public void refreshView() {
		for (int i = 0; i < rows.size(); i++) {
			QuoteModel q = getQuote(i);
			if (q != null) {
				q.refreshAllColumns();
			}
		}
		fireTableRowsUpdatedAll();
	}

	/** Applies the current settings to the estimator and repaints the tab. */
	public void refreshAll() {
		estimator.setActive(settings.isEnableBidAskEstimations());
		resetHighlights();
		if (tableOverlay != null) {
			tableOverlay.refresh();
		}
	}

	public void fireRowsChanged() {
		linkFormulas();
		fireTableRowsUpdatedAll();
	}

	private void fireTableRowsUpdatedAll() {
		if (rows.size() > 0) {
			fireTableRowsUpdated(0, rows.size() - 1);
		}
	}

	public void enableUpdates() {
		suppressUpdates = false;
	}

	public void onDragModeEnabled() {
		suppressUpdates = true;
	}

	public void onDragModeDisabled() {
		suppressUpdates = false;
		fireTableRowsUpdatedAll();
	}

	/** The cell under the mouse and the offset inside it; the cells left and entered repaint. */
	public void setSelection(int row, int column, int x, int y) {
		int oldRow = selectedRow, oldColumn = selectedColumn;
		selectedRow = row;
		selectedColumn = column;
		selectedX = x;
		selectedY = y;
		if (oldRow != row || oldColumn != column) {
			if (oldRow >= 0 && oldRow < rows.size() && oldColumn >= 0) {
				fireTableCellUpdated(oldRow, oldColumn);
			}
			if (row >= 0 && row < rows.size() && column >= 0) {
				fireTableCellUpdated(row, column);
			}
		}
	}

	public BidAskEstimator getMonitor() {
		return estimator;
	}

	public AccountDescription getAccountValue() {
		return OrderEntryController.getInstance().getCurrentAccountState();
	}

	/** Sizes shown beside prices are copied as columns of their own. */
	public boolean isTickerEnabled() {
		return settings.isTradingSizeVisible();
	}

	public LayoutState getLayoutState() {
		return new LayoutState(pageId);
	}

	// ---------------------------------------------------------------- order cells

	@Override
	public GraphicalItemCollection getCell(int row, int column) {
		QuoteRow r = rowAt(row);
		return (r == null || r.getQuote() == null) ? null : r.orderItems;
	}

	@Override
	public GraphicalItemCollection lookup(int row, int column) {
		return getCell(row, column);
	}

	/** The buy orders of the row. */
	@Override
	public GraphicalOrder getHeaderCell(int row, int column) {
		return getOrderCell(row, column);
	}

	/** The sell orders of the row. */
	@Override
	public GraphicalOrder getFooterCell(int row, int column) {
		return getOrderCellFor(row, column);
	}

	@Override
	public GraphicalPosition getSummaryCell(int row, int column) {
		QuoteRow r = rowAt(row);
		return (r == null || r.getQuote() == null) ? null : r.position;
	}

	public GraphicalOrder getOrderCell(int row, int column) {
		QuoteRow r = rowAt(row);
		return (r == null || r.getQuote() == null) ? null : r.buyOrders;
	}

	public GraphicalOrder getOrderCellFor(int row, int column) {
		QuoteRow r = rowAt(row);
		return (r == null || r.getQuote() == null) ? null : r.sellOrders;
	}

	/** The orders of the current account for the row's contract; empty without one. */
	public ObjectListView getOrderEntries(int row, OrderEntryAPI api) {
		Contract c = getContractAt(row);
		AccountDescription account = getAccountValue();
		if (c == null || api == null || account == null) {
			return new ObjectList().getView();
		}
		ObjectListView orders = api.getOrdersSorted(account, OrderEntryController.getInstance().getTradingMode(), c);
		return orders != null ? orders : new ObjectList().getView();
	}

	/** The loaded (position) orders of the current account for the row's contract. */
	public ObjectListView getNetPositions(int row, OrderEntryAPI api) {
		Contract c = getContractAt(row);
		AccountDescription account = getAccountValue();
		if (c == null || api == null || account == null) {
			return new ObjectList().getView();
		}
		ObjectListView orders = api.getLoadedOrders(account, OrderEntryController.getInstance().getTradingMode(), c);
		return orders != null ? orders : new ObjectList().getView();
	}

	/** The net position of the current account in the row's contract, null without one. */
	public NetPosition getAutoOrder(int row, OrderEntryAPI api) {
		Contract c = getContractAt(row);
		OrderEntryController controller = OrderEntryController.getInstance();
		if (c == null || api == null || controller.getCurrentAccount() == null) {
			return null;
		}
		return api.getPositionFor(controller.getCurrentAccount(), controller.getTradingMode(), c);
	}

	/**
	 * Rebuilds the order cells of the rows holding the contract (every row for null) from the
	 * working orders and the position of the current account, then repaints those rows.
	 */
	void refreshOrders(Contract contract) {
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		final IntList changed = pool.obtain();
		for (int i = 0; i < rows.size(); i++) {
			QuoteRow r = rowAt(i);
			if (r == null || r.getQuote() == null) {
				continue;
			}
			if (contract != null && !contract.equals(r.getUnderlying())) {
				continue;
			}
			ObjectList working = new ObjectList();
			ObjectList buys = new ObjectList();
			ObjectList sells = new ObjectList();
			ObjectListView orders = getOrderEntries(i, api);
			for (int j = 0; j < orders.size(); j++) {
				CVSOrder order = (CVSOrder) orders.get(j);
				if (!OrderStatusHelper.isWorking(order)) {
					continue;
				}
				working.add(order);
				if (order.getBuySell() == Side.BUY) {
					buys.add(order);
				} else if (order.getBuySell() == Side.SELL) {
					sells.add(order);
				}
			}
			r.orders.setOrders(working.getView());
			r.buyOrders.setOrders(buys.getView());
			r.sellOrders.setOrders(sells.getView());
			NetPosition position = getAutoOrder(i, api);
			if (position != null) {
				r.position.setPosition(position);
			}
			changed.add(i);
		}
		SwingUtils.invokeLater(new CellRepaint(changed, null));
	}

	// ---------------------------------------------------------------- overrides

	public Vector getCellOverrides() {
		return cellOverrides;
	}

	public Vector getOverrides() {
		return cellOverrides;
	}

	public void setCellOverrides(Vector overrides) {
		cellOverrides = overrides != null ? overrides : new Vector();
		fireTableRowsUpdatedAll();
	}

	// ---------------------------------------------------------------- XML

	/** The rows as a "Rows" element, one "Row" child each. */
	public XmlNode saveRows() {
		XmlNode node = new XmlNode("Rows");
		for (int i = 0; i < rows.size(); i++) {
			QuoteRow r = rows.elementAt(i);
			XmlNode child = new XmlNode("Row");
			if (r.isText()) {
				child.setAttribute("type", "title");
				child.setAttribute("text", r.getText());
			} else if (r.isContract() || r.isSpread()) {
				child.setAttribute("type", "contract");
				child.setAttribute("text", r.getContractName());
			} else if (r.isFormulaRow()) {
				child.setAttribute("type", "formula");
			} else {
				child.setAttribute("type", "empty");
			}
			for (Enumeration<String> e = r.cellKeys(); e.hasMoreElements();) {
				String key = e.nextElement();
				XmlNode cell = new XmlNode("Cell");
				cell.setAttribute("key", key);
				cell.setAttribute("text", r.getCellText(key));
				child.addChild(cell);
			}
			node.addChild(child);
		}
		return node;
	}

	/**
	 * Replaces the rows with those of the tab's "Rows" element. With ignoreDefTitles the title
	 * rows are left out. Names not resolvable yet stay pending until loadPending.
	 */
	public void loadRows(XmlNode tab, boolean ignoreDefTitles) {
		XmlNode node = tab.getChild("Rows");
		synchronized (rows) {
			for (int i = 0; i < rows.size(); i++) {
				releaseQuote(rows.elementAt(i).clear());
				rows.elementAt(i).release();
				highlights.removeRow(0);
			}
			rows.clear();
		}
		fireTableDataChanged();
		if (node != null) {
			Vector children = node.getChildren();
			for (int i = 0; i < children.size(); i++) {
				XmlNode child = (XmlNode) children.elementAt(i);
				if (!"Row".equals(child.getCode())) {
					continue;
				}
				String type = child.getAttribute("type");
				String text = child.getAttribute("text");
				if ("title".equals(type)) {
					if (!ignoreDefTitles) {
						insertTitle(-1, text);
					}
					continue;
				}
				insertRow(-1);
				int row = rows.size() - 1;
				if ("contract".equals(type)) {
					setRowContract(row, text, resolveContract(text));
				}
				QuoteRow r = rowAt(row);
				Vector cells = child.getChildren();
				for (int j = 0; r != null && j < cells.size(); j++) {
					XmlNode cell = (XmlNode) cells.elementAt(j);
					r.setCellText(cell.getAttribute("key"), cell.getAttribute("text"));
				}
			}
		}
		linkFormulas();
		ensureTrailingEmptyRow();
		fireTableDataChanged();
	}

	public XmlNode saveOverrides() {
		XmlNode node = new XmlNode("Overrides");
		for (int i = 0; i < cellOverrides.size(); i++) {
			CellFontStyle style = (CellFontStyle) cellOverrides.elementAt(i);
			XmlNode child = new XmlNode("Override");
			child.setAttribute("name", style.getName());
			child.setAttribute("row", String.valueOf(style.getSize()));
			if (style.getForeground() != null) {
				child.setAttribute("foreground", String.valueOf(style.getForeground().getRGB()));
			}
			if (style.getBackground() != null) {
				child.setAttribute("background", String.valueOf(style.getBackground().getRGB()));
			}
			child.setAttribute("useCustomSize", String.valueOf(style.isUseCustomSize()));
			child.setAttribute("customSize", String.valueOf(style.getCustomSize()));
			child.setAttribute("bold", String.valueOf(style.isBold()));
			child.setAttribute("useFamily", String.valueOf(style.isUseFamily()));
			if (style.getFamilyName() != null) {
				child.setAttribute("family", style.getFamilyName());
			}
			child.setAttribute("highlighted", String.valueOf(style.highlighted));
			child.setAttribute("blinking", String.valueOf(style.blinking));
			node.addChild(child);
		}
		return node;
	}

	/** Replaces the cell overrides with those of the tab's "Overrides" element. */
	public void loadOverrides(XmlNode tab) {
		Vector loaded = new Vector();
		XmlNode node = tab.getChild("Overrides");
		if (node != null) {
			Vector children = node.getChildren();
			for (int i = 0; i < children.size(); i++) {
				XmlNode child = (XmlNode) children.elementAt(i);
				try {
					loaded.add(new CellFontStyle(child.getAttribute("name"),
							Integer.parseInt(child.getAttribute("row")),
							colorOf(child.getAttribute("foreground")),
							colorOf(child.getAttribute("background")),
							Boolean.parseBoolean(child.getAttribute("useCustomSize")),
							Integer.parseInt(child.getAttribute("customSize")),
							Boolean.parseBoolean(child.getAttribute("bold")),
							Boolean.parseBoolean(child.getAttribute("useFamily")),
							child.getAttribute("family"),
							Boolean.parseBoolean(child.getAttribute("highlighted")),
							Boolean.parseBoolean(child.getAttribute("blinking"))));
				} catch (RuntimeException ex) {
					ErrorReporter.report(ex, getClass(), "QM - load cell override");
				}
			}
		}
		setCellOverrides(loaded);
	}

	private static Color colorOf(String rgb) {
		return rgb == null ? null : new Color(Integer.parseInt(rgb), true);
	}

	// ---------------------------------------------------------------- helpers

	/** The page a table state snapshot belongs to, in the order TableStateAction takes it. */
	public static final class LayoutState {
		private final PageIdentifier page;

		LayoutState(PageIdentifier page) {
			this.page = page;
		}

		public String getRowsState() {
			return page == null ? null : page.getPageTitle();
		}

		public String getColumnsState() {
			return page == null ? null : page.getContentPaneId();
		}
	}

	/** Cells changed while the tab is in front; flush repaints them on the event thread. */
	final class PendingCells {
		private IntList pendingRows = pool.obtain();
		private IntList pendingColumns = pool.obtain();

		synchronized void add(int row, int column) {
			pendingRows.add(row);
			pendingColumns.add(column);
		}

		void flush() {
			IntList r, c;
			synchronized (this) {
				if (pendingRows.size() == 0) {
					return;
				}
				r = pendingRows;
				c = pendingColumns;
				pendingRows = pool.obtain();
				pendingColumns = pool.obtain();
			}
			SwingUtils.invokeLater(new CellRepaint(r, c));
		}
	}

	/** Fires the updates of the listed cells (whole rows without columns) and recycles the lists. */
	private final class CellRepaint implements Runnable {
		private final IntList cellRows;
		private final IntList cellColumns;

		CellRepaint(IntList cellRows, IntList cellColumns) {
			this.cellRows = cellRows;
			this.cellColumns = cellColumns;
		}

		@Override
		public void run() {
			try {
				if (!closed) {
					int count = rows.size();
					for (int i = 0; i < cellRows.size(); i++) {
						int row = cellRows.get(i);
						if (row >= count) {
							continue;
						}
						if (cellColumns == null) {
							fireTableRowsUpdated(row, row);
						} else if (cellColumns.get(i) < getColumnCount()) {
							fireTableCellUpdated(row, cellColumns.get(i));
						}
					}
				}
			} finally {
				if (!closed) {
					pool.recycle(cellRows);
					if (cellColumns != null) {
						pool.recycle(cellColumns);
					}
				}
			}
		}
	}

	/** Writes column widths back into the settings while column sync is on. */
	private final class ColumnWidthListener implements TableColumnModelListener {
		@Override
		public void columnMarginChanged(ChangeEvent e) {
			for (int i = 0; i < columns.getColumnCount(); i++) {
				QuoteField field = getColumnKey(i);
				if (field != null) {
					settings.setColumnWidth(field, columns.getColumn(i).getWidth());
				}
			}
		}

		@Override
		public void columnAdded(TableColumnModelEvent e) {
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
		}
	}
}
