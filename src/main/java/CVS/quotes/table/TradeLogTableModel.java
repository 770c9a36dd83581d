/*
 * Turns last-sale updates from the source's FormulaRow entries into ReportRow entries in a
 * QuoteBuffer. It shows them in four columns: group name, signed percent, lot size and time.
 * rebuildColumns registers on the rows of labelled strategies, reloadHistory adds LogBuffer
 * history that passes PacksAndBundlesFilter, and onFlushed rebuilds the displayed list from the
 * whole buffer. Load-state events order these steps: LOGS_LOADED builds, any lower state clears,
 * and HISTORY_LOADED reloads the history.
 */
package CVS.quotes.table;

import CVS.GeneralSettings;
import CVS.appearance.filter.EntryFilter;
import CVS.appearance.filter.PacksAndBundlesFilter;
import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.LabelProvider2;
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

/**
 * Holds the trade log rows built from last-sale updates of labelled contracts.
 */
public class TradeLogTableModel extends QuoteTableModel implements SyntheticQuoteListener, BufferListener{

/**
 * Buffer of ReportRow entries; it calls onFlushed back and its lock guards additions.
 */
private QuoteBuffer quoteBuffer = new QuoteBuffer(this);
/**
 * Per-strategy rows from the source; contractKeys is its key list and is used both to register and
 * to unregister.
 */
private FormulaTable quoteMap;
private FormulaKeyList contractKeys;
/**
 * Displayed rows; onFlushed replaces the whole list.
 */
private ObjectList rows;
private TimeBasis priceFormat;

	public TradeLogTableModel(EpxContractModel series) {
		source = series;
		priceFormat = GeneralSettings.getInstance().getTimestampMode();
		if (series.isLogsLoaded())
			rebuildColumns();
		if (series.isHistoryLoaded())
			reloadHistory();
		// Registering last means a model built after both loads has already run rebuildColumns and
		// reloadHistory.
		series.addListener(this);
	}
	
	@Override
	public void dispose() {
		// Listeners are removed and the buffer flushed before the buffer is released.
		resetData();
		quoteBuffer.flushBuffer();
		quoteBuffer.release();
		quoteBuffer = null;
		super.dispose();
	}
	
	@Override
	public void onFieldDeleted(QuoteModel contract, String key, double oldValue, long timestamp, int offset) {}
	@Override
	public void onFieldInserted(QuoteModel contract, String key, double newValue, long timestamp, int offset) {}
	@Override
	public void onFieldReplaced(QuoteModel contract, String key, double oldValue, double newValue, long timestamp, int offset) {}

	@Override
	public void onUnderlyingUpdated(QuoteModel data, ObjectListView fields) {
		// An entry is added only when ls is among the changed keys, the source and month grid
		// exist, and the ls value is not NaN; each entry is built from both the quote and the
		// month grid.
		synchronized(quoteBuffer.getLock()) {
			if (source != null) {
				if (fields.indexOf("ls") >= 0) {
					if (source.getMonthGrid() != null) {
						if(!Double.isNaN(data.getValueFor("ls"))) {					
							quoteBuffer.addQuote(new ReportRow(data, source.getMonthGrid()));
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
		if(state == LoadState.LOGS_LOADED) {
			rebuildColumns();
			fireTableDataChanged();
		} else if(state.getRank() < LoadState.LOGS_LOADED.getRank()) {
			resetData();
			fireTableDataChanged();
		} else if(state.getRank() == LoadState.HISTORY_LOADED.getRank()) {
			reloadHistory();
		}
	}
	
	@Override
	public void rebuildColumns() {
		if (quoteMap != null) {
			resetData();
		}
			// A previous map is unregistered above before this one is fetched and registered.
			quoteMap = source.getNoBidAskQuotes();
			if (quoteMap != null) {
					contractKeys = quoteMap.getKeys();
					if (contractKeys != null) {
						rows = new ObjectList();
						LabelProvider2 labelProvider = source.getMonthGrid(); 
						for(int i = 0; i < contractKeys.size(); i++) {
							Strategy contract = contractKeys.getAt(i);
							// only contracts that have a label are listened to
							String label = labelProvider.getLabel(contract);
							if (label != null) {
								FormulaRow data = quoteMap.get(contract);
								if (data != null) {
									data.addListener(this);
								}
							}
						}		
					}
			}

	}

	@Override
	protected void resetData() {
		if (quoteMap != null) {
			// Every key in contractKeys is walked to unregister, whether or not it has a label.
			if (contractKeys != null) {
				for(int i = 0; i < contractKeys.size(); i++) {
					Strategy contract = contractKeys.getAt(i);
					quoteMap.get(contract).removeListener(this);
				}
			}
			// The buffer is flushed before the rows and references are dropped.
			quoteBuffer.flushBuffer();
			if (rows != null) {
				rows.release();
			}
			rows = null;
			quoteMap = null;
			contractKeys = null;
		}
		fireTableDataChanged();
	}
	
	public void reloadHistory() {
		// An empty list stands in until onFlushed replaces it, which happens only when history
		// exists.
		if (rows == null) {
			rows = new ObjectList();
		}
		LogBuffer history = source.getLogBuffer();
		if(history != null) {
			// Only history entries that pass PacksAndBundlesFilter enter the buffer, while live
			// entries from onUnderlyingUpdated are added unfiltered.
			ObjectList packs = history.filter(new PacksAndBundlesFilter());
			quoteBuffer.getBuffer().addAllFrom(packs);
			onFlushed();
		}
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
			// Column 3 is time with priceFormat, 2 lot size, 1 signed percent and 0 group name;
			// other indexes give "" and any exception gives null.
			if (columnIndex == 3)
				return row.formatValue(priceFormat) ;
			else if (columnIndex == 2)
				return row.getLotSize();
			else if (columnIndex == 1) {
				return row.formatSignedPercent();
			}
			else if (columnIndex == 0) {
				return row.getGroupName();
			}
			else
				return "";
		} catch (Exception ex){}	
		return null;
	}

	@Override
	protected DefaultTableColumnModel createColumnModel() {
		// Model indexes 0 to 3 match the column tests in getValueAt.
		ValueTableColumn nameCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_name"), "");
		nameCol.setResizable(true);
		nameCol.setModelIndex(0);
		ValueTableColumn percentCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_points"), "");
		percentCol.setResizable(true);
		percentCol.setModelIndex(1);
		ValueTableColumn qtyCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_qty"), "");
		qtyCol.setResizable(true);
		qtyCol.setModelIndex(2);
		ValueTableColumn timeCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_time"), "");
		timeCol.setResizable(true);
		timeCol.setModelIndex(3);

		DefaultTableColumnModel model = new DefaultTableColumnModel();
		model.addColumn(nameCol);
		model.addColumn(percentCol);
		model.addColumn(qtyCol);
		model.addColumn(timeCol);
		return model;
	}

	@Override
	public void onFlushed() {
		if (rows != null) {
			rows.clear();
			rows.release();
			rows = null;
		}
			// The whole buffer is re-read with a null argument typed as EntryFilter; filtering by
			// kind happened in reloadHistory.
			rows = quoteBuffer.getBuffer().filter((EntryFilter)null);
			fireTableDataChanged();
	}

	@Override
	public void onQuotesBuffered(LogBuffer list) {}

	@Override
	public HighlightTracker getHighlightTracker() {
		// This table has no cell highlighting.
		return null;
	}
	
	public void setPriceFormat(TimeBasis format) {
		// A reference comparison; only a different format triggers a refresh.
		if(priceFormat != format) {
			priceFormat = format;
			fireTableDataChanged();
		}
	}


}
