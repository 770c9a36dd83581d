/*
 * Undoable step that renames a frame's tab from tabTitle to newTitle through UndoManager. Any null
 * name, including after release, makes execute a no-op, and a frame that is not a quotes monitor
 * is ignored.
 */
package CVS.undo3;

import CVS.workspace.Undoable;

public class RenameTabAction implements Undoable {
	
    private String frameId;
    private String tabTitle;
    private String newTitle;
    
    public RenameTabAction(
            String rframeId, String rtabTitle, String rnewTitle) {
        frameId  = rframeId;
        tabTitle = rtabTitle;
        newTitle = rnewTitle;
    }
    
    @Override
    public void execute () {
    	if  (frameId==null || 
    		 tabTitle==null || 
    		 newTitle==null)
    		return;
    	
        // Exceptions from the tab controller are caught and reported inside UndoManager.
        UndoManager.getInstance().renameTab(frameId,
                                                            tabTitle,
                                                            newTitle);
        
    }
    
    @Override
    public void release() {
        frameId  = null;
        tabTitle = null;
        newTitle = null;
    }
    
    
    @Override
	public String toString () {
    	StringBuilder dest=  new StringBuilder();
    	dest.append("QM Rename Tab - ");
    	dest.append("FrameId= ").append(frameId);
    	dest.append(" TabTitle= ").append(tabTitle);
    	dest.append(" NewTitle= ").append(newTitle);
    	return dest.toString();
    }

}
