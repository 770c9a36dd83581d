/*
 * Puts a prepared list of OptionsView rows into a tabbed pane as tabs, records each in a shared
 * set, and restores the earlier selection. It then invalidates the owner's cached row list so
 * OrderBook readers see the new tabs, and ends the owner's refreshing state either by activating
 * the restored tab or by clearing it directly. Undo recording is blocked while this runs.
 */
package CVS.ui.options;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.util.SafeTask;
import CVS.workspace.UndoManager;

import java.util.HashSet;
import java.util.Objects;

class RowsRefreshTask extends SafeTask {

    private ObjectList rows;
    private HashSet selectedRows;
    private CloseAndMaxTabbedPane table;
    private OptionsView selectedItem;
    
    final TablesManager owner;
    

    public RowsRefreshTask(TablesManager owner, ObjectList rows, OptionsView selectedItem, HashSet selectedRow, CloseAndMaxTabbedPane table) {
        super();
        
        Objects.requireNonNull(owner);

        this.owner = owner;
        this.selectedItem = selectedItem; 
        this.rows = rows;
        this.selectedRows = selectedRow;
        this.table = table;
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        
        // Only drops references; the list and set themselves are not released here.
        rows = null;
        selectedRows = null;
        table = null;
        selectedItem = null;
        
        super.release();
    }

    @Override
    public void execute() {
    	UndoManager.ensureInstance().block();
    	// Each row joins selectedRows and is appended as a tab titled with its view title.
    	for (int i = 0; i < rows.size(); i++) {
    		OptionsView rowPanel = (OptionsView)rows.get(i);
    		selectedRows.add(rowPanel);
    		table.addTab(rowPanel.getViewTitle(), null, rowPanel);
    	}
    	
    	// Cleared after the tabs exist, so the next getQuotes reads the new row list.
    	owner.priceListener.clearCachedRows();
    	
    	// Selection is restored only when selectedItem is one of the rows, and its tab is activated,
    	// which ends the refresh. Otherwise, the owner's refreshing state is cleared instead.
    	if (rows.size() > 0) {
    		// A row's position in the list is used as its tab index, which lines up only when the
    		// pane held no tabs before this run.
    		int index = rows.indexOf(selectedItem);
    		if (index >= 0) {
    			table.scrollRectToVisible(table.getBoundsAt(index));
    			table.setSelectedIndex(index);
    			owner.activateTab(table.getTitleAt(index));
    		} else {
    			owner.clearRefreshing();
    		}
    	} else {
    		owner.clearRefreshing();
    	}
    	
    	UndoManager.ensureInstance().unblock();
    }
}
