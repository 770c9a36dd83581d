/*
 * Mergeable undoable step that moves a tab to destinationIndex. It records its creation time so
 * that repeated moves of the same tab shortly after can be merged.
 */
package CVS.undo3;

import CVS.workspace.MergeableUndoable;

public class SwitchTabAction implements MergeableUndoable {
	
	private String frameId;
	private String sourceTitle;
	private int    destinationIndex = -1;
	private long   timestamp;

	
    public SwitchTabAction(String rframeId,String rsourceTitle, int rdestinationIndex) {
		frameId          = rframeId;
        sourceTitle      = rsourceTitle;
        destinationIndex = rdestinationIndex;
        timestamp        = System.currentTimeMillis();
    }
	
	@Override
	public void execute () {
		if (frameId == null || sourceTitle==null || destinationIndex<0)
			return; 
		UndoManager.getInstance().switchTab(
		frameId,sourceTitle,destinationIndex);
	}
	
    @Override
    public void release() {
        frameId          = null;
        sourceTitle      = null;
        destinationIndex = -1;
        timestamp        = -1;
    }
    
    @Override
    public boolean merge(final MergeableUndoable q) {
    	// A null field, for example after release, throws inside this block; the exception is
    	// swallowed and merge returns false.
    	try {
    	if (q instanceof SwitchTabAction) {
    		final SwitchTabAction xq = (SwitchTabAction) q;
            // Merges when frame and source title match and the other action was created less than
            // 2000 ms after this one. Example: 1500 ms later merges and 2500 ms does not. An older
            // action gives a negative difference and also merges.
            if  (xq.frameId.equals(frameId) && xq.sourceTitle.equals(sourceTitle) && (xq.timestamp-timestamp)<2000) {
            	return true;
            }
    	}
    	} catch (Throwable t) {
    	}
        return false;
	}
	
    @Override
	public String toString () {
    	StringBuilder dest = new StringBuilder();
    	dest.append("QM Swhitch tabs - ");
    	dest.append("Frame id= ").append(frameId);
    	dest.append(" sourceTitle= ").append(sourceTitle);
    	dest.append(" destinationIndex= ").append(destinationIndex);
		return dest.toString();
    	
    }
}
