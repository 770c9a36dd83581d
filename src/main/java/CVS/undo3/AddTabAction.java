/*
 * Undoable step that reopens a tab at a given position in a frame through UndoManager. Unless
 * built with roptimize, it also restores the table state captured when the action was created. A
 * null frame or title leaves the action inert, and release does the same.
 */
package CVS.undo3;

import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class AddTabAction implements Undoable {
    
    private String             frameId;
    private String             tabTitle;
    private int                tabIndex;
    
    // optional..
    private TableStateSnapshot undoState = null;
    
    
    public AddTabAction(String rframeId,String rtabTitle, int rtabIndex, boolean roptimize) {
    	if (rframeId==null || rtabTitle==null)
    		return;
    	try {
    		frameId  = rframeId;
    		tabTitle = rtabTitle;
    		tabIndex = rtabIndex;
    		if (!roptimize) {
    			// The snapshot records the tab's settings now, at construction, not when execute
    			// runs.
    			undoState = new TableStateSnapshot(rframeId,rtabTitle);
    		}
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass());
    	}
    }
        
	@Override
	public void execute () {
		
		// A released action has tabIndex -1 and null names, so it does nothing here.
		if (frameId==null || tabTitle==null || tabIndex<0)
			return;
		
	    // Restore the QM pane headers
	    UndoManager.getInstance().addTab(frameId,tabTitle,tabIndex);
	    
	    // Restore QM pane table state.
	    if (undoState != null) {
	    	// Runs after addTab because the snapshot finds its pane by frame and tab title, so the
	    	// tab has to exist again first.
	    	undoState.restore();
	    }
	}
    
    @Override
    public void release() {
        if (undoState!=null) {
            undoState.release();
            undoState = null;
        }
        frameId  = null;
        tabTitle = null;
        tabIndex = -1;
    }
    
    
    @Override
	public String toString () {
    	StringBuilder dest = new StringBuilder();
    	dest.append("QM Add Tab - ");
    	dest.append("FrameId= ").append(frameId);
    	dest.append(" TabTitle= ").append(tabTitle);
    	dest.append(" tabIndex= ").append(tabIndex);
    	if (undoState!=null) {
    		dest.append("RESTOR= " + undoState.toString());
    	}
    	return dest.toString();
    }
}
