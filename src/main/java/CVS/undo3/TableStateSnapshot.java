/*
 * Captures a quote table tab's settings as XML when built and restores them later. The node stays
 * in memory until a SaveTableStateTask, registered with the workspace undo manager, writes it to a
 * file through UndoManager.saveTableState; after a successful write only the path is kept. restore
 * uses whichever of node or path is present, reading both together under the object's lock because
 * the save may run on another thread.
 */
package CVS.undo3;

import CVS.quotes.monitor.QuoteMonitorPanel;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.io.File;

class TableStateSnapshot  {
	
    // constructor parameters
    private String       frameId;
    private String       tabTitle;
    // saved state
    private String       filePath;
    private XmlNode      settingsNode;
    
	
    // Saving of the table state.
	public TableStateSnapshot (String rframeId, String rtabTitle) {
		try {
			this.frameId  = rframeId;
			this.tabTitle = rtabTitle;
			
	        // save state
	        QuoteMonitorPanel panel= UndoManager.getInstance().findPane(frameId,tabTitle);
	        if (panel != null) {
    	        settingsNode = panel.saveTab(tabTitle);
    	        if (settingsNode != null) {
    	        	// applyTableState reads this attribute to find the frame again.
    	        	settingsNode.setAttribute("contentPaneId",frameId);
    	        	// save task to disk.
    			    final SaveTableStateTask task = new SaveTableStateTask(this);
    			    CVS.workspace.UndoManager.ensureInstance().registerUndoSaveAction(task);
    	        }
	        }
		} catch (Exception ex) {
			ErrorReporter.report(ex,getClass());
			filePath = null;
		}
	}

	/**
	 * Discard saved resources.
	 */
	public void release() {
	    // If release runs before the save task, the node is already null when saveToFile runs.
	    // saveTableState then returns null for it and no file is written.
	    if (filePath != null) {
	    	// discard file
	        final File file = new File(filePath);
	        if (!file.isDirectory() && file.exists()) {
	            file.delete();
	        }
	        filePath = null;
	    }
	    // discard xml
	    settingsNode = null;
	}
	
	/**
	 * this can be called asynchronously
	 */
	final void saveToFile () {
		try {
			final String path = UndoManager.getInstance().saveTableState(settingsNode);
			synchronized (this) {
				filePath = path;
				if (path != null) {
					// The node is dropped only after a successful write. With a null path it
					// stays, and restore applies it from memory.
					settingsNode = null;
				}
			}
        } catch (Exception ex) {
			ErrorReporter.report(ex,getClass(),
			"Exception at savint QM table data to disk.");
        	filePath = null;
        }
	}
    
	/**
	 * Restore saved table state.
	 */
	public void restore() {
	    try {
    		final XmlNode node;
    		final String path;
    		synchronized (this) {
    			node = settingsNode;
    			path = filePath;
    		}
    		if (node == null) {
    			UndoManager.getInstance().restoreTableState(path);
    		} else {
    			UndoManager.getInstance().applyTableState(node);
    		}
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Restoring table state");
    	}	
	}
	
	@Override
	public String toString() {
		StringBuilder dest = new StringBuilder();
		dest.append("QM Save Table state - ");
		dest.append("FrameId= ").append(frameId);
		dest.append(" TabTitle= ").append(tabTitle);
		dest.append(" filePath= ").append(filePath);
		dest.append(" settingsNode==null ").append(settingsNode==null);
		return dest.toString();
		
	}
}
