/*
 * Snapshots a primitive's name and full XML, together with its frame, group and type. An undo can
 * then recreate it with restorePrimitive on the chart found for the frame id, the same call
 * AddPrimitivesUndo makes for each entry.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.chart.gann.AbstractPrimitive;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.xml.XmlNode;

public class RestorePrimitiveUndo implements Undoable {
	private String frameId;
	private String primitiveId;
	private String groupId;
	private String primitiveType;
	private XmlNode primitiveProps;

	public RestorePrimitiveUndo(String frameId, String groupId, String primitiveType, AbstractPrimitive primitive) {
		// All four arguments are required; otherwise every field stays null.
		if (frameId != null && groupId != null && primitiveType != null && primitive != null) {
			try {
				this.frameId = frameId;
				this.groupId = groupId;
				this.primitiveType = primitiveType;
				this.primitiveId = primitive.getName();
				// If toXml throws, the ids are already set but primitiveProps stays null, so
				// execute skips because it checks all five fields.
				primitiveProps = primitive.toXml();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
		}
	}

	@Override
	public void execute() {
		if (frameId != null && groupId != null && primitiveType != null && primitiveId != null && primitiveProps != null) {
			ChartContainer2 chart = ChartUndoHelper.getInstance().findChart(frameId);
			if (chart != null) {
				try {
					chart.restorePrimitive(groupId, primitiveId, primitiveType, primitiveProps);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "UNDO - Exceptiona at restoring a primitive");
				}
			}
		}
	}

	@Override
	public void release() {
		frameId = null;
		groupId = null;
		primitiveType = null;
		primitiveId = null;
		primitiveProps = null;
	}
	
	public String toString() {
		return "Chart - Restoring a primitive.";
	}
}
