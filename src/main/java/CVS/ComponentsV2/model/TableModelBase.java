package CVS.ComponentsV2.model;

import CVS.util.EdtCallType;
import CVS.util.EdtMonitor;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Base of the table models that keep their own rows: an AbstractTableModel whose table events are
 * recorded with EdtMonitor when it is enabled, as BaseTableModel does for DefaultTableModel.
 */
public abstract class TableModelBase extends AbstractTableModel implements ExtendedTableModel {
	private boolean firing;

	public TableModelBase() {
		super();
	}

	@Override
	public void fireTableChanged(TableModelEvent e) {
		// The event raised by fireTableDataChanged is recorded there as a complete update, not
		// here again as a section update.
		if (!firing) {
			EdtMonitor monitor = EdtMonitor.getInstance();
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
			final Thread thread = Thread.currentThread();
			final StackTraceElement[] frames = monitor.filterStack(thread.getStackTrace());
			if (frames != null) {
				monitor.record(EdtCallType.FIRE_TABLE_COMPLETE_UPDATE, thread, frames);
			}
		}
		firing = true;
		try {
			super.fireTableDataChanged();
		} finally {
			firing = false;
		}
	}
}
