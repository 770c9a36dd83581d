/*
 * Undo step that passes an overlay id to ChartUndoHelper.deselectAndRemoveOverlay for a frame,
 * then reselects a previously selected overlay when it differs from that one.
 */
package chart.undo;

import CVS.workspace.Undoable;

public class RemoveOverlayUndo implements Undoable {
	private String frameId;
	private String overlayId;
	private String selectedOverlayId;

	public RemoveOverlayUndo(String frameId, String overlayId, String selectedOverlayId) {
		// The selected id may be null; only the frame id and overlay id are required.
		if (frameId != null && overlayId != null) {
			this.frameId = frameId;
			this.overlayId = overlayId;
			this.selectedOverlayId = selectedOverlayId;
		}
	}

	@Override
	public void execute() {
		if (frameId != null && overlayId != null) {
			ChartUndoHelper.getInstance().deselectAndRemoveOverlay(frameId, overlayId);
			// A null selectedOverlayId makes the comparison false, so selectPrimitive is called
			// but returns at once on its own null check.
			if (!overlayId.equals(selectedOverlayId)) {
				ChartUndoHelper.getInstance().selectPrimitive(frameId, selectedOverlayId);
			}
		}
	}

	@Override
	public void release() {
		frameId = null;
		overlayId = null;
		selectedOverlayId = null;
	}
	
	public String toString() {
		return "Chart - Remove overlay. Frame id= " + frameId +
				" overlayId= " + overlayId + " selectedOverlayId= " + selectedOverlayId;
	}
}
