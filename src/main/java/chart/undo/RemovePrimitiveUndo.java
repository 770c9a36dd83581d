/*
 * Undo step that removes one primitive, identified by group id and primitive id, from the chart
 * found for a frame id.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class RemovePrimitiveUndo implements Undoable {
	private String frameId;
	private String primitiveId;
	private String groupId;
	
	public RemovePrimitiveUndo(String frameId, String groupId, String primitiveId) {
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
					// Exceptions from the chart are reported and the step ends without rethrowing.
					pane.removePrimitive(groupId, primitiveId);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "UNDO - Remove primitive");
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
		return "Chart - Remove primitive. Frame id= " + frameId +
				" group id= " + groupId + " primitive id= " + primitiveId;
	}
}
