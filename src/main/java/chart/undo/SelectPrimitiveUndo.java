/*
 * Undo step that selects one primitive by group id and primitive id on the chart found for a frame
 * id. It uses the chart's own selectPrimitive rather than the helper's key-based one.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class SelectPrimitiveUndo implements Undoable {
	private String frameId;
	private String groupId;
	private String primitiveId;

	public SelectPrimitiveUndo(String frameId, String groupId, String primitiveId) {
		// All three ids are required; otherwise no field is set and execute does nothing.
		if (frameId != null && groupId != null && primitiveId != null) {
			this.frameId = frameId;
			this.groupId = groupId;
			this.primitiveId = primitiveId;
		}
	}

	@Override
	public void execute() {
		if (frameId != null && groupId != null && primitiveId != null) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
			if (pane != null) {
				try {
					// Exceptions are reported and not rethrown.
					pane.selectPrimitive(groupId, primitiveId);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "UNDO - Select primitive");
				}
			}
		}
	}

	@Override
	public void release() {
		frameId = null;
		groupId = null;
		primitiveId = null;
	}
	
	public String toString() {
		return "Chart - Select primitive. Frame id=" + frameId + " group id= " + groupId + " primitive id= " + primitiveId;
	}
}
