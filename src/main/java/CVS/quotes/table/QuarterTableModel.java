/*
 * Supplies a five-column Swing table with a fixed count of 20 rows. Each row shows one quote from
 * a list picked by the QuarterRange given at construction: contract name, formatted price, change
 * and timestamp. rebuildColumns takes that list and a QuoteTracker formatter from the
 * EpxContractModel. It runs at construction when quotes are already loaded, and otherwise later
 * through the listener registered there. Quote updates mark changed cells in a HighlightTracker
 * under its lock. resetData and dispose drop the row list, so later cell reads fall back to
 * placeholders.
 */
package CVS.quotes.table;

import CVS.GeneralSettings;
import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.QuoteTracker;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;

/**
 * A table model for the quarterly contracts table.
 * 
 */
public class QuarterTableModel extends QuoteTableModel {

/**
 * Formatter for the price, change and timestamp cells; it is set in rebuildColumns and cleared
 * together with fields in resetData.
 */
private QuoteTracker series;
private QuarterRange range = QuarterRange.FIRST_FIVE_QUARTERS;
private ObjectListView fields;
/**
 * Per-cell highlight marks handed out by getHighlightTracker; it is released and set to null in
 * dispose.
 */
private HighlightTracker cache = new HighlightTracker(this);
/**
 * Timestamp mode handed to formatTimestamp for column 4; it starts from the global setting and
 * changes only through setPriceFormat.
 */
private TimeBasis priceFormat;

	public QuarterTableModel(EpxContractModel series, QuarterRange range) {
		source = series;
		this.range = range;
		priceFormat = GeneralSettings.getInstance().getTimestampMode();
		// Building before addListener lets a model created after the quotes arrived show its rows
		// at once instead of waiting for an event.
		if (series.isQuotesLoaded())
			rebuildColumns();
		series.addListener(this);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (cache != null) {
			cache.release();
			cache = null;
		}
		// With fields null, a later onQuotesUpdated returns at its first check and never touches
		// the released cache.
		fields = null;
	}

	@Override
	public void onQuotesUpdated(QuoteModel contract, ObjectListView fields) {
	try {
		// The parameter fields lists the changed keys, while this.fields holds the table rows; the
		// row offset is looked up in the latter.
		if (this.fields == null) return;
		
		int offset = this.fields.indexOf(contract);
		if (offset >= 0) {
		synchronized(cache.getLock()) {
			// Price and change (columns 2 and 3) are marked whenever ls, ak or bd is among the
			// changed keys, NaN or not; the NaN tests only pick which branch does it.
			if (fields.indexOf("ls") >= 0 && !Double.isNaN(contract.getValueFor("ls"))) {
				cache.markCell(offset, 3);
				cache.markCell(offset, 2);
			} else if (fields.indexOf("ak") >= 0 && !Double.isNaN(contract.getValueFor("ak"))) {
				cache.markCell(offset, 3);
				cache.markCell(offset, 2);
			} else if (fields.indexOf("bd") >= 0 && !Double.isNaN(contract.getValueFor("bd"))) {
				cache.markCell(offset, 3);
				cache.markCell(offset, 2);
			} else if ((fields.indexOf("ls") >= 0) ||
					   (fields.indexOf("ak") >= 0) ||
					   (fields.indexOf("bd") >= 0)) {
				cache.markCell(offset, 3);
				cache.markCell(offset, 2);
			}
			// A changed ts marks only the time column 4; st or ps also mark columns 2 and 3, so
			// one update may mark the same cell twice.
			if (fields.indexOf("ts") >= 0) {
				cache.markCell(offset, 4);
			}
			if ((fields.indexOf("st") >= 0) ||
				(fields.indexOf("ps") >= 0)) {
					cache.markCell(offset, 3);
					cache.markCell(offset, 2);
			}
		} 
		}
	} catch (Throwable ex) {
		// Any failure is reported with the contract name instead of propagating back to the
		// notifying source.
		ErrorReporter.report(ex, getClass(), "quote update:" + contract.getUnderlying().toString());
	}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	try {
		// Column 0 is the unlabelled line column and carries no value.
		if (columnIndex == 0)
			return null;
		else if (columnIndex == 1) {
			Contract name = ((QuoteModel)fields.get(rowIndex)).getUnderlying();
			return name.getName();
		} else if (columnIndex == 2) {
			String val = series.formatPriceWithKind(((QuoteModel)fields.get(rowIndex)));
			// A null or empty formatter result shows as "- "; an exception, for example from a
			// null list after resetData, yields "-" below instead.
			return (val != null && !val.isEmpty() )? val : "- ";
		} else if (columnIndex == 3) {
			String val = series.formatChange(((QuoteModel)fields.get(rowIndex)));
			return (val != null && !val.isEmpty() )? val : "- ";
		} else if (columnIndex == 4) {
			String val = series.formatTimestamp(((QuoteModel)fields.get(rowIndex)), priceFormat);
			return (val != null && !val.isEmpty() )? val : "- ";
		}
	} catch (Exception ex){}
		return "-";
	}
	
	@Override
	protected DefaultTableColumnModel createColumnModel() {
		DefaultTableColumnModel model = new DefaultTableColumnModel();

    	// Width 10, centred and fixed; the other four columns are bound to model indexes 1 to 4.
    	ValueTableColumn lineColumn = new ValueTableColumn("", 10, SwingConstants.CENTER, "");
    	lineColumn.setResizable(false);
		
		ValueTableColumn symbolColumn = new ValueTableColumn(Messages.getMessage("General","Contract"), "");	
    	symbolColumn.setModelIndex(1);
    	symbolColumn.setResizable(true);
		ValueTableColumn lastColumn = new ValueTableColumn(Messages.getMessage("TableHeaders","id_last"), "ls");	
		lastColumn.setModelIndex(2);
    	lastColumn.setResizable(true);
    	ValueTableColumn changeColumn = new ValueTableColumn(Messages.getMessage("General","Change"), "nc");	
    	changeColumn.setModelIndex(3);
    	changeColumn.setResizable(true);
		ValueTableColumn timeColumn = new ValueTableColumn(Messages.getMessage("TableHeaders","id_time"), "lsts");	
    	timeColumn.setModelIndex(4);
    	timeColumn.setResizable(true);

    	model.addColumn(lineColumn);
    	model.addColumn(symbolColumn);
    	model.addColumn(lastColumn);
    	model.addColumn(changeColumn);
    	model.addColumn(timeColumn);
		return model;
	}

	@Override
	public int getRowCount() {
		// The count is fixed at 20 and does not follow the size of fields.
		return 20;
	}

	@Override
	public HighlightTracker getHighlightTracker() {
		return cache;
	}
	
	@Override
	protected void rebuildColumns() {
		if(fields != null) {
			resetData();
		}
		// FIRST_FIVE_QUARTERS reads the quarterly list; any other range reads the near list.
		if (range == QuarterRange.FIRST_FIVE_QUARTERS)
			fields = source.getQuarterlyQuotes();
		else fields = source.getNearQuotes();
		series = source.getQuoteIndex();
	}

	/**
	 * Clears the highlight cache and the data, then triggers an update
	 */
	@Override
	protected void resetData() {
		cache.clear();
		if (fields != null) {
			fields = null;
			series = null;
		}
		// Fires even when nothing was loaded, so the view repaints with placeholders.
		fireTableDataChanged();
	}
	
	public void setPriceFormat(TimeBasis format) {
		// The comparison is by reference, so passing the current format fires no event.
		if(priceFormat != format) {
			priceFormat = format;
			fireTableDataChanged();
		}
	}


}
