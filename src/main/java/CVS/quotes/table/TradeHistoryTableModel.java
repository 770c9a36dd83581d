/*
 * Keeps a filtered trade log whose rows come from a QuoteBuffer. Last-sale updates arriving in
 * onUnderlyingUpdated become ReportRow entries in the buffer, and reloadHistory appends the
 * source's log. onFlushed then rebuilds the rows by filtering the whole buffer with the current
 * EntryFilter and refreshes the view. Load-state events drive the cycle. LOGS_LOADED registers
 * this model on the FormulaRow of each strategy, a lower state unregisters and clears, and
 * HISTORY_LOADED pulls in the history. The filter methods swap the filter and re-filter at once.
 */
package CVS.quotes.table;

import CVS.GeneralSettings;
import CVS.appearance.filter.AcceptAllFilter;
import CVS.appearance.filter.CombinationFilter;
import CVS.appearance.filter.EntryFilter;
import CVS.appearance.filter.FuturesFilter;
import CVS.appearance.filter.OptionsFilter;
import CVS.appearance.filter.PacksAndBundlesFilter;
import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.LoadState;
import CVS.appearance.rows.LogBuffer;
import CVS.appearance.rows.ReportRow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.quotes.FormulaKeyList;
import CVS.quotes.FormulaRow;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.FormulaTable;

import javax.swing.table.DefaultTableColumnModel;

public class TradeHistoryTableModel extends QuoteTableModel implements SyntheticQuoteListener, BufferListener {

/**
 * Filtered view of the buffer; onFlushed replaces it rather than editing it.
 */
private ObjectList rows;

/**
 * Null until one of the filter methods runs, so earlier flushes pass a null filter.
 */
private EntryFilter filter;
/**
 * Holds the buffered ReportRow entries and calls this model back as its BufferListener.
 */
private QuoteBuffer feed = new QuoteBuffer(this);
/**
 * Per-strategy rows this model listens to; instruments is its key list and is walked again to
 * unregister.
 */
private FormulaTable book;
private FormulaKeyList instruments;
private TimeBasis priceFormat;

	public TradeHistoryTableModel(EpxContractModel series) {
		source = series;
		priceFormat = GeneralSettings.getInstance().getTimestampMode();
		if (series.isLogsLoaded())
			rebuildColumns();
		// A model created after both loads gets its listeners and history here without waiting for
		// state events.
		if (series.isHistoryLoaded())
			reloadHistory();
		series.addListener(this);
	}
	
	@Override
	public void dispose() {
		// Listeners are removed and the buffer flushed before the buffer is released and nulled.
		resetData();
		feed.flushBuffer();
		feed.release();
		feed = null;
		super.dispose();
	}
	
	/**
	 * Single field events are ignored; rows come only from onUnderlyingUpdated.
	 */
	@Override
	public void onFieldDeleted(QuoteModel contract, String key, double oldValue, long timestamp, int offset) {}
	@Override
	public void onFieldInserted(QuoteModel contract, String key, double newValue, long timestamp, int offset) {}
	@Override
	public void onFieldReplaced(QuoteModel contract, String key, double oldValue, double newValue, long timestamp, int offset) {}

	@Override
	public void onUnderlyingUpdated(QuoteModel data, ObjectListView fields) {
		// Under the buffer lock, an entry is added only when the changed keys include ls, the
		// source and its month grid exist, and the ls value is not NaN.
		synchronized(feed.getLock()) {
			if (source != null) {
				if (fields.indexOf("ls") >= 0) {
					if (source.getMonthGrid() != null) {
						if(!Double.isNaN(data.getValueFor("ls"))) {					
							feed.addQuote(new ReportRow(data));
						}
					}
				}
			}
		}
	}

	@Override
	public void onQuotesUpdated(QuoteModel contract, ObjectListView fields) {}

	@Override
	public void onStateChanged(LoadState state) {
		// The exact LOGS_LOADED test comes before the rank test; a higher-ranked state other than
		// HISTORY_LOADED changes nothing.
		if(state == LoadState.LOGS_LOADED) {
			rebuildColumns();
			fireTableDataChanged();
		} else if(state.getRank() < LoadState.LOGS_LOADED.getRank()) {
			resetData();
			fireTableDataChanged();
		} else if(state == LoadState.HISTORY_LOADED) {
			reloadHistory();
		}
	}
	
	public void reloadHistory() {
		LogBuffer history = source.getLogBuffer();
		if(history != null) {
				// History is added to the buffer as it stands; nothing here clears the buffer
				// first.
				feed.getBuffer().addAll(history);
		}
		// Re-filtering at once makes the rows include the history just added.
		onFlushed();
		fireTableDataChanged();
	}
	
	@Override
	public void rebuildColumns() {
		// A previous book is unregistered before it is replaced, so no old row keeps this model as
		// a listener.
		if (book != null)
			resetData();
		
		book = source.getNoBidAskQuotes();
		if (book != null) {
			instruments = book.getKeys();
			for(int i = 0; i < instruments.size(); i++) {
				Strategy instrument = instruments.getAt(i);
				FormulaRow instrumentBook = book.get(instrument);
				// Keys without a row in the book get no listener.
				if (instrumentBook != null) instrumentBook.addListener(this);
			}
		}
	}
	
	@Override
	protected void resetData() {
		if (book != null) {
			for (int i = 0; i < instruments.size(); i++) {
				Strategy contract = instruments.getAt(i);
				book.get(contract).removeListener(this);
			}
			// The buffer is flushed before the references are dropped; onFlushed then rebuilds
			// rows from what the buffer still holds.
			feed.flushBuffer();
			book = null;
			instruments = null;
			if (rows != null)
				rows.release();
			rows = null;
			onFlushed();
		}
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {
		if (rows != null)
			return rows.size();
		else
			return 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			ReportRow row = ((ReportRow)rows.get(rowIndex));
				// Column 0 is time formatted with priceFormat, 1 type, 2 percent, 3 lot size and 4
				// instrument name; other indexes give "" and any exception gives null.
				if (columnIndex == 0)
					return row.formatValue(priceFormat) ;
				else if (columnIndex == 1)
					return row.getInstrumentType();
				else if (columnIndex == 2)
					return row.formatPercent();
				else if (columnIndex == 3)
					return row.getLotSize();
				else if (columnIndex == 4)
					return row.getInstrument().getName();
				else
					return "";
		} catch (Exception ex){}	
		return null;
	}

	@Override
	protected DefaultTableColumnModel createColumnModel() {
		ValueTableColumn timeCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_time"), "");
		timeCol.setResizable(true);
		timeCol.setModelIndex(0);
		ValueTableColumn typeCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_type"), "");
		typeCol.setResizable(true);
		typeCol.setModelIndex(1);
		ValueTableColumn pntCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_points"), "");
		pntCol.setResizable(true);
		pntCol.setModelIndex(2);
		ValueTableColumn qtyCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_qty"), "");
		qtyCol.setResizable(true);
		qtyCol.setModelIndex(3);
		ValueTableColumn legsCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_legs"), "");
		legsCol.setResizable(true);
		legsCol.setModelIndex(4);

		DefaultTableColumnModel model = new DefaultTableColumnModel();
		model.addColumn(timeCol);
		model.addColumn(typeCol);
		model.addColumn(pntCol);
		model.addColumn(qtyCol);
		model.addColumn(legsCol);
		return model;
	}

	@Override
	public HighlightTracker getHighlightTracker() {
		// This table has no cell highlighting.
		return null;
	}
	
	public void filterOrders() {
		// Each filter method installs one filter class and re-filters the existing buffer, so
		// switching views needs no new data; for example, filterQuotes installs FuturesFilter.
		filter = new AcceptAllFilter();
		onFlushed();
	}
	

	public void filterQuotes() {
		filter = new FuturesFilter();
		onFlushed();
	}

	public void filterCancels() {
		filter = new OptionsFilter();
		onFlushed();
	}

	public void filterFills() {
		filter = new CombinationFilter();
		onFlushed();
	}

	public void filterAll() {
		filter = new PacksAndBundlesFilter();
		onFlushed();
	}

	@Override
	public void onQuotesBuffered(LogBuffer list) {}

	@Override
	public void onFlushed() {
		// The old list is cleared and released before the new filtered list takes its place.
		if (rows != null) {
			rows.clear();
			rows.release();
			rows = null;
		}
			rows = feed.getBuffer().filter(filter);
			fireTableDataChanged();
	}
	
	public void setPriceFormat(TimeBasis format) {
		// The change is by reference; only a different format refreshes column 0.
		if(priceFormat != format) {
			priceFormat = format;
			fireTableDataChanged();
		}
		
	}


}
