/*
 * Undo step that calls swapPrimaryOverlay on the chart found for a frame id. The call takes no
 * arguments, so the step needs only the id.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class SwapPrimaryOverlayUndo implements Undoable {
	private String frameId;

	public SwapPrimaryOverlayUndo(String frameId) {
		this.frameId = frameId;
	}
	
	@Override
	public void execute() {
		if (frameId != null) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
			if (pane != null) {
				try {
					// Errors are reported and not rethrown.
					pane.swapPrimaryOverlay();
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "UNDO - Swap primarly overlay");
				}
			}
		}
	}
	
	@Override
	public void release() {
		frameId = null;
	}
	
	public String toString() {
		return "Chart - Swap overlay with primary chart. Frame id= " + frameId;
	}
}
