/*
 * Supplies a five-column Swing table with two rows. Each row is a serial-contract quote from the
 * list picked by SerialRange: name, formatted price, change and timestamp. The constructor fills
 * the rows through rebuildColumns when the source reports its quotes ready, then registers for
 * later events. Each update to a listed quote marks its price, change or time cells in a
 * HighlightTracker while holding the tracker lock. resetData and dispose drop the row list, so
 * later reads show placeholders.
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
 * A table model for the serial contracts table.
 * 
 */
public class SerialTableModel extends QuoteTableModel {

/**
 * Picks between the near and far serial lists in rebuildColumns; it is set only by the
 * constructor.
 */
private SerialRange serialRange = SerialRange.FIRST_TWO_SERIALS;
private ObjectListView fields;
/**
 * Formatter used by columns 2 to 4; it is fetched in rebuildColumns before the row list.
 */
private QuoteTracker series;
private HighlightTracker cache = new HighlightTracker(this);
private TimeBasis priceFormat;

	public SerialTableModel(EpxContractModel series, SerialRange range) {
		source = series;
		serialRange = range;
		priceFormat = GeneralSettings.getInstance().getTimestampMode();
		// Quotes that are already ready are taken at once; otherwise rows stay empty until
		// rebuildColumns runs again.
		if (series.isQuotesReady())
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
		// With the row list gone, later onQuotesUpdated calls stop at their null check before
		// reaching the released cache.
		fields = null;
	}

	@Override
	public void onQuotesUpdated(QuoteModel contract, ObjectListView fields) {
	try {
		if (this.fields == null) return;
		
		// this.fields are the rows and give the offset; the parameter fields names the keys that
		// changed.
		int offset = this.fields.indexOf(contract);
		if (offset >= 0) {
		synchronized(cache.getLock()) {
			// For example, an update naming only bd with a number marks columns 3 and 2, and an
			// update naming only ts marks column 4 alone.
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
			if (fields.indexOf("ts") >= 0) {
				cache.markCell(offset, 4);
			}
			// The keys st and ps refresh price and change even when no price key changed.
			if ((fields.indexOf("st") >= 0) ||
				(fields.indexOf("ps") >= 0)) {
					cache.markCell(offset, 3);
					cache.markCell(offset, 2);
			}
		} 
		}
	} catch (Throwable ex) {
		// Failures are reported with the contract name rather than thrown back to the notifier.
		ErrorReporter.report(ex, getClass(), "quote update:" + contract.getUnderlying().toString());
	}
	}
	
	@Override
	public int getRowCount() {
		// The count is fixed at two, whatever the list holds.
		return 2;
	}
	
	@Override
	protected DefaultTableColumnModel createColumnModel() {
		DefaultTableColumnModel model = new DefaultTableColumnModel();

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
	public Object getValueAt(int rowIndex, int columnIndex) {
	try {
		// Column 0 is the narrow line column and has no value.
		if (columnIndex == 0)
			return null;
		else if (columnIndex == 1) {
			Contract name = ((QuoteModel)fields.get(rowIndex)).getUnderlying();
			return name.getName();
		} else if (columnIndex == 2) {
			String val = series.formatPriceWithKind(((QuoteModel)fields.get(rowIndex)));
			// A null or empty result becomes "- "; any exception falls through to "-".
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
	public HighlightTracker getHighlightTracker() {
		return cache;
	}
	
	@Override
	protected void rebuildColumns() {
		if(fields != null) {
			resetData();
		}
		series = source.getQuoteIndex();
		// Any range other than FIRST_TWO_SERIALS reads the far serial list.
		if(serialRange == SerialRange.FIRST_TWO_SERIALS)
			fields = source.getSerialQuotes();
		else
			fields = source.getFarSerialQuotes();
		
	}

	@Override
	protected void resetData() {
		// Highlights are cleared and the change event fires even if nothing was loaded.
		cache.clear();
		if (fields != null) {
			series = null;
			fields = null;
		}
		fireTableDataChanged();
	}
	
	public void setPriceFormat(TimeBasis format) {
		// A format equal by reference to the current one fires no event.
		if(priceFormat != format) {
			priceFormat = format;
			fireTableDataChanged();
		}
		
	}


}
