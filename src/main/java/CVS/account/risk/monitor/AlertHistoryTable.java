/*
 * Sortable table for the alert history, whose model is a TimerTask. It listens to itself as a
 * RecordListener, so a change in the first sort slot becomes a comparator on the TimerTask. It
 * listens to the filter model, whose onReset reloads the data. It also rebuilds its filter header
 * on the event thread when the header settings version changes. dispose stops the TimerTask and
 * detaches these listeners.
 */
package CVS.account.risk.monitor;

import static CVS.ComponentsV2.ColumnSlot.FIRST;
import static CVS.ComponentsV2.SortOrder3.UNSORTED;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.ObjectComparator;
import CVS.util.SwingUtils;
import CVS.G.filter.manager.FilterApplyListener;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Container;
import java.util.Objects;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class AlertHistoryTable extends SortableTable implements RecordListener, FilterApplyListener, FilterHeaderVersionListener {
	private AlertHistoryTableModel historyModel;
	private FilterTableHeader headerTable;
	final TriggeredAlertsHistory owner;

	public AlertHistoryTable(
		final TriggeredAlertsHistory history, 
		final TimerTask alertTableModel, 
		final AlertHistoryTableModel historyModel) 
	{
		// The TimerTask is both the table model and the source of the column definitions.
		super(alertTableModel, alertTableModel.getDefinitions());
		Objects.requireNonNull(history);
		this.owner=history;
		this.historyModel=historyModel;
		historyModel.getFilters().addListener(this);
		rebuildHeader();
		getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		addListener((RecordListener)this);
	}
	
	@Override
	public void dispose() {
		if(isDisposed()) return;
		((TimerTask)getModel()).stop();
		historyModel.getFilters().removeListener(this);
		historyModel.reset();
		removeListener(this);
		if(headerTable!=null) headerTable.clear();
		FilterHeaderSettings.getInstance().removeFilterListener(this);
	}
	
	@Override
	protected void notifyListeners() {
		super.notifyListeners();
	}
	
	private void rebuildHeader() {
		if(headerTable!=null) headerTable.clear();
		// A new header replaces the old one, which is cleared first, and takes this table as both
		// owner and version listener.
		headerTable=FilterHeaderSettings.getInstance().createTableHeader(this, historyModel, this);
        headerTable.setReorderingAllowed(false);
        headerTable.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setTableHeader(headerTable);
        // If the table already sits in a scroll pane, it is set again as the viewport view so the
        // pane shows the new header.
        final Container scrollPanel=SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if(scrollPanel!=null) {
	        scrollPanel.remove(this);
	        ((JScrollPane)scrollPanel).setViewportView(this);
	        scrollPanel.revalidate();
        }
	}
	
	@Override
	public void onReset() {
		final TimerTask qorTableData=(TimerTask)getModel();
		if(qorTableData==null) return;
		qorTableData.reload();
	}

	@Override
	public void onRecord(final SortableTable table) 
	{
		// Only the first sort slot is used; any further slots are not passed on.
		final String column=table.getSlotColumn(FIRST);
		final SortOrder3 sortOrder=table.getSlotOrder(FIRST);
		final TimerTask tableData=(TimerTask)getModel();
		// With no sorted column, or with an unsorted first slot, the comparator is cleared.
		if(column==null) {
			tableData.setComparator((ObjectComparator)null);
			return;
		}
		if(sortOrder==null
		||sortOrder==UNSORTED) {
			tableData.setComparator((ObjectComparator)null);
			return;
		}
		tableData.setComparator(new AlertRowComparator(owner, column, sortOrder));
	}

	@Override
	public void filterTableHeaderVersionChanged() {
		// Version changes may arrive on any thread, so the call is queued again on the event
		// thread before the header is rebuilt.
		if(!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
			return;
		}
		rebuildHeader();
	}
}
