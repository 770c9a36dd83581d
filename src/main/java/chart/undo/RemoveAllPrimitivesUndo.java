/*
 * Undo step that clears all primitives from the chart found for a frame id.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class RemoveAllPrimitivesUndo implements Undoable {
	private String frameId;

	public RemoveAllPrimitivesUndo(String frameId) {
		// A null id leaves the field null, so execute skips.
		if (frameId != null) {
			this.frameId = frameId;
		}
	}

	@Override
	public void execute() {
		if (frameId != null) {
			ChartContainer2 chart = ChartUndoHelper.getInstance().findChart(frameId);
			if (chart != null) {
				try {
					// Failures are reported and not rethrown; the chart keeps whatever state it
					// reached.
					chart.clearPrimitives();
				} catch (Exception ex) {
					ErrorReporter.report(ex, getClass(), "UNDO - Removing all primitives");
				}
			}
		}
	}

	@Override
	public void release() {
		frameId = null;
	}

	public String toString() {
		return "Chart - Remove all primitives";
	}
}
