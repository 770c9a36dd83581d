/*
 * An action table of finished runs whose commands column offers chart, relaunch, remove and info
 * buttons drawn by a CommandRenderer. As in CommandTable, mouse moves record hover state per row
 * and presses are hit-tested inside the commands cell. Each action is then handled here against
 * the row's HistoryEntry: it opens or closes windows through AlgoWindowManager, relaunches through
 * AlgoManager, or confirms and queues a removal. Rows are keyed by history key and hold Position2
 * values, and onChange refreshes the model while keeping the selected row.
 */
package CVS.bots.table;

import CVS.H.algo.dialogs.RemoveAlgoConfirmation;
import CVS.H.algo.window.AlgoWindowManager;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.chart.history.HistoryKey;
import CVS.algo.AlgoManager;
import CVS.algo.RunInfo;
import CVS.bots.table.model.EntryTableModel;
import CVS.bots.table.model.ModelRowKey;
import CVS.bots.table.model.TableFilterComponent;
import CVS.ui.positions.HistoryTableFilter;
import CVS.ui.positions.Position2;
import CVS.ui.positions.PositionListener;
import CVS.ui.renderers.CommandRegistry;
import CVS.ui.renderers.CommandRenderer;
import CVS.util.ContextRegistry;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class HistoryTable extends ActionTable implements PositionListener {

	public HistoryTable(EntryTableModel model) {
		super(model, new CommandRegistry());
	}
 
	
	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		// Asks AlgoWindowManager to close all its windows before the base releases the model and
		// renderers.
		AlgoWindowManager.getInstance().closeAll();
		super.dispose();
	}

	@Override
	protected TableFilterComponent createStyleSource() {
		// Called from ActionTable's constructor, so the filter receives this table before
		// HistoryTable's own construction finishes.
		return new HistoryTableFilter(this);
	}

	@SuppressWarnings("unlikely-arg-type")
	@Override
	protected void onMouseEvent(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_MOVED) {
			return;
		}
		Point viewPoint = e.getPoint();
		int row = rowAtPoint(viewPoint);
		int column = columnAtPoint(viewPoint);
		if (row < 0 || column < 0) {
			return;
		}
		int viewColumn = getColumnModel().getColumn(column).getModelIndex();
		String columnKey = model.getColumnKey(viewColumn);
		// Each of the four buttons is tested against the whole cell rectangle and its result is
		// stored for this row, then the table repaints.
		if (columnKey.equals("commands")) {
			Rectangle cellRect = getCellRect(row, column, true);
			CommandRenderer renderer = getRenderers().getCommandRenderer();
			boolean chartPressed = renderer.handleClick("chart", e, cellRect);
			boolean id_relaunchPressed = renderer.handleClick("id_relaunch", e, cellRect);
			boolean id_removePressed  = renderer.handleClick("id_remove", e, cellRect);
			boolean infoPressed  = renderer.handleClick("info", e, cellRect);
			renderer.setCellState("chart", chartPressed, row);
			renderer.setCellState("id_relaunch", id_relaunchPressed, row);
			renderer.setCellState("id_remove", id_removePressed, row);
			renderer.setCellState("info", infoPressed, row);
			repaint();
		}
	}

	@Override
	protected boolean handleCellClick(String command, MouseEvent p) {
		Point viewPoint = p.getPoint();
		int row = rowAtPoint(viewPoint);
		int column = columnAtPoint(viewPoint);
		if (row < 0 || column < 0) {
			return false;
		}
		int viewColumn = convertColumnIndexToModel(column);
		String columnKey = getTableModel().getColumnKey(viewColumn);
		if ("commands".equals(columnKey)) {
			Rectangle cellRect = getCellRect(row, column, true);
			return getRenderers().getCommandRenderer().handleClick(command, p, cellRect);
		}
		return super.handleCellClick(command, p);
	}

	@Override
	protected void onAction(int row, String command) {
		// CHART and INFO act as toggles: an open window for the entry is closed, otherwise one is
		// opened with this table passed along; every branch does nothing when the row has no
		// entry.
		if("CHART".equals(command)) {
			HistoryEntry desc =  getTableModel().getEntry(row);
			if (desc != null) {
				AlgoWindowManager awm = AlgoWindowManager.getInstance();
				if (awm.hasAlgo(desc)) {
					awm.closeAlgo(desc);
				} else {
					awm.openAlgo(this, desc);
				}
			}
		} else if("RELAUNCH".equals(command)) {
			HistoryEntry desc =  getTableModel().getEntry(row);
			if (desc != null) {
				RunInfo ri = desc.getDescriptor();
				AlgoManager am = AlgoManager.getInstance(); 
				am.relaunch(ri);
			}
		} else if("REMOVE".equals(command)) {
			HistoryEntry desc =  getTableModel().getEntry(row);
			if (desc != null) {
				RemoveAlgoConfirmation ri = new RemoveAlgoConfirmation(desc);
				// Removal proceeds only if the confirmation reports confirmed; the key then goes
				// to the model's addEntry, and the result-store removal runs through a
				// ContextRegistry context named after the key.
				ri.show(this, true);
				if (ri.isConfirmed()) {
					HistoryKey key = desc.getKey();
					getTableModel().addEntry(key);
					ContextRegistry wm = ContextRegistry.getOrCreateInstance();
					wm.getContext("Remove History - " + key).execute(()-> AlgoManager.getInstance().getResultStore().remove(key));
				}
			}
		} else if("INFO".equals(command)) {
			HistoryEntry desc =  getTableModel().getEntry(row);
			if (desc != null) {
				AlgoWindowManager awm = AlgoWindowManager.getInstance();
				if (awm.hasStrategyWindow(desc)) {
					awm.closeStrategyWindow(desc);
				} else {
					awm.openStrategyWindow(this, desc);
				}
			}
		} else {
			// Other commands, such as STOP, go to the base, which ignores them.
			super.onAction(row, command);
		}
	}


	/**
	 * addEntry stores a plain Position2 under the entry's key with setValue, while insertEntry
	 * uses updateValue and gives the Position2 this table as its PositionListener.
	 */
	public void addEntry(HistoryEntry entry) {
		ModelRowKey key = new ModelRowKey(entry.getKey());
		Position2 pos = new Position2(entry);
		model.setValue(key, pos);
	}

	public void insertEntry(HistoryEntry entry) {
		ModelRowKey key = new ModelRowKey(entry.getKey());
		Position2 pos = new Position2(entry, this);
		model.updateValue(key, pos);
	}

	public int indexOfEntry(HistoryKey id) {
		return getTableModel().indexOfEntry(id);
	}

	/**
	 * Looks up the row by history key, sets the command renderer's chart state and repaints;
	 * clearRowFlag sets the info state the same way.
	 */
	public void setRowFlag(HistoryEntry desc, boolean flag) {
		int rowIndex = indexOfEntry(desc.getKey());
		getRenderers().getCommandRenderer().setChartState(flag, rowIndex);
		repaint();
	}

	public void clearRowFlag(HistoryEntry desc, boolean flag) {
		int rowIndex = indexOfEntry(desc.getKey());
		getRenderers().getCommandRenderer().setInfoState(flag, rowIndex);
		repaint();
	}

	@Override
	public EntryTableModel getTableModel() {
		return (EntryTableModel) super.getTableModel();
	}

	@Override
	public CommandRegistry getRenderers() {
		return (CommandRegistry) super.getRenderers();
	};

	@Override
	public void onChange() {  
		// fireTableDataChanged makes JTable clear its selection, so the selected index is saved
		// first, then reselected and scrolled into view; it is restored by position, not by entry.
		int selectedRow = getSelectedRow();
		getTableModel().fireTableDataChanged();
		if (selectedRow != -1) {
			setRowSelectionInterval(selectedRow, selectedRow);  	
			scrollRectToVisible(getCellRect(selectedRow, 0, true));
		}
		
	}
}
