/*
 * Undoable step that selects a frame's tab by title through UndoManager, which turns the title
 * into an index. Null names, including after release, make execute a no-op.
 */
package CVS.undo3;

import CVS.workspace.Undoable;

public class SelectTabAction implements Undoable {

	private String frameId;
	private String tabTitle;
	
    public SelectTabAction(String rframeId,String rtabTitle) {
		frameId  = rframeId;
        tabTitle = rtabTitle;
	}
	
	@Override
	public void execute () {
		if (frameId==null || tabTitle==null)
			return;
		UndoManager.getInstance().selectTab(frameId,tabTitle);
	}
	
	@Override
	public void release() {
		frameId  = null;
        tabTitle = null;
    }
    
    @Override
	public String toString () {
    	StringBuilder sb = new StringBuilder();
    	sb.append("QM Tab Selected - ");
    	sb.append("FrameId= ").append(frameId);
    	sb.append(" TabTitle= ").append(tabTitle);
    	return sb.toString();
    }
}
