package CVS.algo.table;

import CVS.LifecycleObject;
import CVS.algo.ui.AlgoPanel;

/**
 * A class that is used in the {@link ActionButtonsController} used to call the algo table specific actions from the buttons event triggered.
 * The dispatcher knows about the panel and the table.
 * 
 */
public class ActionButtonsDispatcher extends LifecycleObject {
	
	/**
	 * The dispatcher needs to call the panel button's start/stop/edit/add/remove actions
	 */
	private AlgoPanel actions;
	/**
	 * The dispatcher needs to repaint and refresh the table
	 */
	private AlgorithmTable refresher;
	
	
	@Override
	public void release() {
		if (isReleased2()) return;
		super.release();

		// These references are cleared after the base release. The null checks then turn every
		// later call into a no-op.
		actions = null;
		refresher = null;
	}

		
	/**
	 * Set the reference to the current panel's start/stop/edit/add/remove methods
	 * @param actions
	 * 		AlgoPanel to access the start, stop, edit, add remove methods to be called from the action buttons events handled by the ActionButtonsController
	 */
	public void setActions(AlgoPanel actions) {
		this.actions = actions;
	}
	
	/**
	 * Set the reference to the current table to repaint any updated cells (row state or row's action cell)
	 * @param refresher
	 * 		AlgorithmTable to repaint the updated row's cells.
	 */
	public void setRefresher(AlgorithmTable refresher) {
		this.refresher = refresher;
	}	
	
	/**
	 * Repaints the cell of the given button on the given row.
	 * @param buttonName
	 * 		the name of the current button
	 * @param row
	 * 		the current row
	 */
	public void updateRowState(String buttonName, int row) {
		// With no table set, nothing is repainted.
		if (refresher != null) {
			// Repaint the row where an changed was registered
			refresher.repaintCell(buttonName, row);
		}
	}
	
	/*
	 * AlgoPanel actions
	 * START = start algorithm 
	 * STOP = stop algorithm
	 * EDIT = edit algorithm
	 * REMOVE = remove row
	 * ADD = add row
	 */
	
	/**
	 * Start an algo
	 */
	public void start() {
		if (actions != null) {
			actions.fireStartPressed();
		}
	}
	
	/**
	 * Stop the current executed algo
	 */
	public void stop() {
		if (actions != null) {
			actions.fireStopPressed();
		}
	}
	
	/**
	 * Edit the current selected algo
	 */
	public void edit() {
		if (actions != null) {
			actions.fireEditPressed();
		}
	}
	
	/**
	 * Remove the given row
	 * 
	 * @param row
	 * 		the row to remove
	 */
	public void removeRow(int row) {
		if (actions != null) {
			// This only selects the row in the panel, and the view refresh runs even without a
			// panel.
			actions.setSelectedRow(row);
		}
		
		// Update the view
		refreshView();
	}
	
	/**
	 * Add a new row to the table
	 */
	public void addRow() {
		if (actions != null) {
			// This refreshes the table and then the view. The view refresh runs even without a
			// panel.
			actions.refreshTable();
		}
		// UPdate view
		refreshView();
	}
	
	/**
	 * Refresh the table view
	 */
	public void refreshView() {
		if (refresher != null) {
			// Refreshing the view means rebuilding the table's sort menu.
			refresher.buildSortMenu();
		}
	}
	
	
}
