/*
 * Extends DefaultTableModel so that change notifications are reported to the EdtMonitor singleton,
 * when it is enabled, before normal listener dispatch. A whole-table refresh is recorded as a
 * complete update. While the superclass fires it, a flag stays set, so the nested fireTableChanged
 * call it makes is not recorded again as a section update.
 */
package CVS.ComponentsV2.model;

import CVS.util.EdtCallType;
import CVS.util.EdtMonitor;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class BaseTableModel extends DefaultTableModel implements ExtendedTableModel {
	/**
	 * True only while the superclass fireTableDataChanged runs, which routes its event through
	 * fireTableChanged.
	 */
	private boolean firing;
	public BaseTableModel() {
		super();
	}
	public BaseTableModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}
	public BaseTableModel(Object[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}
	public BaseTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}
	public BaseTableModel(Vector columnNames, int rowCount) {
		super(columnNames, rowCount);
	}
	public BaseTableModel(Vector data, Vector columnNames) {
		super(data, columnNames);
	}
	@Override
	public void fireTableChanged(TableModelEvent e) {
		EdtMonitor monitor = EdtMonitor.getInstance();
		if (!firing){
			if (monitor.isEnabled()) {
				final Thread thread = Thread.currentThread();
				// filterStack may return null, and then nothing is recorded for this call.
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
		firing = true;
		super.fireTableDataChanged();
		firing = false;
	}
}
