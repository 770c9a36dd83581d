/*
 * Abstract table model that reports change notifications to the EdtMonitor singleton when it is
 * enabled, in the same way as BaseTableModel. fireTableDataChanged records a complete update and
 * sets dataChanging, so the fireTableChanged call made by AbstractTableModel is not recorded again
 * as a section update.
 */
package CVS.ComponentsV2.model;

import CVS.util.EdtCallType;
import CVS.util.EdtMonitor;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public abstract class SortableTableModel extends AbstractTableModel implements ExtendedTableModel {
	private boolean dataChanging;
	@Override
	public void fireTableChanged(TableModelEvent e) {
		EdtMonitor monitor = EdtMonitor.getInstance();
		// Row and cell notifications from AbstractTableModel arrive here with the flag clear and
		// are recorded as section updates.
		if (!dataChanging){
			if (monitor.isEnabled()) {
				final Thread thread = Thread.currentThread();
				final StackTraceElement[] frames = monitor.filterStack(thread.getStackTrace());
				if (frames != null) {
					monitor.record(EdtCallType.FIRE_TABLE_SECTION_UPDATE, thread, frames);
				}
			}
		}
		super.fireTableChanged(e);
	}
	@Override
	public void fireTableDataChanged() {
		EdtMonitor monitor = EdtMonitor.getInstance();
		if (monitor.isEnabled()) {
			final Thread th2 = Thread.currentThread();
			final StackTraceElement[] frames = monitor.filterStack(th2.getStackTrace());
			if (frames != null) {
				monitor.record(EdtCallType.FIRE_TABLE_COMPLETE_UPDATE, th2, frames);
			}
		}
		dataChanging = true;
		super.fireTableDataChanged();
		dataChanging = false;
	}
}
