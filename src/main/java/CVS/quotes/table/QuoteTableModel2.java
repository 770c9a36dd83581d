/*
 * Shows averaged values in a table with a fixed 25 rows. Each row has a label from LabelTexts and
 * the average, change and complement strings of the QuoteAverages at that index. rebuildColumns
 * takes the chain list from the source and registers this model on every QuoteAverages in it.
 * resetData unregisters them before dropping the list. Each bucket change marks columns 2 to 4 of
 * its row in the HighlightTracker, while plain quote updates mark nothing.
 */
package CVS.quotes.table;

import CVS.appearance.rows.BucketListener;
import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.LabelTexts;
import CVS.appearance.rows.QuoteAverages;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;

/**A table model showing averaged values per row.
 * Uses QuoteAverages class for the row values.
 */
public class QuoteTableModel2 extends QuoteTableModel implements BucketListener {

/**
 * QuoteAverages rows, matched by index with the labels from names.
 */
private ObjectListView quotes;
private HighlightTracker cache = new HighlightTracker(this);
private LabelTexts names = LabelTexts.getInstance();

	public QuoteTableModel2(EpxContractModel series) {
		super(series);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (cache != null) {
			cache.release();
			cache = null;
		}
		quotes = null;
	}

	@Override
	public void onBucketChanged(QuoteAverages contract, ObjectListView fields) {
		try {
			// A contract that is not in the current list gives -1 and marks nothing.
			int offset = quotes.indexOf(contract);
			if (offset >= 0) {
				// All three value columns of the row are marked while holding the tracker lock, so
				// the marks are not interleaved with other holders of that lock.
				synchronized(cache.getLock()) {
					cache.markCell(offset, 2);
					cache.markCell(offset, 3);
					cache.markCell(offset, 4);
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "quote update:" + contract.toString());
		}
	}
	
	@Override
	public void onQuotesUpdated(QuoteModel contract, ObjectListView fields) {
		// Nothing is highlighted here; this table's highlights come only through onBucketChanged.
		if (quotes == null) return;
		
	}
	
	@Override
	protected void rebuildColumns() {
		if (quotes != null)
			resetData();
			
		quotes = source.getChainQuotes();
		if (quotes != null) {	
			// Each QuoteAverages is registered on its own; resetData walks the same list to
			// unregister.
			for(int i = 0; i < quotes.size(); i++) {
				((QuoteAverages)quotes.get(i)).addListener(this);
			}
		}
	}
	
	@Override
	protected void resetData() {
		cache.clear();
		if (quotes != null) {
			// Listeners are removed while the list is still referenced; nulling it first would
			// leave this model registered on every row.
			for(int i = 0; i < quotes.size(); i++) {
				((QuoteAverages)quotes.get(i)).removeListener(this);
			}
			quotes = null;
		}
	}
	
	@Override
	protected DefaultTableColumnModel createColumnModel() {
		// Narrow, centred first column that cannot be resized; no model index is set for it here.
		ValueTableColumn nameCol = new ValueTableColumn("", 10, SwingConstants.CENTER, "");
		nameCol.setResizable(false);
    	ValueTableColumn avgCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_name"), "");
    	avgCol.setResizable(true);
    	avgCol.setModelIndex(1);
		ValueTableColumn lastCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_avg_price"), "ls");
    	lastCol.setResizable(true);
    	lastCol.setModelIndex(2);
		ValueTableColumn changeCol = new ValueTableColumn(Messages.getMessage("General","Change"), "nc");
    	changeCol.setResizable(true);
    	changeCol.setModelIndex(3);
		// The header uses the implied-rate label, while the values come from
		// getComplementFormatted.
		ValueTableColumn impliedCol = new ValueTableColumn(Messages.getMessage("TableHeaders","id_imp_rate"), "ls");
    	impliedCol.setResizable(true);
    	impliedCol.setModelIndex(4);

		DefaultTableColumnModel model = new DefaultTableColumnModel();
		model.addColumn(nameCol);
		model.addColumn(avgCol);
		model.addColumn(lastCol);
		model.addColumn(changeCol);
		model.addColumn(impliedCol);
		return model;
	}

	
	@Override
	public int getRowCount() {
		// The count is fixed at 25 whatever quotes holds, so column 1 still gets labels from names
		// for every row.
		return 25;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	try {
		// Column 1 reads only labels, so it fills even while quotes is null; column 0 and any
		// exception yield null.
		if (columnIndex == 1) 
			return names.getLabel(rowIndex);
		else if (columnIndex == 2) {
			String val = ((QuoteAverages)quotes.get(rowIndex)).getAverageFormatted();
			return (val != null && !val.isEmpty() )? val : "- ";
		}
		else if (columnIndex == 3) {
			String val = ((QuoteAverages)quotes.get(rowIndex)).getChangeFormatted();
			return (val != null && !val.isEmpty() )? val : "- ";
		}
		else if (columnIndex == 4) {
			String val = ((QuoteAverages)quotes.get(rowIndex)).getComplementFormatted();
			return (val != null && !val.isEmpty() )? val : "- ";
		}
	} catch (Exception ex){}
		return null;
	}

	@Override
	public HighlightTracker getHighlightTracker() {
		return cache;
	}

}
