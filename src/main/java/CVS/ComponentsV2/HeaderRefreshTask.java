/*
 * Queued task that refreshes a table header's look and feel, doing nothing when the table has no
 * header.
 */
package CVS.ComponentsV2;

import javax.swing.table.JTableHeader;

import CVS.util.RunnableTask;

class HeaderRefreshTask extends RunnableTask {
	
	// Table reference
	final SortableTable table;
	
	HeaderRefreshTask(final SortableTable table) {
		super();
		
		this.table = table;
	}
	
	@Override
	public void execute() { 
		JTableHeader h = table.getTableHeader();

		if (h != null) {
			h.updateUI();
		}
	}
}
