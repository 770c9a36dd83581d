/*
 * Records a snap or unsnap of a primitive: frame, group and primitive ids, a table of related ids,
 * a target string and a flag. execute passes all of them to the chart's snapPrimitives. release
 * clears the table.
 */
package chart.undo;

import CVS.chart.ChartContainer2;
import CVS.collections.NullSafeHashtable;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class SnapPrimitiveUndo implements Undoable {
	private String frameId;
	private String groupId;
	private String primitiveId;
	private NullSafeHashtable primitiveIds;
	private String snapTarget;
	private boolean snapped;
	
	public SnapPrimitiveUndo(String frameId, String groupId, String primitiveId, NullSafeHashtable primitiveIds, String snapTarget, boolean snapped) {
		// Any null or an empty table leaves every field unset, so execute skips.
		if (frameId != null && groupId != null && primitiveId != null && primitiveIds != null && snapTarget != null && primitiveIds.size() > 0) {
			this.frameId = frameId;
			this.groupId = groupId;
			this.primitiveId = primitiveId;
			// The table reference is kept as is; release clears it, which also empties it for any
			// other holder.
			this.primitiveIds = primitiveIds;
			this.snapTarget = snapTarget;
			this.snapped = snapped;
		}
	}
	
	@Override
	public void execute() {
		if (frameId != null && groupId != null && primitiveId != null && primitiveIds != null && snapTarget != null && primitiveIds.size() > 0) {
			ChartContainer2 pane = ChartUndoHelper.getInstance().findChart(frameId);
			if (pane != null) {
				try {
					pane.snapPrimitives(groupId, primitiveId, primitiveIds, snapTarget, snapped);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass(), "UNDO - Snap primitive");
				}
			}
		}
	}
	
	@Override
	public void release() {
		frameId = null;
		groupId = null;
		primitiveId = null;
		snapTarget = null;
		if (primitiveIds != null) {
			primitiveIds.clear();
			primitiveIds = null;
		}
	}

	public String toString() {
		// The flag picks the wording: snapped true gives "Chart - Snap primitive".
		return "Chart - " + (snapped ? "Snap " : "Unsnap ") + "primitive";
	}
}
