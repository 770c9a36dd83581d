/*
 * Undoable step that removes the named tab from a frame through UndoManager. release clears both
 * names, after which execute does nothing.
 */
package CVS.undo3;

import CVS.workspace.Undoable;

public class RemoveTabAction implements Undoable {
	
	private String frameId;
	private String tabTitle;
	
    public RemoveTabAction(String rframeId, String rtabTitle) {
        frameId  = rframeId;
        tabTitle = rtabTitle;
    }
	
    @Override
    public void execute () {
    	// A missing frame is ignored and exceptions are caught and reported inside UndoManager.
    	if (frameId!=null && tabTitle!=null)
    		UndoManager.getInstance().removeTab(frameId,tabTitle);
    }
    
    @Override
    public void release() {
        frameId   = null;
        tabTitle  = null;
    }
    
	@Override
	public String toString () {
    	StringBuilder dest = new StringBuilder();
    	dest.append("QM Remove Tab - ");
    	dest.append("FrameId= ").append(frameId);
    	dest.append(" TabTitle= ").append(tabTitle);
    	return dest.toString();
		
	}
}
