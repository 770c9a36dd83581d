/*
 * Undo step that reselects an overlay by its name through ChartUndoHelper.selectPrimitive, which
 * sets the name as the pane key.
 */
package chart.undo;

import CVS.chart.ChartOverlay;
import CVS.workspace.Undoable;

public class SelectOverlayUndo implements Undoable {
	private String frameId;
	private String overlayId;

	public SelectOverlayUndo(String frameId, ChartOverlay co) {
		if (frameId != null && co != null) {
			this.frameId = frameId;
			// A null overlay name leaves the step inert.
			this.overlayId = co.getOverlayName();
		}
	}

	@Override
	public void execute() {
		if (frameId != null && overlayId != null) {
			ChartUndoHelper.getInstance().selectPrimitive(frameId, overlayId);
		}
	}

	@Override
	public void release() {
		frameId = null;
		overlayId = null;
	}
	
	public String toString() {
		return "Chart - Select overlay. Frame id= " + frameId + " overlayId= " + overlayId;
	}
}
